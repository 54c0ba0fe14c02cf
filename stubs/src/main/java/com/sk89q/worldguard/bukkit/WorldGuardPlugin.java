// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The WorldGuard plug-in. Enabling it gives WorldGuard a new platform with no regions, so each
 * freshly installed instance starts empty.
 */
public class WorldGuardPlugin extends JavaPlugin {
	private static WorldGuardPlugin inst;

	public WorldGuardPlugin() {
		inst = this;
	}

	public static WorldGuardPlugin inst() {
		return inst;
	}

	@Override
	public void onEnable() {
		WorldGuard.getInstance().setPlatform(new BukkitWorldGuardPlatform());
	}

	public LocalPlayer wrapPlayer(Player player) {
		return new BukkitPlayer(player);
	}
}
