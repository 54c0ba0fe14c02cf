// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in only: hands a plug-in its server, description and data folder, and switches it on and off. */
public final class StandInPluginLoader {
	private StandInPluginLoader() {
	}

	public static void init(JavaPlugin plugin, Server server, PluginDescriptionFile description, File dataFolder) {
		plugin.init(server, description, dataFolder);
	}

	public static void setEnabled(JavaPlugin plugin, boolean enabled) {
		plugin.setEnabled(enabled);
	}
}
