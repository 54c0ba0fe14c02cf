// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard;

import java.util.UUID;

import com.sk89q.worldguard.protection.association.RegionAssociable;

/** A player as WorldGuard sees it. */
public interface LocalPlayer extends RegionAssociable {
	UUID getUniqueId();

	String getName();
}
