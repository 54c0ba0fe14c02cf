/*
 * Suggests what to type next for /atransporter, matching the typed prefix against the three
 * subcommand names, or against the online players' names after give.
 */
package com.obmelin.mobtransporter.commands;

import com.obmelin.mobtransporter.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /atransporter: the subcommands for the first argument, and online player names for
 * the second argument of give.
 */
public class ATransporterTab implements TabCompleter {
	/**
	 * Held only to reach the server's list of online players.
	 */
	private Main plugin;

	public ATransporterTab(Main plugin) {
		this.plugin = plugin;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		List<String> completions = new ArrayList<>();
		if (args.length == 1) {
			for (String subcommand : Arrays.asList("get", "give", "reload")) {
				// Only the typed text needs lowercasing, because the subcommand names already are
				// lowercase; G yields get and give.
				if (subcommand.startsWith(args[0].toLowerCase())) {
					completions.add(subcommand);
				}
			}
		} else if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
			for (Player player : plugin.getServer().getOnlinePlayers()) {
				if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
					completions.add(player.getName());
				}
			}
		}
		// Every other position, such as a third argument to give or any argument after get, yields
		// an empty list.
		return completions;
	}
}
