// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

/** Copies between Bukkit items and this revision's item stand-in; both keep the custom tag. */
public final class CraftItemStack {
	private CraftItemStack() {
	}

	public static net.minecraft.server.v1_16_R1.ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
		return new net.minecraft.server.v1_16_R1.ItemStack(original);
	}

	public static org.bukkit.inventory.ItemStack asBukkitCopy(net.minecraft.server.v1_16_R1.ItemStack original) {
		return original.toBukkit();
	}
}
