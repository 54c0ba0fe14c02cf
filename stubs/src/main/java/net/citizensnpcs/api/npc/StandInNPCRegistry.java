// Stand-in for the Citizens API (net.citizensnpcs.api), for tests and the console host; not Citizens' code.
package net.citizensnpcs.api.npc;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;

/**
 * The registry behind {@code CitizensAPI.getNPCRegistry()}. A test marks an entity as an NPC with
 * {@link #register(Entity)}; entities are matched by unique id.
 */
public class StandInNPCRegistry implements NPCRegistry {
	private final Map<UUID, NPC> byEntity = new LinkedHashMap<>();

	/** Stand-in setup (not in Citizens' API): registers the entity as an NPC and returns it. */
	public NPC register(final Entity entity) {
		NPC npc = new NPC() {
			@Override
			public String toString() {
				return "NPC of entity " + entity.getUniqueId();
			}
		};
		byEntity.put(entity.getUniqueId(), npc);
		return npc;
	}

	@Override
	public NPC getNPC(Entity entity) {
		if (entity == null) {
			return null;
		}
		return byEntity.get(entity.getUniqueId());
	}

	@Override
	public void deregisterAll() {
		byEntity.clear();
	}
}
