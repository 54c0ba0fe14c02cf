// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server.v1_16_R3;

public class ItemStack extends net.minecraft.server.StandInItem<NBTTagCompound> {
	public ItemStack(org.bukkit.inventory.ItemStack item) {
		super(item, NBTTagCompound::new);
	}
}
