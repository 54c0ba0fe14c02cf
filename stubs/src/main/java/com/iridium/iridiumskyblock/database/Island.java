// Stand-in for IridiumSkyblock's API (com.iridium.iridiumskyblock), for tests and the console host; not IridiumSkyblock's code.
package com.iridium.iridiumskyblock.database;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * An island of the newer API: a box between two corners (inclusive on X and Z, any height), an
 * owner and members. The owner is also listed among the members.
 */
public final class Island {
	private final String name;
	private final User owner;
	private final List<User> members = new ArrayList<>();
	private final Location pos1;
	private final Location pos2;

	/** Stand-in setup: add the island with IridiumSkyblockAPI.getInstance().addIsland. */
	public Island(String name, User owner, Location pos1, Location pos2) {
		this.name = name;
		this.owner = owner;
		this.members.add(owner);
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	/** Stand-in setup: adds a member. */
	public void addMember(User user) {
		members.add(user);
	}

	public User getOwner() {
		return owner;
	}

	/** All users of the island, the owner included. */
	public List<User> getMembers() {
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

	@Override
	public String toString() {
		return "Island " + name;
	}
}
