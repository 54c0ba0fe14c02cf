// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

/** The server platform WorldGuard runs on. */
public interface WorldGuardPlatform {
	RegionContainer getRegionContainer();
}
