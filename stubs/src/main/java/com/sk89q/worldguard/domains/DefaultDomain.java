// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A set of players (by UUID): a region's owners or its members. */
public class DefaultDomain {
	private final Set<UUID> uniqueIds = new LinkedHashSet<>();

	public void addPlayer(UUID uniqueId) {
		uniqueIds.add(uniqueId);
	}

	/** A copy of the players' UUIDs. */
	public Set<UUID> getUniqueIds() {
		return new LinkedHashSet<>(uniqueIds);
	}

	public int size() {
		return uniqueIds.size();
	}
}
