// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * A list of applicable regions. A flag's value here is DENY if any of the regions sets it to
 * DENY, else ALLOW if any sets it to ALLOW, else the flag's default. Over several flags DENY
 * beats ALLOW, and ALLOW beats no value. Priorities, parents and region groups are not modelled.
 */
public class RegionResultSet implements ApplicableRegionSet {
	private final List<ProtectedRegion> regions;

	public RegionResultSet(List<ProtectedRegion> regions) {
		this.regions = new ArrayList<>(regions);
	}

	@Override
	public Iterator<ProtectedRegion> iterator() {
		return regions.iterator();
	}

	@Override
	public int size() {
		return regions.size();
	}

	@Override
	public boolean testState(RegionAssociable subject, StateFlag... flags) {
		State combined = null;
		for (StateFlag flag : flags) {
			State value = valueOf(flag);
			if (value == State.DENY) {
				return false;
			}
			if (value == State.ALLOW) {
				combined = State.ALLOW;
			}
		}
		return combined == State.ALLOW;
	}

	private State valueOf(StateFlag flag) {
		State value = null;
		for (ProtectedRegion region : regions) {
			State set = region.getFlag(flag);
			if (set == State.DENY) {
				return State.DENY;
			}
			if (set == State.ALLOW) {
				value = State.ALLOW;
			}
		}
		return value != null ? value : flag.getDefault();
	}
}
