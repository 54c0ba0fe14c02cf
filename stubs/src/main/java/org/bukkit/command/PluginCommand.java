// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
	private final Plugin owningPlugin;
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, Plugin owner) {
		super(name);
		this.owningPlugin = owner;
	}

	/** A false answer from the executor sends the usage lines, with <command> replaced by the label. */
	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		if (!owningPlugin.isEnabled())
			throw new IllegalStateException("Cannot execute command '" + commandLabel + "': " + owningPlugin.getName() + " is disabled");
		if (executor == null)
			return false;
		boolean success = executor.onCommand(sender, this, commandLabel, args);
		if (!success && usageMessage.length() > 0)
			for (String line : usageMessage.replace("<command>", commandLabel).split("\n"))
				sender.sendMessage(line);
		return success;
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> completions = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
		return completions == null ? super.tabComplete(sender, alias, args) : completions;
	}

	public Plugin getPlugin() {
		return owningPlugin;
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public TabCompleter getTabCompleter() {
		return completer;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}
}
