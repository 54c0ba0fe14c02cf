// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {
	ItemStack getResult();

	ItemStack[] getMatrix();

	void setResult(ItemStack newResult);

	void setMatrix(ItemStack[] contents);

	Recipe getRecipe();
}
