// Stand-in for Towny's API (com.palmergames.bukkit.towny), for tests and the console host; not Towny's code.
package com.palmergames.bukkit.towny;

import java.util.LinkedHashMap;
import java.util.Map;

import com.palmergames.bukkit.towny.db.TownyDataSource;
import com.palmergames.bukkit.towny.object.TownBlock;

import org.bukkit.Location;

/**
 * Towny's API singleton. Town blocks are 16x16 columns at chunk coordinates (block x and z
 * divided by 16, rounded down); a spot with no town block is wilderness. All data lives until
 * {@link #reset()}.
 */
public class TownyAPI {
	private static TownyAPI instance = new TownyAPI();

	private final Map<String, TownBlock> townBlocks = new LinkedHashMap<>();
	private final TownyDataSource dataSource = new TownyDataSource() {
	};

	private TownyAPI() {
	}

	public static TownyAPI getInstance() {
		return instance;
	}

	/** Stand-in setup (not in Towny's API): replaces the instance with an empty one. */
	public static void reset() {
		instance = new TownyAPI();
	}

	/** Stand-in setup (not in Towny's API): claims a town block, replacing one at the same spot. */
	public void addTownBlock(TownBlock townBlock) {
		townBlocks.put(key(townBlock.getWorldName(), townBlock.getX(), townBlock.getZ()), townBlock);
	}

	private static String key(String world, int x, int z) {
		return world + ":" + x + ":" + z;
	}

	/** The town block at the location, or null in the wilderness. */
	public TownBlock getTownBlock(Location location) {
		if (location == null || location.getWorld() == null) {
			return null;
		}
		return townBlocks.get(key(location.getWorld().getName(), location.getBlockX() >> 4, location.getBlockZ() >> 4));
	}

	/** True where no town block has been claimed. */
	public boolean isWilderness(Location location) {
		return getTownBlock(location) == null;
	}

	public TownyDataSource getDataSource() {
		return dataSource;
	}
}
