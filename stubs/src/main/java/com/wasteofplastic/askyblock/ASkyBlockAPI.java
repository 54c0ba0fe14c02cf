// Stand-in for ASkyBlock's API (com.wasteofplastic.askyblock), for tests and the console host; not ASkyBlock's code.
package com.wasteofplastic.askyblock;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/** ASkyBlock's API singleton; its islands live until {@link #reset()}. */
public class ASkyBlockAPI {
	private static ASkyBlockAPI instance = new ASkyBlockAPI();

	private final List<Island> islands = new ArrayList<>();

	private ASkyBlockAPI() {
	}

	public static ASkyBlockAPI getInstance() {
		return instance;
	}

	/** Stand-in setup (not in ASkyBlock's API): replaces the instance with one that has no islands. */
	public static void reset() {
		instance = new ASkyBlockAPI();
	}

	/** Stand-in setup (not in ASkyBlock's API): puts an island on the grid. */
	public void addIsland(Island island) {
		islands.add(island);
	}

	/** The first island whose protected area holds the location, or null. */
	public Island getIslandAt(Location location) {
		for (Island island : islands) {
			if (island.onIsland(location)) {
				return island;
			}
		}
		return null;
	}
}
