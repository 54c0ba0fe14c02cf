// Stand-in for Residence's API (com.bekvon.bukkit.residence), for tests and the console host; not Residence's code.
package com.bekvon.bukkit.residence;

import com.bekvon.bukkit.residence.protection.ResidenceManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Residence plug-in. Each new instance becomes the one {@link #getInstance()} returns, with an
 * empty residence manager.
 */
public class Residence extends JavaPlugin {
	private static Residence instance;

	private final ResidenceManager residenceManager = new ResidenceManager();

	public Residence() {
		instance = this;
	}

	public static Residence getInstance() {
		return instance;
	}

	public ResidenceManager getResidenceManager() {
		return residenceManager;
	}
}
