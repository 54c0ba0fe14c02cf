// Stand-in for IridiumSkyblock's API (com.iridium.iridiumskyblock), for tests and the console host; not IridiumSkyblock's code.
package com.iridium.iridiumskyblock;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The IridiumSkyblock plug-in, with the older static API. Each new instance starts a new, empty
 * island manager. The newer API ({@code api.IridiumSkyblockAPI}) keeps its own islands.
 */
public class IridiumSkyblock extends JavaPlugin {
	private static IslandManager islandManager = new IslandManager();

	public IridiumSkyblock() {
		islandManager = new IslandManager();
	}

	public static IslandManager getIslandManager() {
		return islandManager;
	}
}
