// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * An entity's handle: saving writes its Silent and (for living ones) NoAI flags to a compound,
 * loading reads them back. Each revision's Entity extends it in a chain.
 */
public abstract class StandInHandle {
	private final Entity entity;

	protected StandInHandle(Entity entity) {
		this.entity = entity;
	}

	public Entity getBukkitEntity() {
		return entity;
	}

	protected void saveFlags(StandInCompound compound) {
		compound.setByte("Silent", (byte) (entity.isSilent() ? 1 : 0));
		if (entity instanceof LivingEntity)
			compound.setByte("NoAI", (byte) (((LivingEntity) entity).hasAI() ? 0 : 1));
	}

	protected void loadFlags(StandInCompound compound) {
		if (compound.hasKey("Silent"))
			entity.setSilent(compound.getInt("Silent") != 0);
		if (compound.hasKey("NoAI") && entity instanceof LivingEntity)
			((LivingEntity) entity).setAI(compound.getInt("NoAI") == 0);
	}
}
