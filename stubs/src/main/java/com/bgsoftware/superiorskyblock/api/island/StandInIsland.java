// Stand-in for SuperiorSkyblock2's API (com.bgsoftware.superiorskyblock.api), for tests and the console host; not SuperiorSkyblock2's code.
package com.bgsoftware.superiorskyblock.api.island;

import java.util.ArrayList;
import java.util.List;

import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import org.bukkit.Location;

/**
 * The islands a test has set up, each a box between two corners (inclusive on X and Z, any
 * height). Setup: {@code StandInIsland.create(owner, corner1, corner2)}, then
 * {@link #addMember}; {@link #reset()} forgets every island.
 */
public class StandInIsland implements Island {
	private static final List<StandInIsland> ISLANDS = new ArrayList<>();

	private final SuperiorPlayer owner;
	private final List<SuperiorPlayer> members = new ArrayList<>();
	private final String world;
	private final int minX, minZ, maxX, maxZ;

	private StandInIsland(SuperiorPlayer owner, Location corner1, Location corner2) {
		this.owner = owner;
		this.world = corner1.getWorld().getName();
		this.minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
		this.minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
		this.maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
		this.maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());
	}

	/** Stand-in setup: creates and registers an island. */
	public static StandInIsland create(SuperiorPlayer owner, Location corner1, Location corner2) {
		StandInIsland island = new StandInIsland(owner, corner1, corner2);
		ISLANDS.add(island);
		return island;
	}

	/** Stand-in setup: forgets every island. */
	public static void reset() {
		ISLANDS.clear();
	}

	/** The first island holding the location, or null. */
	public static Island at(Location location) {
		if (location == null || location.getWorld() == null) {
			return null;
		}
		for (StandInIsland island : ISLANDS) {
			int x = location.getBlockX();
			int z = location.getBlockZ();
			if (island.world.equals(location.getWorld().getName()) && x >= island.minX && x <= island.maxX
					&& z >= island.minZ && z <= island.maxZ) {
				return island;
			}
		}
		return null;
	}

	/** Stand-in setup: adds a member (not the owner). */
	public void addMember(SuperiorPlayer member) {
		members.add(member);
	}

	@Override
	public List<SuperiorPlayer> getIslandMembers(boolean includeOwner) {
		List<SuperiorPlayer> result = new ArrayList<>();
		if (includeOwner) {
			result.add(owner);
		}
		result.addAll(members);
		return result;
	}
}
