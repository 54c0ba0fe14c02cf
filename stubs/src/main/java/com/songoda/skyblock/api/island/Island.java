// Stand-in for FabledSkyBlock's API (com.songoda.skyblock.api), for tests and the console host; not FabledSkyBlock's code.
package com.songoda.skyblock.api.island;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

/**
 * An island: a centre and a radius. Its area is every spot (any height) within the radius of the
 * centre on both X and Z, edges included. Equal only to itself.
 */
public class Island {
	private final UUID owner;
	private final Location center;
	private final int radius;
	private final Set<UUID> members = new LinkedHashSet<>();

	/** Stand-in setup: an island owned by owner; add it with IslandManager.addIsland. */
	public Island(UUID owner, Location center, int radius) {
		this.owner = owner;
		this.center = center;
		this.radius = radius;
	}

	/** Stand-in setup: adds a member (not the owner). */
	public void addMember(UUID player) {
		members.add(player);
	}

	boolean hasPlayer(UUID player) {
		return owner.equals(player) || members.contains(player);
	}

	boolean contains(Location location) {
		if (location == null || location.getWorld() == null
				|| !location.getWorld().getName().equals(center.getWorld().getName())) {
			return false;
		}
		return Math.abs(location.getBlockX() - center.getBlockX()) <= radius
				&& Math.abs(location.getBlockZ() - center.getBlockZ()) <= radius;
	}
}
