/*
 * Stores the entity a player right-clicks inside the mob transporter item held in the main hand,
 * once every check passes. The handler reads the held item with the API that matches the running
 * server version and cancels the interaction. It then walks a chain of checks, each of which sends
 * its own message and stops: stacked item, Citizens NPC, rider, permission, world, per-mob
 * permission, item already full, no charges, protected zone, unnamed monster, XP and money. On
 * success the plugin's transporter utility writes the mob and the reduced charge into the item,
 * and the configured particles and sound play at the mob.
 */
package com.obmelin.mobtransporter.events.player;

import com.obmelin.mobtransporter.Main;
import com.obmelin.mobtransporter.utils.ExperienceUtil;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

public class OnCapture implements Listener
{
    /**
     * Reads and changes the player's total experience for the optional XP cost of a capture.
     */
    private ExperienceUtil expUtil = new ExperienceUtil();
    private Main plugin;

    public OnCapture(Main plugin)
    {
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled=false the handler still runs when another listener has already
     * cancelled the event.
     */
    @EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=false)
    public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent event)
    {
        Player player = event.getPlayer();
        Entity entity = event.getRightClicked();
        boolean payXP = false;
        boolean hasMoney = false;

        // On 1_8_R3 the single-hand getItemInHand is used, and every other version reads the main
        // hand. An empty hand ends the handler without cancelling anything.
        if (
            ((plugin.getRunnigVersion().equals("1_8_R3")) && (!player.getInventory().getItemInHand().getType().equals(Material.AIR))) ||
            ((!plugin.getRunnigVersion().equals("1_8_R3")) && (!player.getInventory().getItemInMainHand().getType().equals(Material.AIR)))
        )
        {
            ItemStack transporter = (plugin.getRunnigVersion().equals("1_8_R3")) ? player.getItemInHand() : player.getInventory().getItemInMainHand();

            // The version test comes first, so getHand is never evaluated on 1_8_R3. On other
            // versions only main-hand events continue, so an off-hand event is ignored.
            if (
                ((plugin.getRunnigVersion().equals("1_8_R3")) || (event.getHand().equals(EquipmentSlot.HAND))) &&
                (plugin.getTransporterUtil().isMobTransporter(transporter)))
            {
                // The event is cancelled before any check, so the normal entity interaction is
                // stopped even when the capture is then refused.
                event.setCancelled(true);

                // Entities that are not living pass no checks and get no message, but still reach
                // updateInventory below.
                if (entity instanceof LivingEntity)
                {
                    if (!plugin.getTransporterUtil().isInStack(transporter))
                    {
                        // Citizens NPCs are refused only when the config disallows capturing them.
                        // Real players fall through every branch silently.
                        if (plugin.getTransporterUtil().isNPCByCitizens(entity) && !plugin.getConfigManager().captureCitizens())
                        {
                            player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.citizens-npc", true));
                        }
                        else if (!(entity instanceof Player))
                        {
                            // On versions other than 1_10_R1 and 1_8_R3 the rider list is checked,
                            // so any rider blocks capture. Those two versions check the single
                            // getPassenger instead.
                            if ((!plugin.getRunnigVersion().equals("1_10_R1") && !plugin.getRunnigVersion().equals("1_8_R3")) ? entity.getPassengers().size() != 0 : entity.getPassenger() != null)
                            {
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.mounted-mob", true));
                            }
                            else if (!player.hasPermission("mobtransporter.capture") && plugin.getConfigManager().getUseofPerms())
                            {
                                // The capture permission is demanded only when the config turns
                                // permission use on.
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-perms", true));
                            }
                            else if (!plugin.getTransporterUtil().isTransporterAllowed(player.getWorld().getName()) && !player.hasPermission("mobtransporter.blacklist-bypass"))
                            {
                                // Players with the blacklist-bypass permission may capture in
                                // worlds where transporters are not allowed.
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.prohibited-world", true));
                            }
                            else if (plugin.getConfigManager().usePermsPerMob() && ((!plugin.getConfigManager().usePermsPerMob()) || (!player.hasPermission("mobtransporter.mob.*") && !player.hasPermission("mobtransporter.mob." + entity.getType().name()))))
                            {
                                // With per-mob permissions on, the player needs either
                                // mobtransporter.mob.* or the permission ending in the entity
                                // type's enum name, for example mobtransporter.mob.COW. With the
                                // setting off, this branch never fires.
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.specific-mob", true));
                            }
                            else if (plugin.getTransporterUtil().containsMob(transporter))
                            {
                                // A transporter holds only one mob, so an item that already holds
                                // one refuses a second capture.
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.contains-mob", true));
                            }
                            else if (plugin.getTransporterUtil().getUsages(transporter) < 1 && plugin.getConfigManager().needsItemToCharge())
                            {
                                // Zero charges block a capture only when charging is enabled.
                                // Otherwise the usage count is not treated as a limit.
                                player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-usages", true));
                            }
                            else
                            {
                                // This one location is reused for the protection check, the
                                // particles and the sound.
                                Location loc = entity.getLocation();
                                if (plugin.getTransporterUtil().hasPermissionInProtectedZone(player, loc))
                                {
                                    // Monsters need a custom name before they can be captured.
                                    // Other living entities may be unnamed.
                                    if ((entity instanceof Monster) && (entity.getCustomName() == null))
                                    {
                                        player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-nametag", true));
                                        return;
                                    }
                                    // Need xp to capture?
                                    if (plugin.getConfigManager().isXPRequired())
                                    {
                                        // For example, with 30 XP required and 25 held, the
                                        // capture is refused. No XP is taken at this point.
                                        if (expUtil.getPlayerExp(player) < plugin.getConfigManager().getXPRequired()) // Player does not have enough xp
                                        {
                                            player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-xp", true));
                                            return;
                                        }
                                        else
                                        {
                                            // The XP charge is deferred until after the money
                                            // check, so a player refused for lack of money keeps
                                            // their XP.
                                            payXP = true;
                                        }
                                    }
                                    // Need money to capture?
                                    if (plugin.getConfigManager().isMoneyRequired())
                                    {
                                        // If Vault or an Economy provider is absent, the money
                                        // requirement is skipped and the capture proceeds without
                                        // charge.
                                        Plugin vault = plugin.getServer().getPluginManager().getPlugin("Vault");
                                        if (vault != null)
                                        {
                                            RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(Economy.class);
                                            if (rsp != null)
                                            {
                                                Economy economy = rsp.getProvider();
                                                // A balance equal to the cost is enough: 100 against
                                                // a cost of 100 passes and leaves 0.
                                                if (economy.getBalance(player) >= plugin.getConfigManager().getMoneyRequired()) // Has money
                                                {
                                                    economy.withdrawPlayer(player, plugin.getConfigManager().getMoneyRequired());
                                                    player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.money-charge", true));
                                                }
                                                else
                                                {
                                                    player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-money", true));
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    // Charge XP
                                    if (payXP)
                                    {
                                        // Passing the negative of the configured amount subtracts
                                        // it from the player's total experience.
                                        expUtil.changePlayerExp(player, -plugin.getConfigManager().getXPRequired());
                                        player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.xp-charge", true));
                                    }
                                    // setMob and removeUsage each return the changed stack. It is
                                    // reassigned here and passed to updateTransporter so the
                                    // player's item shows the new state.
                                    transporter = plugin.getTransporterUtil().setMob(transporter, entity);
                                    // If item needs charge for capture
                                    if (plugin.getConfigManager().needsItemToCharge())
                                    {
                                        // Each capture spends exactly one charge when charging is
                                        // enabled.
                                        transporter = plugin.getTransporterUtil().removeUsage(transporter, 1);
                                    }
                                    plugin.getTransporterUtil().updateTransporter(transporter, player);
                                    // The entity type's enum name fills the success message, and
                                    // the two empty strings fill the remaining arguments.
                                    player.sendMessage(plugin.getMsgManager().getSpecialMessage("Transporter.capture.success", entity.getType().name(), "", ""));
                                    if (plugin.getRunnigVersion().equals("1_8_R3"))
                                    {
                                        // 1_8_R3 uses the Effect enum instead of Particle. The
                                        // configured name must match a constant on the running
                                        // version, or valueOf throws IllegalArgumentException
                                        // after the mob is already stored.
                                        player.getWorld().playEffect(loc, Effect.valueOf(plugin.getConfigManager().getParticlesEffect()), 100);
                                    }
                                    else
                                    {
                                        // Spawns 100 particles spread 0.5 blocks along each axis
                                        // around the mob's location.
                                        player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
                                    }
                                    // The sound name, volume and pitch are all read under the
                                    // "capture" key.
                                    player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("capture")), plugin.getConfigManager().getSoundEffectVolume("capture"), plugin.getConfigManager().getSoundEffectPitch("capture"));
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
                }
                // Runs after every main-hand transporter click, including refusals, so the
                // client's view of the item is resynced after the cancelled event.
                player.updateInventory();
            }
        }
    }
}
