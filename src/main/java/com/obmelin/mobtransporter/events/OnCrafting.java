/*
 * While the recipe is enabled, adjusts crafting-table results that are mob transporters. It clears
 * the result when any ingredient slot holds more than one item, and otherwise swaps in a fresh
 * transporter with the configured maximum usages.
 */
package com.obmelin.mobtransporter.events;

import com.obmelin.mobtransporter.Main;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

public class OnCrafting implements Listener {
	public Main plugin;
	
	public OnCrafting(Main plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPreCraft(PrepareItemCraftEvent event) {
		if (plugin.getConfigManager().isRecipeEnabled()) {
		// Only the 3x3 workbench view is handled, and a null recipe means nothing matched.
		if (event.getView().getType() == InventoryType.WORKBENCH && event.getRecipe() != null) {
			if (plugin.getTransporterUtil().isMobTransporter(event.getRecipe().getResult())) {				
				if (!hasEnough(event.getInventory().getMatrix())) {
					event.getInventory().setResult(null);
				} else {
					event.getInventory().setResult(plugin.getTransporterUtil().getTransporter(plugin.getConfigManager().getMaxUsages()));
				}
				
			}
		}
		}
	}
	
	/**
	 * Returns true when every non-empty slot holds exactly one item, so an empty matrix passes.
	 * For example, a slot holding 2 items makes it false.
	 */
	private boolean hasEnough(ItemStack[] inv) {
		List<ItemStack> items = Arrays.asList(inv);
		for(ItemStack item : items) {
			if(item != null && !(item.getType().equals(Material.AIR)) && item.getAmount() != 1) {
				return false;
			}
		}
		return true;
	}
}
