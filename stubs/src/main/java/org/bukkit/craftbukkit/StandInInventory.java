// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's 36 slots (0-8 the hotbar) and the held slot; an empty hand reads as air. */
public class StandInInventory extends StandInSlots implements PlayerInventory {
	private int heldSlot;

	public StandInInventory() {
		super(36);
	}

	@Override
	public ItemStack getItemInMainHand() {
		ItemStack item = slots[heldSlot];
		return item == null ? new ItemStack(Material.AIR, 0) : item;
	}

	@Override
	public void setItemInMainHand(ItemStack item) {
		setItem(heldSlot, item);
	}

	@Override
	public ItemStack getItemInHand() {
		return getItemInMainHand();
	}

	@Override
	public void setItemInHand(ItemStack stack) {
		setItemInMainHand(stack);
	}

	@Override
	public int getHeldItemSlot() {
		return heldSlot;
	}

	@Override
	public void setHeldItemSlot(int slot) {
		heldSlot = slot;
	}
}
