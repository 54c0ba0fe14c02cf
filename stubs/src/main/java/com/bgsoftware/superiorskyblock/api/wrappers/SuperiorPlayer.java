// Stand-in for SuperiorSkyblock2's API (com.bgsoftware.superiorskyblock.api), for tests and the console host; not SuperiorSkyblock2's code.
package com.bgsoftware.superiorskyblock.api.wrappers;

import java.util.UUID;

/** A player as SuperiorSkyblock2 sees it. */
public interface SuperiorPlayer {
	UUID getUniqueId();
}
