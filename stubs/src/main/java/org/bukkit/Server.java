// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a small subset of Bukkit's Server methods, so implementations of this stub need
 * not provide the many others that Bukkit's interface requires.
 */
public interface Server {
	String getName();

	Logger getLogger();

	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	BukkitScheduler getScheduler();

	Collection<? extends Player> getOnlinePlayers();

	Player getPlayer(String name);

	List<World> getWorlds();

	World getWorld(String name);

	PluginCommand getPluginCommand(String name);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	ConsoleCommandSender getConsoleSender();

	boolean addRecipe(Recipe recipe);

	boolean removeRecipe(NamespacedKey key);

	Recipe getRecipe(NamespacedKey key);

	List<Recipe> getRecipesFor(ItemStack result);

	Iterator<Recipe> recipeIterator();
}
