/*
 * Declares the operations on transporter items, captured entities, worlds, protected zones and
 * recipes that a concrete subclass must supply. The only behaviour given here is isInStack.
 */
package com.obmelin.mobtransporter.modules;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class TransporterUtility {

	public abstract ItemStack getTransporter(int uses);
	
	public abstract void updateTransporter(ItemStack item, Player player);
	
	public abstract boolean isMobTransporter(ItemStack item);
	
	public abstract ItemStack setUpNBTTags(ItemStack item, int uses);
	
	public abstract ItemStack setMob(ItemStack item, Entity entity);
	
	public abstract boolean containsMob(ItemStack item);
	
	public abstract ItemStack placeMob(ItemStack item, Location location, Player player);
	
	public abstract Entity getMob(ItemStack item);
	
	public abstract Entity getEntityByUniqueId(String uuid, Location location);
	
	public abstract ItemStack removeUsage(ItemStack item, int xTimes);
	
	public abstract ItemStack addUsage(ItemStack item, int xTimes);
	
	public abstract int getUsages(ItemStack item);
	
	public abstract int getMaxUsages(ItemStack item);
	
	public abstract void freezeEntity(Entity entity);

	public abstract void unfreezeEntity (Entity entity);
	
	public abstract boolean isTransporterAllowed(String world);
	
	public abstract boolean hasPermissionInProtectedZone(Player player, Location location);
	
	public abstract boolean isNPCByCitizens(Entity entity);
	
	public abstract void updateRecipe();
	
	/**
	 * Returns true for any amount other than exactly one. For example, a stack of 2 counts as
	 * stacked, and a single item does not.
	 */
	public boolean isInStack(ItemStack item) {
		if(item.getAmount() != 1)
			return true;
		else
			return false;
	}
	
}
