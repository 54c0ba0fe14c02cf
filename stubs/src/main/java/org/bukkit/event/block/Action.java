// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, LEFT_CLICK_AIR, RIGHT_CLICK_AIR, PHYSICAL
}
