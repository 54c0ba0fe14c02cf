// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** The regions that apply at one spot. */
public interface ApplicableRegionSet extends Iterable<ProtectedRegion> {
	int size();

	/** Whether the flags' combined value here is ALLOW. */
	boolean testState(RegionAssociable subject, StateFlag... flags);
}
