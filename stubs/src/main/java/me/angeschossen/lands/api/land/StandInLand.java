// Stand-in for the Lands API (me.angeschossen.lands.api), for tests and the console host; not Lands' code.
package me.angeschossen.lands.api.land;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * The lands a test has set up. Like Lands, a land owns whole chunks (16x16 columns, all heights).
 * Setup: {@code StandInLand.create(name, owner)}, then {@link #claimChunk} and
 * {@link #trustPlayer}; {@link #reset()} forgets every land.
 */
public class StandInLand implements Land {
	private static final List<StandInLand> LANDS = new ArrayList<>();

	private final String name;
	private final UUID owner;
	private final Set<UUID> trusted = new LinkedHashSet<>();
	/** Claimed chunks as "world:chunkX:chunkZ". */
	private final Set<String> chunks = new LinkedHashSet<>();

	private StandInLand(String name, UUID owner) {
		this.name = name;
		this.owner = owner;
		trusted.add(owner);
	}

	/** Stand-in setup: creates and registers a land with no chunks yet. */
	public static StandInLand create(String name, UUID owner) {
		StandInLand land = new StandInLand(name, owner);
		LANDS.add(land);
		return land;
	}

	/** Stand-in setup: forgets every land. */
	public static void reset() {
		LANDS.clear();
	}

	/** The land owning the chunk at this location, or null. */
	public static Land at(Location location) {
		if (location == null || location.getWorld() == null) {
			return null;
		}
		String key = key(location.getWorld().getName(), location.getBlockX() >> 4, location.getBlockZ() >> 4);
		for (StandInLand land : LANDS) {
			if (land.chunks.contains(key)) {
				return land;
			}
		}
		return null;
	}

	private static String key(String world, int chunkX, int chunkZ) {
		return world + ":" + chunkX + ":" + chunkZ;
	}

	/** Stand-in setup: claims chunk (chunkX, chunkZ); false if another land already has it. */
	public boolean claimChunk(World world, int chunkX, int chunkZ) {
		String key = key(world.getName(), chunkX, chunkZ);
		for (StandInLand land : LANDS) {
			if (land != this && land.chunks.contains(key)) {
				return false;
			}
		}
		return chunks.add(key);
	}

	@Override
	public String toString() {
		return "Land " + name + " owned by " + owner;
	}

	@Override
	public Collection<UUID> getTrustedPlayers() {
		return new ArrayList<>(trusted);
	}

	@Override
	public boolean trustPlayer(UUID playerUID) {
		return trusted.add(playerUID);
	}
}
