/*
 * Captures a right-clicked living entity into the mob transporter held in the player's main hand.
 * Once the held item is recognised as a transporter, the listener cancels the interaction. It then
 * runs a nested chain of checks: stacking, Citizens NPCs, players, riders, permissions, world,
 * per-mob permissions, an already filled transporter, usages, protected zones, name tags, XP and
 * money. Most failed checks send their own message and stop there. Only after every check passes
 * is the mob written into the item, a usage taken when charging is on, and the particle and sound
 * effects played.
 */
package com.obmelin.mobtransporter.events;

import com.obmelin.mobtransporter.Main;
import com.obmelin.mobtransporter.utils.ExperienceUtil;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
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

public class OnCapture implements Listener {
	/**
	 * One ExperienceUtil per listener reads and changes the player's total experience.
	 */
	private ExperienceUtil expUtil = new ExperienceUtil();
	private Main plugin;

	public OnCapture(Main main) {
		this.plugin = main;
	}
	
	/**
	 * With ignoreCancelled=false, this handler still runs and can capture even when another
	 * listener has already cancelled the interaction.
	 */
	@EventHandler(priority=EventPriority.MONITOR, ignoreCancelled=false)
	public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();
		Entity entity = event.getRightClicked();
		// payXP records that the XP check passed. XP is deducted only after the money step, so a
		// failed money check returns before any XP is taken.
		boolean payXP = false;
		if (!(player.getInventory().getItemInMainHand().getType().equals(Material.AIR))) {
			ItemStack transporter = player.getInventory().getItemInMainHand();
			// The item is always read from the main hand, so only the main-hand firing of the
			// event is handled.
			if (event.getHand().equals(EquipmentSlot.HAND)) {
				if (plugin.getTransporterUtil().isMobTransporter(transporter)) {
					// The event is cancelled before any other check, so the default interaction is
					// blocked even when the capture is later refused.
					event.setCancelled(true);					
					if (entity instanceof LivingEntity) {
						// A transporter that isInStack reports as stacked is refused with the
						// stacked message.
						if (!(plugin.getTransporterUtil().isInStack(transporter))) {
                            // A Citizens NPC can be captured only when the config allows it.
                            // Players fall through both branches and get no message.
                            if (plugin.getTransporterUtil().isNPCByCitizens(entity) && !(plugin.getConfigManager().captureCitizens())) {
                            	player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.citizens-npc", true));
                            } else if (!(entity instanceof Player)) {
                            	// Mobs that carry passengers are refused.
                            	if (entity.getPassengers().size() == 0) {
								  	// The capture permission is required only when the config
								  	// turns permission use on.
								  	if (player.hasPermission("mobtransporter.capture") || !(plugin.getConfigManager().getUseofPerms())) {
								  	  if (plugin.getTransporterUtil().isTransporterAllowed(player.getWorld().getName()) 
								  			  || player.hasPermission("mobtransporter.blacklist-bypass")) 
								  	  {
								  		// When per-mob permissions are on, capturing a cow needs
								  		// mobtransporter.mob.COW or mobtransporter.mob.*, because
								  		// the enum name of the entity type is appended.
								  		if (!(plugin.getConfigManager().usePermsPerMob()) || 
								  				(plugin.getConfigManager().usePermsPerMob() && (player.hasPermission("mobtransporter.mob.*") 
								  						|| player.hasPermission("mobtransporter.mob." + entity.getType().name())))) 
								  		{										
									      // A transporter that already holds a mob cannot capture
									      // another one.
									      if (!(plugin.getTransporterUtil().containsMob(transporter))) {
										    // The usage count only blocks a capture when charging
										    // is on. When charging is off, no usage is removed
										    // further down.
										    if (plugin.getTransporterUtil().getUsages(transporter) < 1 && plugin.getConfigManager().needsItemToCharge()) {
										      player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-usages", true));
										    } else {
										      Location loc = entity.getLocation();
										      if (plugin.getTransporterUtil().hasPermissionInProtectedZone(player, loc)) {
											    // Monsters, slimes, flying mobs, aquatic mobs and
											    // ocelots need a custom name. For example, an
											    // unnamed zombie is refused, while a zombie given a
											    // name passes this check.
											    if (((entity instanceof Monster || entity.getType().equals(EntityType.SLIME) || plugin.getUtils().flyingMob(entity.getType()) || plugin.getUtils().isAquaticMob(entity.getType())) || entity.getType().equals(EntityType.OCELOT))
											  	&& entity.getCustomName() == null) 
											    {
											  	  player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-nametag", true));
											  	  return;
											    }
											
											    // The XP balance is only checked here. The deduction
											    // waits until after the money step.
											    if (plugin.getConfigManager().isXPRequired()) {
									    		  if (expUtil.getPlayerExp(player) < plugin.getConfigManager().getXPRequired()) {
											  	    player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-xp", true));
											  	    return;
									    	      }
											  	  payXP = true;
									    	    }
											
										    	// Money is charged only when the Vault plugin and a
										    	// registered Economy provider are both found. If
										    	// either is missing, the capture continues without
										    	// any charge.
										    	if (plugin.getConfigManager().isMoneyRequired()) {
										    		Economy econ;
										    		Plugin vault = plugin.getServer().getPluginManager().getPlugin("Vault");
										    		if (vault != null) {
										    			RegisteredServiceProvider<Economy> rsp = plugin.getServer().getServicesManager().getRegistration(Economy.class);
										    			if (rsp != null) {
										    				econ = rsp.getProvider();
										    				if (econ.getBalance(player) >= plugin.getConfigManager().getMoneyRequired()) {
										    					econ.withdrawPlayer(player, plugin.getConfigManager().getMoneyRequired());
										    					player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.money-charge", true));
										    				} else {
										    					player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-money", true));
										    					return;
										    				}
										    			}
										    		}
										    	}
											
									    	    if (payXP) {
										          // The configured amount is passed as a negative
										          // change, which deducts it from the player's
										          // experience.
										          expUtil.changePlayerExp(player, -(plugin.getConfigManager().getXPRequired()));
												  player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.xp-charge", true));
										    	}

											    // The stack returned by setMob, and then by
											    // removeUsage, is the one passed on to
											    // updateTransporter.
											    transporter = plugin.getTransporterUtil().setMob(transporter, entity);
								
											    if (plugin.getConfigManager().needsItemToCharge()) {
											      transporter = plugin.getTransporterUtil().removeUsage(transporter, 1);
											    }
																
											    plugin.getTransporterUtil().updateTransporter(transporter, player);
										  		player.sendMessage(plugin.getMsgManager().getSpecialMessage("Transporter.capture.success", entity.getType().name(), "", ""));

											    // The configured particle name is resolved with
											    // Effect.valueOf on 1.8 servers and with
											    // Particle.valueOf elsewhere. valueOf throws if the
											    // name is not a constant of that enum, so the config
											    // value must match the running revision.
											    if (plugin.getRunnigVersion().equals("1_8_R3")) {
											    	player.getWorld().playEffect(loc, Effect.valueOf(plugin.getConfigManager().getParticlesEffect()), 100);
											    } else {
											    	player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
											    }
											    // The sound name, volume and pitch come from the
											    // config's "capture" entries. Sound.valueOf likewise
											    // throws on a name the server does not know.
											    player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("capture")), plugin.getConfigManager().getSoundEffectVolume("capture"), plugin.getConfigManager().getSoundEffectPitch("capture"));
										      } else {
											   	player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.protected-zone", true));
										      }
										    }
									      } else {
									      	player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.contains-mob", true));
									      }
								  	    } else {
								  	      player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.specific-mob", true));
								  	    }
								  	  } else {
								  	    player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.prohibited-world", true));
								  	  }
								    } else {
									  player.sendMessage(plugin.getMsgManager().getMessage("Transporter.capture.no-perms", true));
								    }
                            	} else {
                            		player.sendMessage(plugin.getMsgManager().getMessage("Transporter.general.mounted-mob", true));
                            	}
                            }
						} else {
						  player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.stacked", true));
						}
					}
					// Resyncs the client's inventory after the cancelled interaction. The
					// name-tag, XP and money failures return earlier and skip this call.
					player.updateInventory();
				}
			}
		}
	}
}
