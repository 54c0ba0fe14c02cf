// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

/** The region managers of all worlds (one per world name, made on first use). */
public abstract class RegionContainer {
	private final Map<String, RegionManager> managers = new HashMap<>();

	/** The region manager of the world. */
	public RegionManager get(World world) {
		RegionManager manager = managers.get(world.getName());
		if (manager == null) {
			manager = new RegionManager();
			managers.put(world.getName(), manager);
		}
		return manager;
	}

	public RegionQuery createQuery() {
		return new RegionQuery(this);
	}
}
