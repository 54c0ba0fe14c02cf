// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

public enum Material {
	AIR, LEAD, STRING, ENDER_PEARL, EMERALD, DIAMOND, STONE, DIRT, STICK, IRON_INGOT, GOLD_INGOT, NAME_TAG;

	public int getMaxStackSize() {
		return 64;
	}
}
