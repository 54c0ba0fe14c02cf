// Stand-in for FabledSkyBlock's API (com.songoda.skyblock.api), for tests and the console host; not FabledSkyBlock's code.
package com.songoda.skyblock.api;

import com.songoda.skyblock.api.island.IslandManager;

/** Static access to FabledSkyBlock. The island manager lives until {@link #reset()}. */
public class SkyBlockAPI {
	private static IslandManager islandManager = new IslandManager();

	private SkyBlockAPI() {
	}

	public static IslandManager getIslandManager() {
		return islandManager;
	}

	/** Stand-in setup (not in FabledSkyBlock's API): replaces the manager with an empty one. */
	public static void reset() {
		islandManager = new IslandManager();
	}
}
