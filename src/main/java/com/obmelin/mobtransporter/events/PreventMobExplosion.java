package com.obmelin.mobtransporter.events;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Keeps a mob held in a transporter from exploding.
 */
public class PreventMobExplosion implements Listener {

	/**
	 * Every module's setMob keeps a held mob in the void at y -60, so an explosion from an entity
	 * below y 0 comes from a held mob and is cancelled. Every other explosion goes ahead.
	 */
	@EventHandler
	public void onEntityExplode(EntityExplodeEvent event) {
		if (event.getEntity().getLocation().getY() < 0) {
			event.setCancelled(true);
		}
	}
}
