/*
 * Handles clicks with a mob transporter held in the main hand: a sneaking right click spends
 * configured charge items to add usages, and a plain left click on a block releases the stored mob
 * one block above it. Each branch checks config flags, permissions, world and protected-zone
 * rules, answers with a message, and writes any changed item back through updateTransporter.
 */
package com.obmelin.mobtransporter.events;

import com.obmelin.mobtransporter.Main;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class OnUsage implements Listener {
	
	public Main plugin;
	public OnUsage(Main plugin){
		this.plugin = plugin;
	}
	
	
	/**
	 * MONITOR runs after handlers of every other priority, and ignoreCancelled = false means
	 * events already cancelled by those handlers still arrive here.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
	public void OnPlayerInteract(PlayerInteractEvent event){
		Player player = event.getPlayer();
		// Physical actions such as stepping on a pressure plate are not clicks, so they are
		// ignored.
		if(event.getAction().equals(Action.PHYSICAL)){
			return;
		}
		// The event can fire once per hand; handling only the main hand keeps one click from being
		// processed twice, and an empty hand is skipped before any item lookups.
		if(event.getHand().equals(EquipmentSlot.HAND) && !player.getInventory().getItemInMainHand().getType().equals(Material.AIR)){
			ItemStack transporter = player.getInventory().getItemInMainHand();
			if(plugin.getTransporterUtil().isMobTransporter(transporter)){
			// Cancelling blocks the vanilla use of the held item on every transporter click,
			// including clicks that only end in a message.
			event.setCancelled(true);
			if(!plugin.getTransporterUtil().isInStack(transporter)){
				if(player.isSneaking()){
					if((event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) && plugin.getConfigManager().needsItemToCharge()){
						// Charging needs room below the item's own maximum, e.g. 39 of 40 usages
						// plus usages-amount 1 ends at 40, after which the limit message is sent.
						if(plugin.getTransporterUtil().getUsages(transporter) < plugin.getTransporterUtil().getMaxUsages(transporter)){
							// charge.item must be an exact Material constant name for
							// Material.valueOf; contains is true when the inventory holds at least
							// that many in total across stacks.
							if(player.getInventory().contains(Material.valueOf(plugin.getConfigManager().getChargeItem()), plugin.getConfigManager().getItemAmount())){
								player.getInventory().removeItem(new ItemStack(Material.valueOf(plugin.getConfigManager().getChargeItem()), plugin.getConfigManager().getItemAmount()));
								player.sendMessage(plugin.getMsgManager().getMessage("Transporter.charge.success", true));
								transporter = plugin.getTransporterUtil().addUsage(transporter, plugin.getConfigManager().getUsagesAmount());
								plugin.getTransporterUtil().updateTransporter(transporter, player);
								player.getWorld().playSound(player.getLocation(), Sound.valueOf(plugin.getConfigManager().getSoundEffect("charge")), plugin.getConfigManager().getSoundEffectVolume("charge"), plugin.getConfigManager().getSoundEffectPitch("charge"));
							} else {
								player.sendMessage(plugin.getMsgManager().getMessage("Transporter.charge.no-items", true));
							}
						} else {
							player.sendMessage(plugin.getMsgManager().getMessage("Transporter.charge.limit", true));
						}
					}
				} else {
					if(event.getAction().equals(Action.LEFT_CLICK_BLOCK)){ 
						if(plugin.getTransporterUtil().containsMob(transporter)){
							// The place permission is only enforced when use-permissions is true.
							if(!player.hasPermission("mobtransporter.place") && plugin.getConfigManager().getUseofPerms()){
								player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-perms", true));
							} else if(!plugin.getTransporterUtil().isTransporterAllowed(player.getWorld().getName()) && !player.hasPermission("mobtransporter.blacklist-bypass")){
								player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.prohibited-world", true));
							} else {
								Location blockLoc = event.getClickedBlock().getLocation();
								// Location.add changes blockLoc itself and returns it, so both
								// names hold the spot one block up, e.g. a click at y 64 releases
								// the mob at y 65.
								Location mobLoc = blockLoc.add(0, 1, 0);
								if(plugin.getTransporterUtil().hasPermissionInProtectedZone(player, mobLoc)){
									if(plugin.getTransporterUtil().containsMob(transporter)){
										transporter = plugin.getTransporterUtil().placeMob(transporter, mobLoc, player);
										plugin.getTransporterUtil().updateTransporter(transporter, player);
									}
								} else {
									player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.protected-zone", true));
								}
							}
						}
					}
				}
			} else {
				player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.stacked", true));
			}
			// Resends the inventory so the client shows the item as the server now holds it.
			player.updateInventory();
			}
		}
	}
}
