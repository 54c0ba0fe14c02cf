// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.regions.RegionContainer;

/** The Bukkit platform: one region container for all worlds. */
public class BukkitWorldGuardPlatform implements WorldGuardPlatform {
	private final RegionContainer regionContainer = new BukkitRegionContainer();

	@Override
	public RegionContainer getRegionContainer() {
		return regionContainer;
	}
}
