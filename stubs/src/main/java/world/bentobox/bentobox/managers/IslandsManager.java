// Stand-in for BentoBox's API (world.bentobox.bentobox), for tests and the console host; not BentoBox's code.
package world.bentobox.bentobox.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import world.bentobox.bentobox.database.objects.Island;

import org.bukkit.Location;

/** The islands, in the order they were created. */
public class IslandsManager {
	/** Protection range given to islands made by createIsland; change it with Island.setProtectionRange. */
	private static final int DEFAULT_PROTECTION_RANGE = 50;

	private final List<Island> islands = new ArrayList<>();

	/**
	 * Creates island data centred on the location (no blocks are placed), with protection range
	 * 50 blocks. The owner may be null.
	 */
	public Island createIsland(Location location, UUID owner) {
		Island island = new Island(location, owner, DEFAULT_PROTECTION_RANGE);
		islands.add(island);
		return island;
	}

	/** The first island whose protected area holds the location. */
	public Optional<Island> getIslandAt(Location location) {
		for (Island island : islands) {
			if (island.onIsland(location)) {
				return Optional.of(island);
			}
		}
		return Optional.empty();
	}
}
