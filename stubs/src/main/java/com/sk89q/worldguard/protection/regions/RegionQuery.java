// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;

/** Looks up regions and flag values at a location. */
public class RegionQuery {
	private final RegionContainer container;

	RegionQuery(RegionContainer container) {
		this.container = container;
	}

	/** The regions containing the location (possibly none). */
	public ApplicableRegionSet getApplicableRegions(Location location) {
		World world = (World) location.getExtent();
		return container.get(world).getApplicableRegions(
				BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
	}

	/** Whether the flags' combined value at the location is ALLOW; see ApplicableRegionSet. */
	public boolean testState(Location location, RegionAssociable associable, StateFlag... flag) {
		return getApplicableRegions(location).testState(associable, flag);
	}
}
