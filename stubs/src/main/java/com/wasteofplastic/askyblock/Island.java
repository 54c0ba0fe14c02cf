// Stand-in for ASkyBlock's API (com.wasteofplastic.askyblock), for tests and the console host; not ASkyBlock's code.
package com.wasteofplastic.askyblock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;

/**
 * An island: a centre and a protection size (the side of the protected square). The protected
 * area is centreX - size/2 <= x < centreX + size/2, the same for z, at any height.
 */
public class Island {
	private final Location center;
	private final int protectionSize;
	private final UUID owner;
	private final List<UUID> team = new ArrayList<>();

	/** Stand-in setup: add the island with ASkyBlockAPI.addIsland. */
	public Island(Location center, int protectionSize, UUID owner) {
		this.center = center;
		this.protectionSize = protectionSize;
		this.owner = owner;
	}

	/** Stand-in setup: adds a team member (not the owner). */
	public void addMember(UUID member) {
		team.add(member);
	}

	public UUID getOwner() {
		return owner;
	}

	/** Everyone with access to the island: the owner (if any) and the team. */
	public List<UUID> getMembers() {
		List<UUID> result = new ArrayList<>();
		if (owner != null) {
			result.add(owner);
		}
		result.addAll(team);
		return result;
	}

	/** Whether the location is in the protected area. */
	public boolean onIsland(Location target) {
		if (target == null || target.getWorld() == null
				|| !target.getWorld().getName().equals(center.getWorld().getName())) {
			return false;
		}
		int half = protectionSize / 2;
		return target.getX() >= center.getBlockX() - half && target.getX() < center.getBlockX() + half
				&& target.getZ() >= center.getBlockZ() - half && target.getZ() < center.getBlockZ() + half;
	}
}
