// Stand-in for Residence's API (com.bekvon.bukkit.residence), for tests and the console host; not Residence's code.
package com.bekvon.bukkit.residence.protection;

import org.bukkit.Location;

/** A residence: a named cuboid (corners inclusive) owned by a player name. */
public class ClaimedResidence {
	private final String name;
	private final String world;
	private final int minX, minY, minZ, maxX, maxY, maxZ;
	private final ResidencePermissions permissions;

	ClaimedResidence(String name, String owner, Location loc1, Location loc2) {
		this.name = name;
		this.world = loc1.getWorld().getName();
		this.minX = Math.min(loc1.getBlockX(), loc2.getBlockX());
		this.minY = Math.min(loc1.getBlockY(), loc2.getBlockY());
		this.minZ = Math.min(loc1.getBlockZ(), loc2.getBlockZ());
		this.maxX = Math.max(loc1.getBlockX(), loc2.getBlockX());
		this.maxY = Math.max(loc1.getBlockY(), loc2.getBlockY());
		this.maxZ = Math.max(loc1.getBlockZ(), loc2.getBlockZ());
		this.permissions = new ResidencePermissions(owner);
	}

	/** The owner's player name. */
	public String getOwner() {
		return permissions.getOwner();
	}

	public ResidencePermissions getPermissions() {
		return permissions;
	}

	@Override
	public String toString() {
		return "Residence " + name + " of " + getOwner();
	}

	boolean contains(Location loc) {
		if (loc == null || loc.getWorld() == null || !loc.getWorld().getName().equals(world)) {
			return false;
		}
		int x = loc.getBlockX();
		int y = loc.getBlockY();
		int z = loc.getBlockZ();
		return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
	}
}
