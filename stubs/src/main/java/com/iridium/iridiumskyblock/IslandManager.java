// Stand-in for IridiumSkyblock's API (com.iridium.iridiumskyblock), for tests and the console host; not IridiumSkyblock's code.
package com.iridium.iridiumskyblock;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/** The islands of the older API, in the order they were added. */
public class IslandManager {
	private final List<Island> islands = new ArrayList<>();

	/** Stand-in setup (not in IridiumSkyblock's API): puts an island on the grid. */
	public void addIsland(Island island) {
		islands.add(island);
	}

	/** The first island holding the location, or null. */
	public Island getIslandViaLocation(Location location) {
		for (Island island : islands) {
			if (island.isInIsland(location)) {
				return island;
			}
		}
		return null;
	}
}
