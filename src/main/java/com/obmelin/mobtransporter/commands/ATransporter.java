/*
 * Handles the /atransporter admin command and its get, give and reload subcommands. It branches
 * first on the number of arguments and then on the first argument. Every path needs the base admin
 * permission and then a permission for the subcommand, and each outcome is reported with a message
 * from the message manager. The paths that hand out an item first check for a free inventory slot
 * through Utils and then build the item through the version-specific transporter utility. Reload
 * rereads the config and then rebuilds the crafting recipe.
 */
package com.obmelin.mobtransporter.commands;

import com.obmelin.mobtransporter.Main;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ATransporter implements CommandExecutor {
	private Main plugin;

	public ATransporter(Main plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Without the base permission the sender only gets the no-permissions message, whatever
		// the arguments are.
		if (sender.hasPermission("mobtransporter.admincommand")) {
			if (args.length == 0) {
				// A bare command only lists the subcommands. The usage message is read with false
				// as its second argument and the command syntax is added after it.
				sender.sendMessage(plugin.getMsgManager().getMessage("Commands.usage", false) + " /atransporter <get | give | reload>");
			} else if (args.length == 1) {
			  
			  // Get command with no args
				if (args[0].equalsIgnoreCase("get")) {
					if (sender.hasPermission("mobtransporter.admincommand.get")) {
						if (sender instanceof Player) {
							Player player = (Player) sender;
							if (plugin.getUtils().hasAvaliableSlot(player)) {
								// No count was given, so the transporter gets the maximum usages
								// from the config.
								ItemStack transporter = plugin.getTransporterUtil().getTransporter(plugin.getConfigManager().getMaxUsages());
								player.getInventory().addItem(transporter);
								player.sendMessage(plugin.getMsgManager().getMessage("Commands.added", true));
								return true;
							} else {
								player.sendMessage(plugin.getMsgManager().getMessage("Commands.not-enough-space", true));
							}
						} else {
							sender.sendMessage(plugin.getMsgManager().getMessage("Commands.user-only", true));
						}
					} else {
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.no-permissions", true));
					}
					
				// Give command with no args
				} else if (args[0].equalsIgnoreCase("give")) {
					if (sender.hasPermission("mobtransporter.admincommand.give")) {
						// A give with no target or count only prints the full syntax.
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.usage", false) + " /atransporter give <player> <usages>");
					} else {
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.no-permissions", true));
					}
					
				// Reload command
				} else if (args[0].equalsIgnoreCase("reload")) {
					if (sender.hasPermission("mobtransporter.admincommand.reload")) {
						// The confirmation is sent first. The config is then reloaded before
						// updateRecipe, so the rebuilt recipe reads the new values.
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.reload", true));
						plugin.getConfigManager().reloadConfig();
						plugin.getTransporterUtil().updateRecipe();
						return true;
					} else {
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.no-permissions", true));
					}
				}
				
			} else if (args.length == 2) {
				
				// Get items with args
				if (args[0].equalsIgnoreCase("get")) {
					if (sender.hasPermission("mobtransporter.admincommand.get")) {
						if (sender instanceof Player) {
							Player player = (Player) sender;
							// The argument is parsed only after Utils.isNumber accepts it. For
							// example, "/atransporter get 5" yields a transporter with 5 maximum
							// usages.
							if (plugin.getUtils().isNumber(args[1])) {
								int maxUsages = Integer.valueOf(args[1]);
								// In this branch the number is checked before the free slot, while
								// the three-argument give checks the slot after the number.
								if (plugin.getUtils().hasAvaliableSlot(player)) {
									ItemStack transporter = plugin.getTransporterUtil().getTransporter(maxUsages);
									player.getInventory().addItem(transporter);
									player.sendMessage(plugin.getMsgManager().getMessage("Commands.added", true));
									return true;
								} else {
									player.sendMessage(plugin.getMsgManager().getMessage("Commands.not-enough-space", true));
								}							
							} else {
								player.sendMessage(plugin.getMsgManager().getMessage("Commands.invalid-number", true));
							}
						} else {
							sender.sendMessage(plugin.getMsgManager().getMessage("Commands.user-only", true));
						}
					} else {
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.no-permissions", true));
					}
					
				// Give item to player with no amount of usages specified
				} else if (args[0].equalsIgnoreCase("give")) {
					if (sender.hasPermission("mobtransporter.admincommand.give")) {
						String target = args[1];
						// Bukkit.getPlayer returns null for a name with no online player, so only
						// online players can be named here. The reply repeats the name the sender
						// typed.
						if (Bukkit.getPlayer(target) != null){
							sender.sendMessage(plugin.getMsgManager().getMessage("Commands.usage", false) + " /atransporter give " + target +" <usages>");
						} else {
							sender.sendMessage(plugin.getMsgManager().getMessage("Commands.player-not-found", true));
						}							
					} else {
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.no-permissions", true));
					}
				}
				
			} else if (args.length == 3) {
				
				// Give command with args
				if (args[0].equalsIgnoreCase("give")) {
					if (sender.hasPermission("mobtransporter.admincommand.give")) {
						String target = args[1];
						if (Bukkit.getPlayer(target) != null){
							// The player is looked up a second time after the null check above.
							Player pTarget = Bukkit.getPlayer(target);
							if (plugin.getUtils().isNumber(args[2])) {
								// The free slot is checked on the target's inventory, and a full
								// inventory is reported to the sender with the "others" message.
								if (plugin.getUtils().hasAvaliableSlot(pTarget)) {
									int maxUsages = Integer.valueOf(args[2]);
									ItemStack transporter = plugin.getTransporterUtil().getTransporter(maxUsages);
									pTarget.getInventory().addItem(transporter);
									pTarget.sendMessage(plugin.getMsgManager().getMessage("Commands.received", true));
									// The sender's name is compared with the name as typed. Giving
									// to yourself therefore sends only the received message, not
									// also added-others.
									if (!sender.getName().equals(target)) {
										sender.sendMessage(plugin.getMsgManager().getMessage("Commands.added-others", true));
									}
									return true;
								} else {
									sender.sendMessage(plugin.getMsgManager().getMessage("Commands.not-enough-space-others", true));
								}						
							} else {
								sender.sendMessage(plugin.getMsgManager().getMessage("Commands.invalid-number", true));
							}
						} else {
							sender.sendMessage(plugin.getMsgManager().getMessage("Commands.player-not-found", true));
						}							
					} else {
						sender.sendMessage(plugin.getMsgManager().getMessage("Commands.no-permissions", true));
					}
				}
			}
		} else {
			sender.sendMessage(plugin.getMsgManager().getMessage("Commands.no-permissions", true));
		}
		// The command returns true only when an item was handed out or the config was reloaded.
		// Unknown subcommands and more than three arguments also reach this line, and Bukkit then
		// shows the command's usage.
		return false;
	}
}
