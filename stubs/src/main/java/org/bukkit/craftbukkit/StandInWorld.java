// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/** A world: its entities, which chunks are loaded, and every particle, effect and sound played in it. */
public class StandInWorld implements World {
	private static final Set<EntityType> HOSTILE = EnumSet.of(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.CREEPER, EntityType.SPIDER);
	private final StandInServer server;
	private final String name;
	private final List<Entity> entities = new ArrayList<>();
	private final Set<Long> loadedChunks = new HashSet<>();
	private final List<String> played = new ArrayList<>();

	public StandInWorld(StandInServer server, String name) {
		this.server = server;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Chunk getChunkAt(int x, int z) {
		return new StandInChunk(this, x, z);
	}

	@Override
	public Chunk getChunkAt(Location location) {
		return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
	}

	@Override
	public Block getBlockAt(int x, int y, int z) {
		return new StandInBlock(this, x, y, z);
	}

	boolean isChunkLoaded(int x, int z) {
		return loadedChunks.contains(key(x, z));
	}

	/** Unloading a chunk takes its entities, players aside, out of the world; loading it brings them back. */
	void setChunkLoaded(int x, int z, boolean loaded) {
		if (loaded)
			loadedChunks.add(key(x, z));
		else
			loadedChunks.remove(key(x, z));
		for (Entity entity : server.allEntities())
			if (entity.getWorld() == this && !(entity instanceof Player) && entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z)
				((StandInEntity) entity).unloaded = !loaded;
	}

	private static long key(int x, int z) {
		return ((long) x << 32) ^ (z & 0xffffffffL);
	}

	/** The entities standing in this world that were neither removed nor unloaded with their chunk. */
	@Override
	public List<Entity> getEntities() {
		List<Entity> here = new ArrayList<>();
		for (Entity entity : server.allEntities())
			if (!entity.isDead() && !((StandInEntity) entity).unloaded && entity.getWorld() == this)
				here.add(entity);
		return here;
	}

	/** Hostile types spawn as Monster; the spawn loads the chunk. */
	@Override
	public Entity spawnEntity(Location location, EntityType type) {
		StandInLivingEntity entity = HOSTILE.contains(type)
				? new StandInMonster(server.nextEntityId(), UUID.randomUUID(), type, location)
				: new StandInLivingEntity(server.nextEntityId(), UUID.randomUUID(), type, location);
		getChunkAt(location).load();
		server.addEntity(entity);
		return entity;
	}

	@Override
	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
		played.add("particle " + particle + " at " + at(location) + " x" + count);
	}

	@Override
	public void playEffect(Location location, Effect effect, int data) {
		played.add("effect " + effect + " at " + at(location));
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		played.add("sound " + sound + " at " + at(location) + " volume " + volume + " pitch " + pitch);
	}

	private static String at(Location location) {
		return String.join(" ", Arrays.asList(String.valueOf(location.getX()), String.valueOf(location.getY()), String.valueOf(location.getZ())));
	}

	/** What was played here, oldest first, e.g. "sound BLOCK_GRINDSTONE_USE at 0.0 64.0 0.0 volume 5.0 pitch 5.0". */
	public List<String> getPlayed() {
		return played;
	}
}
