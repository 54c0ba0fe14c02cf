// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** Slots that hold null when empty; added items merge into similar stacks first. */
public class StandInSlots implements Inventory {
	protected final ItemStack[] slots;

	public StandInSlots(int size) {
		slots = new ItemStack[size];
	}

	@Override
	public int getSize() {
		return slots.length;
	}

	@Override
	public ItemStack getItem(int index) {
		return slots[index];
	}

	@Override
	public void setItem(int index, ItemStack item) {
		// Stores the caller's own stack rather than a copy as CraftBukkit does, so later changes
		// to that stack show in the slot; air or an amount of zero or less empties the slot.
		slots[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
	}

	@Override
	public ItemStack[] getContents() {
		return slots.clone();
	}

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			// A null item throws NullPointerException here, where CraftBukkit rejects it with
			// IllegalArgumentException.
			ItemStack item = items[i].clone();
			for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
				ItemStack slot = slots[s];
				if (slot != null && slot.isSimilar(item) && slot.getAmount() < slot.getMaxStackSize()) {
					int moved = Math.min(item.getAmount(), slot.getMaxStackSize() - slot.getAmount());
					slot.setAmount(slot.getAmount() + moved);
					item.setAmount(item.getAmount() - moved);
				}
			}
			for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
				if (slots[s] == null) {
					int moved = Math.min(item.getAmount(), item.getMaxStackSize());
					ItemStack placed = item.clone();
					placed.setAmount(moved);
					slots[s] = placed;
					item.setAmount(item.getAmount() - moved);
				}
			}
			if (item.getAmount() > 0)
				leftover.put(i, item);
		}
		return leftover;
	}

	@Override
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<>();
		for (int i = 0; i < items.length; i++) {
			int toRemove = items[i].getAmount();
			for (int s = 0; s < slots.length && toRemove > 0; s++) {
				ItemStack slot = slots[s];
				if (slot != null && slot.isSimilar(items[i])) {
					int taken = Math.min(toRemove, slot.getAmount());
					slot.setAmount(slot.getAmount() - taken);
					toRemove -= taken;
					if (slot.getAmount() == 0)
						slots[s] = null;
				}
			}
			if (toRemove > 0) {
				ItemStack rest = items[i].clone();
				rest.setAmount(toRemove);
				leftover.put(i, rest);
			}
		}
		return leftover;
	}

	@Override
	public boolean contains(Material material, int amount) {
		int total = 0;
		for (ItemStack slot : slots)
			if (slot != null && slot.getType() == material)
				total += slot.getAmount();
		return total >= amount;
	}
}
