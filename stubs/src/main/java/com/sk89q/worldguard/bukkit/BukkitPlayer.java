// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.bukkit;

import java.util.UUID;

import com.sk89q.worldguard.LocalPlayer;

import org.bukkit.entity.Player;

/** A Bukkit player wrapped for WorldGuard. */
public class BukkitPlayer implements LocalPlayer {
	private final Player player;

	public BukkitPlayer(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	@Override
	public UUID getUniqueId() {
		return player.getUniqueId();
	}

	@Override
	public String getName() {
		return player.getName();
	}
}
