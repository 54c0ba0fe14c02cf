// Stand-in for WorldEdit's API (com.sk89q.worldedit), for tests and the console host; not WorldEdit's code.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

/** WorldEdit's view of a Bukkit world. Two of them are equal when the world names are. */
public class BukkitWorld implements World {
	private final org.bukkit.World world;

	public BukkitWorld(org.bukkit.World world) {
		this.world = world;
	}

	public org.bukkit.World getWorld() {
		return world;
	}

	@Override
	public String getName() {
		return world.getName();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof BukkitWorld && ((BukkitWorld) other).getName().equals(getName());
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
