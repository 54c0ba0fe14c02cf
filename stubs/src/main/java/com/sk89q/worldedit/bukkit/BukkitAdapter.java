// Stand-in for WorldEdit's API (com.sk89q.worldedit), for tests and the console host; not WorldEdit's code.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

/** Converts between Bukkit and WorldEdit types. */
public class BukkitAdapter {
	private BukkitAdapter() {
	}

	public static World adapt(org.bukkit.World world) {
		return new BukkitWorld(world);
	}

	public static com.sk89q.worldedit.util.Location adapt(org.bukkit.Location location) {
		return new com.sk89q.worldedit.util.Location(adapt(location.getWorld()), location.getX(), location.getY(),
				location.getZ());
	}
}
