// Stand-in for FabledSkyBlock's API (com.songoda.skyblock.api), for tests and the console host; not FabledSkyBlock's code.
package com.songoda.skyblock.api.island;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;

/** The islands, in the order they were added. */
public class IslandManager {
	private final List<Island> islands = new ArrayList<>();

	/** Stand-in setup (not in FabledSkyBlock's API): puts an island on the grid. */
	public void addIsland(Island island) {
		islands.add(island);
	}

	/** The first island whose area holds the location, or null. */
	public Island getIslandAtLocation(Location location) {
		for (Island island : islands) {
			if (island.contains(location)) {
				return island;
			}
		}
		return null;
	}

	/** The island the player owns or belongs to, or null. */
	public Island getIsland(OfflinePlayer player) {
		for (Island island : islands) {
			if (island.hasPlayer(player.getUniqueId())) {
				return island;
			}
		}
		return null;
	}
}
