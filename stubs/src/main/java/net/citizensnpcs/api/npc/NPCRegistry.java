// Stand-in for the Citizens API (net.citizensnpcs.api), for tests and the console host; not Citizens' code.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;

/** The registry of NPCs. */
public interface NPCRegistry {
	/** The NPC shown as this entity, or null when the entity is not an NPC. */
	NPC getNPC(Entity entity);

	/** Removes every NPC. */
	void deregisterAll();
}
