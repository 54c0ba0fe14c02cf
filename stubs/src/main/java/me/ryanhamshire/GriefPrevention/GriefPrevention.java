// Stand-in for GriefPrevention's API (me.ryanhamshire.GriefPrevention), for tests and the console host; not GriefPrevention's code.
package me.ryanhamshire.GriefPrevention;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The GriefPrevention plug-in. Each new instance becomes {@link #instance} with an empty
 * {@link #dataStore}, so installing a fresh one starts with no claims.
 */
public class GriefPrevention extends JavaPlugin {
	public static GriefPrevention instance;

	public DataStore dataStore;

	public GriefPrevention() {
		instance = this;
		dataStore = new DataStore() {
		};
	}

	@Override
	public void onEnable() {
		instance = this;
	}
}
