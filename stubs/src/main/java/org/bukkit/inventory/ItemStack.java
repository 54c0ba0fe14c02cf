// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInItemMeta;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** Items with the same type, meta and hidden custom tag are similar; equal ones also share the amount. */
public class ItemStack implements Cloneable {
	/**
	 * Holds type, amount and meta, and copies the meta on set, get and clone, so edits to a
	 * returned meta count only after setItemMeta.
	 */
	private Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount);
		this.meta = stack.meta == null ? null : stack.meta.clone();
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	/** A copy of the meta, or null for air. */
	public ItemMeta getItemMeta() {
		if (type == Material.AIR)
			return null;
		return meta == null ? new StandInItemMeta() : meta.clone();
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		this.meta = itemMeta == null ? null : itemMeta.clone();
		// Always true here; Bukkit returns false when the meta cannot be applied to the item.
		return true;
	}

	public void addUnsafeEnchantment(Enchantment ench, int level) {
		if (meta == null)
			meta = new StandInItemMeta();
		meta.addEnchant(ench, level, true);
	}

	public int removeEnchantment(Enchantment ench) {
		Integer level = getEnchantments().get(ench);
		if (meta != null)
			meta.removeEnchant(ench);
		return level == null ? 0 : level;
	}

	public boolean containsEnchantment(Enchantment ench) {
		return getEnchantments().containsKey(ench);
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return meta == null ? Collections.<Enchantment, Integer>emptyMap() : meta.getEnchants();
	}

	public boolean isSimilar(ItemStack stack) {
		if (stack == null)
			return false;
		if (stack == this)
			return true;
		ItemMeta mine = meta == null ? new StandInItemMeta() : meta;
		ItemMeta theirs = stack.meta == null ? new StandInItemMeta() : stack.meta;
		return type == stack.type && mine.equals(theirs);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemStack && isSimilar((ItemStack) other) && amount == ((ItemStack) other).amount;
	}

	@Override
	public int hashCode() {
		// Leaves the meta out, unlike Bukkit's hash, so items differing only in meta share a hash.
		return type.hashCode() * 31 + amount;
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(this);
	}

	@Override
	public String toString() {
		return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
	}
}
