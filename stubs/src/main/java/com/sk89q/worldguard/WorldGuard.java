// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

/** WorldGuard's core singleton. The Bukkit plug-in sets the platform when it is enabled. */
public final class WorldGuard {
	private static final WorldGuard INSTANCE = new WorldGuard();

	private WorldGuardPlatform platform;

	private WorldGuard() {
	}

	public static WorldGuard getInstance() {
		return INSTANCE;
	}

	public WorldGuardPlatform getPlatform() {
		if (platform == null) {
			throw new NullPointerException("WorldGuard is not enabled, unable to access the platform.");
		}
		return platform;
	}

	public void setPlatform(WorldGuardPlatform platform) {
		this.platform = platform;
	}
}
