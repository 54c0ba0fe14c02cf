// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.regions.RegionContainer;

/** The region container of the Bukkit platform. */
public class BukkitRegionContainer extends RegionContainer {
}
