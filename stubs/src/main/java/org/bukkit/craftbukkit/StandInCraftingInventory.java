// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/** A crafting table's 3x3 grid, the recipe it matched and the result shown. */
public class StandInCraftingInventory extends StandInSlots implements CraftingInventory {
	private ItemStack result;
	private final Recipe recipe;

	public StandInCraftingInventory(ItemStack[] matrix, Recipe recipe) {
		super(9);
		setMatrix(matrix);
		this.recipe = recipe;
		this.result = recipe == null ? null : recipe.getResult();
	}

	@Override
	public ItemStack getResult() {
		return result;
	}

	@Override
	public ItemStack[] getMatrix() {
		return getContents();
	}

	@Override
	public void setResult(ItemStack newResult) {
		result = newResult;
	}

	@Override
	public void setMatrix(ItemStack[] contents) {
		for (int i = 0; i < slots.length; i++)
			setItem(i, i < contents.length ? contents[i] : null);
	}

	@Override
	public Recipe getRecipe() {
		return recipe;
	}

	/** The crafting table's view of this grid. */
	public InventoryView view() {
		return new InventoryView() {
			@Override
			public Inventory getTopInventory() {
				return StandInCraftingInventory.this;
			}

			@Override
			public InventoryType getType() {
				return InventoryType.WORKBENCH;
			}
		};
	}
}
