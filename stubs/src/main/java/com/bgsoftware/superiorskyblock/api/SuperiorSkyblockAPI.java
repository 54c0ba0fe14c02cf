// Stand-in for SuperiorSkyblock2's API (com.bgsoftware.superiorskyblock.api), for tests and the console host; not SuperiorSkyblock2's code.
package com.bgsoftware.superiorskyblock.api;

import java.util.UUID;

import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.island.StandInIsland;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import org.bukkit.Location;

/** Static access to SuperiorSkyblock2. Islands come from {@link StandInIsland#create}. */
public class SuperiorSkyblockAPI {
	private SuperiorSkyblockAPI() {
	}

	/** The island whose area holds the location, or null. */
	public static Island getIslandAt(Location location) {
		return StandInIsland.at(location);
	}

	/** The player with this UUID. */
	public static SuperiorPlayer getPlayer(final UUID uuid) {
		return new SuperiorPlayer() {
			@Override
			public UUID getUniqueId() {
				return uuid;
			}

			@Override
			public boolean equals(Object other) {
				return other instanceof SuperiorPlayer && uuid.equals(((SuperiorPlayer) other).getUniqueId());
			}

			@Override
			public int hashCode() {
				return uuid.hashCode();
			}
		};
	}
}
