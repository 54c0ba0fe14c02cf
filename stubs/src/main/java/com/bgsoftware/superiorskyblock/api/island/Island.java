// Stand-in for SuperiorSkyblock2's API (com.bgsoftware.superiorskyblock.api), for tests and the console host; not SuperiorSkyblock2's code.
package com.bgsoftware.superiorskyblock.api.island;

import java.util.List;

import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

/** An island. */
public interface Island {
	/** The island's members, with the owner first when includeOwner is true. */
	List<SuperiorPlayer> getIslandMembers(boolean includeOwner);
}
