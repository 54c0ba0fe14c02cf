/*
 * Adjusts the workbench result when the config enables the recipe and the recipe's output is a mob
 * transporter. If any ingredient slot holds more than one item the result is cleared. Otherwise
 * the result is replaced by a fresh transporter carrying the configured maximum usages.
 */
package com.obmelin.mobtransporter.events.player;

import com.obmelin.mobtransporter.Main;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

public class OnCrafting implements Listener
{
    public Main plugin;

    public OnCrafting(Main plugin)
    {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPreCraft(PrepareItemCraftEvent e)
    {
        if ((this.plugin.getConfigManager().isRecipeEnabled()) && (e.getView().getType() == InventoryType.WORKBENCH) && (e.getRecipe() != null) && (plugin.getTransporterUtil().isMobTransporter(e.getRecipe().getResult())))
        {
            if (!hasEnough(e.getInventory().getMatrix()))
            {
                e.getInventory().setResult(null);
            }
            else
            {
                e.getInventory().setResult(plugin.getTransporterUtil().getTransporter(plugin.getConfigManager().getMaxUsages()));
            }
        }
    }

    /**
     * Returns false at the first non-empty slot whose amount is not 1, for example a slot stacked
     * to 2. Null and air slots are skipped, so an empty matrix returns true.
     */
    private boolean hasEnough(ItemStack[] inv) {
        List<ItemStack> items = Arrays.asList(inv);
        for (ItemStack item : items) {
            if ((item != null) && (!item.getType().equals(Material.AIR)) && (item.getAmount() != 1))
            {
                return false;
            }
        }
        return true;
    }
}
