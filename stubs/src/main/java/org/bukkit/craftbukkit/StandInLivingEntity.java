// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInLivingEntity extends org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity implements LivingEntity {
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private boolean ai = true;

	public StandInLivingEntity(int id, UUID uuid, EntityType type, Location location) {
		super(id, uuid, type, location);
	}

	@Override
	public boolean addPotionEffect(PotionEffect effect) {
		// Any earlier effect of this type is replaced outright, even a stronger one, and true
		// comes back; the server does not let a weaker effect replace a stronger one.
		effects.put(effect.getType(), effect);
		return true;
	}

	@Override
	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	@Override
	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.containsKey(type);
	}

	@Override
	public boolean hasAI() {
		return ai;
	}

	@Override
	public void setAI(boolean ai) {
		this.ai = ai;
	}
}
