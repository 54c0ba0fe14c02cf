// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/** Item meta: name, lore, flags, enchantments, and the custom tag that the NMS item stand-ins read and write. */
public class StandInItemMeta implements ItemMeta {
	private String displayName;
	private List<String> lore;
	private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
	private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private Map<String, Object> customTag;

	@Override
	public boolean hasDisplayName() {
		return displayName != null;
	}

	@Override
	public String getDisplayName() {
		return displayName == null ? "" : displayName;
	}

	@Override
	public void setDisplayName(String name) {
		displayName = name;
	}

	@Override
	public boolean hasLore() {
		return lore != null;
	}

	@Override
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<>(lore);
	}

	@Override
	public void addItemFlags(ItemFlag... itemFlags) {
		for (ItemFlag flag : itemFlags)
			flags.add(flag);
	}

	@Override
	public Set<ItemFlag> getItemFlags() {
		return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
	}

	@Override
	public boolean hasItemFlag(ItemFlag flag) {
		return flags.contains(flag);
	}

	@Override
	public boolean hasEnchants() {
		return !enchants.isEmpty();
	}

	@Override
	public Map<Enchantment, Integer> getEnchants() {
		return new LinkedHashMap<>(enchants);
	}

	@Override
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		// This stub ignores ignoreLevelRestriction and stores any level, unlike CraftBukkit, which
		// stores nothing and returns false for a level outside the enchantment's range unless that
		// flag is set.
		return !Objects.equals(enchants.put(ench, level), level);
	}

	@Override
	public boolean removeEnchant(Enchantment ench) {
		return enchants.remove(ench) != null;
	}

	/** The hidden custom tag (null when the item has none); a copy. */
	public Map<String, Object> getCustomTag() {
		return customTag == null ? null : new LinkedHashMap<>(customTag);
	}

	public void setCustomTag(Map<String, Object> tag) {
		customTag = tag == null ? null : new LinkedHashMap<>(tag);
	}

	@Override
	public StandInItemMeta clone() {
		StandInItemMeta copy = new StandInItemMeta();
		copy.displayName = displayName;
		copy.setLore(lore);
		copy.flags = EnumSet.noneOf(ItemFlag.class);
		copy.flags.addAll(flags);
		copy.enchants = new LinkedHashMap<>(enchants);
		copy.setCustomTag(customTag);
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof StandInItemMeta))
			return false;
		StandInItemMeta o = (StandInItemMeta) other;
		return Objects.equals(displayName, o.displayName) && Objects.equals(lore, o.lore) && flags.equals(o.flags)
				&& enchants.equals(o.enchants) && Objects.equals(customTag, o.customTag);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, flags, enchants, customTag);
	}

	@Override
	public String toString() {
		return "name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + ", tag=" + customTag;
	}
}
