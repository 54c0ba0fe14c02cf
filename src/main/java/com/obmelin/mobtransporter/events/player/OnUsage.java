/*
 * Handles main-hand clicks with a mob transporter. A sneaking right-click recharges the item with
 * a configured material, and a left-click on a block releases the stored mob one block above it.
 * The held item is read with the version-specific API, the event is cancelled, and stacked
 * transporters are refused. Charging and placing each run their own checks, then pass the returned
 * stack to updateTransporter so the player's item reflects the change.
 */
package com.obmelin.mobtransporter.events.player;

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

public class OnUsage implements Listener
{
    public Main plugin;

    public OnUsage(Main plugin)
    {
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled=false the handler still runs when another listener has already
     * cancelled the event.
     */
    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=false)
    public void OnPlayerInteract(PlayerInteractEvent event)
    {
        Player player = event.getPlayer();
        // Physical actions, such as stepping on a pressure plate, end the handler before the hand
        // or held item is read.
        if (event.getAction().equals(Action.PHYSICAL))
        {
            return;
        }
        else if (
            ((plugin.getRunnigVersion().equals("1_8_R3")) || (event.getHand().equals(EquipmentSlot.HAND))) &&
            ((plugin.getRunnigVersion().equals("1_8_R3") && (!player.getInventory().getItemInHand().getType().equals(Material.AIR))) || (!plugin.getRunnigVersion().equals("1_8_R3")) && (!player.getInventory().getItemInMainHand().getType().equals(Material.AIR))))
        {
            ItemStack transporter = plugin.getRunnigVersion().equals("1_8_R3") ? player.getItemInHand() : player.getInventory().getItemInMainHand();
            if (plugin.getTransporterUtil().isMobTransporter(transporter))
            {
                // Any non-physical main-hand click with a transporter is cancelled, so the item's
                // normal use is stopped whichever branch follows.
                event.setCancelled(true);
                if (!plugin.getTransporterUtil().isInStack(transporter))
                {
                    // While sneaking, only a right-click does anything. A left-click while
                    // sneaking neither charges nor places a mob.
                    if (player.isSneaking())
                    {
                        // Charging happens only when the config says transporters need an item to
                        // charge.
                        if (((event.getAction().equals(Action.RIGHT_CLICK_AIR)) || (event.getAction().equals(Action.RIGHT_CLICK_BLOCK))) && plugin.getConfigManager().needsItemToCharge())
                        {
                            // An item already at its maximum is refused. For example, 5 of 5
                            // usages gives the limit message.
                            if (plugin.getTransporterUtil().getUsages(transporter) < plugin.getTransporterUtil().getMaxUsages(transporter))
                            {
                                // contains counts the material across all stacks, so the required
                                // amount may be split over several slots.
                                if (
                                    player.getInventory().contains(Material.valueOf(plugin.getConfigManager().getChargeItem()), plugin.getConfigManager().getItemAmount())
                                )
                                {
                                    // removeItem takes exactly the configured amount, drawing from
                                    // as many stacks as needed.
                                    player.getInventory().removeItem(new ItemStack(Material.valueOf(plugin.getConfigManager().getChargeItem()), plugin.getConfigManager().getItemAmount()));

                                    player.sendMessage(plugin.getMsgManager().getMessage("Transporter.charge.success", true));

                                    // Adds the configured usages amount to the current count.
                                    transporter = plugin.getTransporterUtil().addUsage(transporter, plugin.getConfigManager().getUsagesAmount());
                                    plugin.getTransporterUtil().updateTransporter(transporter, player);

                                    player.getWorld().playSound(player.getLocation(), Sound.valueOf(plugin.getConfigManager().getSoundEffect("charge")), plugin.getConfigManager().getSoundEffectVolume("charge"), plugin.getConfigManager().getSoundEffectPitch("charge"));
                                }
                                else
                                {
                                    player.sendMessage(plugin.getMsgManager().getMessage("Transporter.charge.no-items", true));
                                }
                            }
                            else
                            {
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.charge.limit", true));
                            }
                        }
                    }
                    else if (event.getAction().equals(Action.LEFT_CLICK_BLOCK) && plugin.getTransporterUtil().containsMob(transporter))
                    {
                        // The place permission is demanded only when the config turns permission
                        // use on. Left-clicks on air, or with an empty transporter, skip this
                        // whole branch.
                        if (!player.hasPermission("mobtransporter.place") && plugin.getConfigManager().getUseofPerms())
                        {
                            player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-perms", true));
                        }
                        else if (!plugin.getTransporterUtil().isTransporterAllowed(player.getWorld().getName()) && !player.hasPermission("mobtransporter.blacklist-bypass"))
                        {
                            player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.prohibited-world", true));
                        }
                        else
                        {
                            Location blockLoc = event.getClickedBlock().getLocation();
                            // add shifts the clicked block's location itself and returns it, so a
                            // block at y=64 gives a mob location at y=65. The protected-zone check
                            // uses that spot.
                            Location mobLoc = blockLoc.add(0, 1, 0);
                            if (plugin.getTransporterUtil().hasPermissionInProtectedZone(player, mobLoc))
                            {
                               if (plugin.getTransporterUtil().containsMob(transporter))
                               {
                                   // placeMob returns the changed stack, which is passed to
                                   // updateTransporter with the player.
                                   transporter = plugin.getTransporterUtil().placeMob(transporter, mobLoc, player);
                                   plugin.getTransporterUtil().updateTransporter(transporter, player);
                               }
                            }
                            else
                            {
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.protected-zone", true));
                            }
                        }
                    }
                }
                else
                {
                    player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.stacked", true));
                }
                // Runs after every transporter click, including refusals and ignored actions, so
                // the client's item view is resynced after the cancelled event.
                player.updateInventory();
            }
        }
    }
}
