// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends Event implements Cancellable {
	private final Player player;
	private final Entity clickedEntity;
	private final EquipmentSlot hand;
	private boolean cancelled;

	public PlayerInteractEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand) {
		this.player = who;
		this.clickedEntity = clickedEntity;
		this.hand = hand;
	}

	public Player getPlayer() {
		return player;
	}

	public Entity getRightClicked() {
		return clickedEntity;
	}

	public EquipmentSlot getHand() {
		return hand;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
