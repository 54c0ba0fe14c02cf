/*
 * Stateless helpers: a digit-only string test, a check for a free inventory slot, and tests of
 * whether an entity type belongs to a fixed flying or aquatic group.
 */
package com.obmelin.mobtransporter.utils;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Utils {

    /**
     * Accepts Unicode digits only, so "12" passes but "-3" and "1.5" fail; an empty string has no
     * characters to reject and returns true.
     */
    public boolean isNumber(String str) {
        char[] chars = str.toCharArray();
        
        for(int x = 0; x < chars.length; x++) {
            if(!Character.isDigit(chars[x])) return false;
        }

        return true;
    }

    public boolean hasAvaliableSlot(Player player) {
        PlayerInventory inventory = player.getInventory();
        
        // Slots 0-35 are the hotbar and main storage
        for(int x = 0; x < 36; x++) {
            ItemStack item = inventory.getItem(x);
            // Only a null entry counts as free; if all 36 slots hold items, the method returns
            // false.
            if(item == null) return true;
        }

        return false;
    }

    public boolean flyingMob(EntityType entityType) {
        if (entityType.equals(EntityType.BAT) || entityType.equals(EntityType.PHANTOM)) return true;
        else return false;
    }

    public boolean isAquaticMob(EntityType entityType) {
        if(entityType.equals(EntityType.DOLPHIN) ||
        entityType.equals(EntityType.SQUID) ||
        entityType.equals(EntityType.COD) ||
        entityType.equals(EntityType.PUFFERFISH) ||
        entityType.equals(EntityType.SALMON) ||
        entityType.equals(EntityType.TROPICAL_FISH))
        return true;

        else return false;
    }
}
