// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.managers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.RegionResultSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** The regions of one world, by id (ignoring case), in the order they were added. */
public final class RegionManager {
	private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

	/** Adds the region, replacing any region with the same id. */
	public void addRegion(ProtectedRegion region) {
		regions.put(region.getId().toLowerCase(), region);
	}

	/** The regions containing the position, in the order they were added. */
	public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
		List<ProtectedRegion> found = new ArrayList<>();
		for (ProtectedRegion region : regions.values()) {
			if (region.contains(position)) {
				found.add(region);
			}
		}
		return new RegionResultSet(found);
	}
}
