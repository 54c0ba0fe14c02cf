package com.obmelin.mobtransporter.utils;

import com.obmelin.mobtransporter.Main;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

/**
 * The CraftingRecipe class is responsible for creating the crafting recipe for the MobTransporter item.
 */
public class CraftingRecipe {

    public Main plugin;
    private NamespacedKey nameSpaced;

    /**
     * @param plugin The instance of the plugin.
     */
    public CraftingRecipe(Main plugin) {
        this.plugin = plugin;
        nameSpaced = new NamespacedKey(plugin,"mobtransporter");
        if(plugin.getConfigManager().isRecipeEnabled()){
            addTransporterRecipe();
        }
    }

    /**
     * Adds the Transporter recipe to the server.
     * This method retrieves the transporter item from the TransporterUtil and sets up the crafting recipe with the required materials and shape.
     * The materials are retrieved from the plugin configuration and the recipe is added to the server for players to craft.
     */
    private void addTransporterRecipe() {
        // Max usages are read now, so config changes only apply after updateRecipe.
        ItemStack transporter = plugin.getTransporterUtil().getTransporter(plugin.getConfigManager().getMaxUsages());
        NamespacedKey key = new NamespacedKey(plugin, "mobtransporter");

        ShapedRecipe tRecipe = new ShapedRecipe(key, transporter);
        // The shape must be set before ingredients, since each ingredient symbol has to appear in
        // these rows.
        tRecipe.shape(plugin.getConfigManager().getRecipeTop(),
                plugin.getConfigManager().getRecipeMiddle(),
                plugin.getConfigManager().getRecipeBottom());
        List<String> materials = plugin.getConfigManager().getMaterials();
        // Each entry has the form "<symbol>:<MATERIAL>"
        for(String material : materials){
            String[] split = material.split(":");
            // Only the first character before ":" is used. A missing ":" or an unknown material
            // name throws here.
            tRecipe.setIngredient(split[0].charAt(0),Material.valueOf(split[1]));
        }
        plugin.getServer().addRecipe(tRecipe);
    }

    public void updateRecipe() {
        // Removing by the same "mobtransporter" key first lets the recipe be registered again with
        // current config, and leaves it removed when recipes are disabled.
        plugin.getServer().removeRecipe(nameSpaced);
        if(plugin.getConfigManager().isRecipeEnabled()){
            addTransporterRecipe();
        }
    }
}
