// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** A 16x16 column of a world: it holds the entities standing in it. */
public class StandInChunk implements Chunk {
	private final StandInWorld world;
	private final int x;
	private final int z;

	public StandInChunk(StandInWorld world, int x, int z) {
		this.world = world;
		this.x = x;
		this.z = z;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public World getWorld() {
		return world;
	}

	@Override
	public Entity[] getEntities() {
		List<Entity> inside = new ArrayList<>();
		for (Entity entity : world.getEntities())
			if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z)
				inside.add(entity);
		return inside.toArray(new Entity[0]);
	}

	@Override
	public boolean isLoaded() {
		return world.isChunkLoaded(x, z);
	}

	@Override
	public boolean load() {
		world.setChunkLoaded(x, z, true);
		return true;
	}

	@Override
	public boolean unload() {
		world.setChunkLoaded(x, z, false);
		return true;
	}
}
