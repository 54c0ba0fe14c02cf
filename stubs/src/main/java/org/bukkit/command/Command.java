// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
	private final String name;
	protected String usageMessage;

	protected Command(String name) {
		this.name = name;
		this.usageMessage = "/" + name;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	/** Without a completer of its own a command offers the online players whose names start with the last argument. */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> names = new ArrayList<>();
		String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
		for (Player player : Bukkit.getServer().getOnlinePlayers())
			if (player.getName().toLowerCase().startsWith(last))
				names.add(player.getName());
		return names;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usageMessage;
	}

	public Command setUsage(String usage) {
		this.usageMessage = usage == null ? "" : usage;
		return this;
	}
}
