// Stand-in for the Citizens API (net.citizensnpcs.api), for tests and the console host; not Citizens' code.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.npc.StandInNPCRegistry;

/**
 * Static access to the NPC registry. The registry lives for the whole run; a test empties it
 * with {@code CitizensAPI.getNPCRegistry().deregisterAll()}.
 */
public final class CitizensAPI {
	private static final NPCRegistry REGISTRY = new StandInNPCRegistry();

	private CitizensAPI() {
	}

	public static NPCRegistry getNPCRegistry() {
		return REGISTRY;
	}
}
