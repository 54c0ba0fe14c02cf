/*
 * Declares the operations that a concrete transporter implementation must provide for a
 * mob-carrying item: building and tagging the item, storing, reading and placing an entity,
 * tracking usages against a maximum, freezing entities, world and protected-zone checks, and
 * recipe updates. The only shared logic is the stack-size check.
 */
package com.obmelin.mobtransporter.utils.transporter;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class TransporterUtility {

  public abstract ItemStack getTransporter(int usage_uses);
  public abstract void updateTransporter(ItemStack transporter, Player player);
  public abstract boolean isMobTransporter(ItemStack item);
  public abstract ItemStack setUpNBTTags(ItemStack item, int usage_uses);
  public abstract ItemStack setMob(ItemStack transporter, Entity entity);
  public abstract boolean containsMob(ItemStack transporter);
  public abstract ItemStack placeMob(ItemStack transporter, Location location, Player player);
  public abstract Entity getMob(ItemStack transporter);
  public abstract Entity getEntityByUniqueId(String uuid, Location location);
  /**
   * The usage methods and setUpNBTTags take counts as plain ints; any bounds checks are left to
   * the subclass.
   */
  public abstract ItemStack removeUsage(ItemStack transporter, int usages_to_remove);
  public abstract ItemStack addUsage(ItemStack transporter, int usages_to_add);
  public abstract int getUsages(ItemStack transporter);
  public abstract int getMaxUsages(ItemStack transporter);
  public abstract void freezeEntity(Entity entity);
  public abstract void unfreezeEntity(Entity entity);
  public abstract boolean isTransporterAllowed(String world);
  public abstract boolean hasPermissionInProtectedZone(Player player, Location location);
  public abstract boolean isNPCByCitizens(Entity entity);
  public abstract void updateRecipe();

  public boolean isInStack(ItemStack transporter){
    // Any amount other than one counts as stacked, so a stack of 3 gives true, a single item gives
    // false, and an amount of 0 also gives true.
    return transporter.getAmount() != 1;
  }

}
