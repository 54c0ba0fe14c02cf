// Stand-in for the Lands API (me.angeschossen.lands.api), for tests and the console host; not Lands' code.
package me.angeschossen.lands.api.integration;

import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.land.StandInLand;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/** Another plug-in's handle on Lands. Lands come from {@link StandInLand#create}. */
public class LandsIntegration {
	private final Plugin plugin;

	public LandsIntegration(Plugin plugin) {
		if (plugin == null) {
			throw new NullPointerException("Plugin parameter can't be null");
		}
		this.plugin = plugin;
	}

	/** The land that has claimed the chunk holding this location, or null (wilderness). */
	public Land getLand(Location location) {
		return StandInLand.at(location);
	}
}
