// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, COW, PIG, SHEEP, CHICKEN, OCELOT, ZOMBIE, SKELETON, CREEPER, SPIDER, SLIME, BAT, PHANTOM,
	DOLPHIN, SQUID, COD, PUFFERFISH, SALMON, TROPICAL_FISH
}
