// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInBlock implements Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;

	public StandInBlock(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public Location getLocation() {
		return new Location(world, x, y, z);
	}
}
