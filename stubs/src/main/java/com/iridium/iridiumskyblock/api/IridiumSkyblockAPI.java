// Stand-in for IridiumSkyblock's API (com.iridium.iridiumskyblock), for tests and the console host; not IridiumSkyblock's code.
package com.iridium.iridiumskyblock.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.iridium.iridiumskyblock.database.Island;

import org.bukkit.Location;

/** IridiumSkyblock's newer API singleton; its islands live until {@link #reset()}. */
public class IridiumSkyblockAPI {
	private static IridiumSkyblockAPI instance = new IridiumSkyblockAPI();

	private final List<Island> islands = new ArrayList<>();

	private IridiumSkyblockAPI() {
	}

	public static IridiumSkyblockAPI getInstance() {
		return instance;
	}

	/** Stand-in setup (not in IridiumSkyblock's API): replaces the instance with one that has no islands. */
	public static void reset() {
		instance = new IridiumSkyblockAPI();
	}

	/** Stand-in setup (not in IridiumSkyblock's API): puts an island on the grid. */
	public void addIsland(Island island) {
		islands.add(island);
	}

	/** The first island holding the location. */
	public Optional<Island> getIslandViaLocation(Location location) {
		for (Island island : islands) {
			if (island.isInIsland(location)) {
				return Optional.of(island);
			}
		}
		return Optional.empty();
	}
}
