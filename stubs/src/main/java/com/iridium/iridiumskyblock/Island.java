// Stand-in for IridiumSkyblock's API (com.iridium.iridiumskyblock), for tests and the console host; not IridiumSkyblock's code.
package com.iridium.iridiumskyblock;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

/**
 * An island of the older API: a box between two corners (inclusive on X and Z, any height). The
 * owner and members are UUID strings; the owner is also a member.
 */
public class Island {
	private final String owner;
	private final Set<String> members = new LinkedHashSet<>();
	private final Location pos1;
	private final Location pos2;

	/** Stand-in setup: add the island with IridiumSkyblock.getIslandManager().addIsland. */
	public Island(UUID owner, Location pos1, Location pos2) {
		this.owner = owner.toString();
		this.members.add(this.owner);
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	/** Stand-in setup: adds a member. */
	public void addMember(UUID member) {
		members.add(member.toString());
	}

	/** The owner's UUID string. */
	public String getOwner() {
		return owner;
	}

	/** The members' UUID strings, the owner included. */
	public Set<String> getMembers() {
		return members;
	}

	public boolean isInIsland(Location location) {
		if (location == null || location.getWorld() == null
				|| !location.getWorld().getName().equals(pos1.getWorld().getName())) {
			return false;
		}
		double x = location.getX();
		double z = location.getZ();
		return x >= Math.min(pos1.getX(), pos2.getX()) && x <= Math.max(pos1.getX(), pos2.getX())
				&& z >= Math.min(pos1.getZ(), pos2.getZ()) && z <= Math.max(pos1.getZ(), pos2.getZ());
	}
}
