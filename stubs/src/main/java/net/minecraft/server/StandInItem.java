// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server;

import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.craftbukkit.StandInItemMeta;

/** A copy of a Bukkit item with its custom tag opened as a compound; each revision's ItemStack extends it. */
public abstract class StandInItem<C extends StandInCompound> {
	private final org.bukkit.inventory.ItemStack item;
	private C tag;

	protected StandInItem(org.bukkit.inventory.ItemStack item, Supplier<C> compounds) {
		this.item = item.clone();
		StandInItemMeta meta = (StandInItemMeta) this.item.getItemMeta();
		Map<String, Object> custom = meta == null ? null : meta.getCustomTag();
		if (custom != null) {
			tag = compounds.get();
			tag.putAll(custom);
		}
	}

	public boolean hasTag() {
		return tag != null;
	}

	public C getTag() {
		return tag;
	}

	public void setTag(C tag) {
		this.tag = tag;
	}

	/** A Bukkit copy that carries the tag. */
	public org.bukkit.inventory.ItemStack toBukkit() {
		org.bukkit.inventory.ItemStack copy = item.clone();
		StandInItemMeta meta = (StandInItemMeta) copy.getItemMeta();
		if (meta != null) {
			meta.setCustomTag(tag == null ? null : tag.values());
			copy.setItemMeta(meta);
		}
		return copy;
	}
}
