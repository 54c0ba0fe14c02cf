/*
 * Sets up the plugin on enable: it builds the config and message managers, picks a transporter
 * implementation that matches the server's internal revision, and then registers the command, the
 * tab completer, the listeners and the optional Lands integration. The components are kept in
 * static fields and read through instance getters, so commands and listeners built with this
 * plugin share the same objects. The order matters: both managers must exist before the revision
 * check, because the failure branch reads a message. Commands and listeners are registered only
 * when a supported revision was found.
 */
package com.obmelin.mobtransporter;

import com.obmelin.mobtransporter.commands.ATransporter;
import com.obmelin.mobtransporter.commands.ATransporterTab;
import com.obmelin.mobtransporter.events.OnCapture;
import com.obmelin.mobtransporter.events.OnCrafting;
import com.obmelin.mobtransporter.events.OnUsage;
import com.obmelin.mobtransporter.events.PreventMobExplosion;
import com.obmelin.mobtransporter.managers.ConfigManager;
import com.obmelin.mobtransporter.managers.MessageManager;
import com.obmelin.mobtransporter.modules.TransporterUtility;
import com.obmelin.mobtransporter.modules.v1_13_R1.TransporterUtil_1_13;
import com.obmelin.mobtransporter.modules.v1_13_R2.TransporterUtil_1_13_1;
import com.obmelin.mobtransporter.modules.v1_14_R1.TransporterUtil_1_14;
import com.obmelin.mobtransporter.modules.v1_15_R1.TransporterUtil_1_15;
import com.obmelin.mobtransporter.modules.v1_16_R1.TransporterUtil_1_16_1;
import com.obmelin.mobtransporter.modules.v1_16_R2.TransporterUtil_1_16_2;
import com.obmelin.mobtransporter.modules.v1_16_R3.TransporterUtil_1_16_4;
import com.obmelin.mobtransporter.utils.Utils;
import com.obmelin.mobtransporter.utils.transporter.v1_8_R3.TransporterUtil_1_8;

import me.angeschossen.lands.api.integration.LandsIntegration;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	private static Utils utils;
	private static TransporterUtility transporterUtility;
	private static ConfigManager configManager;
	private static MessageManager msgManager;
	private static LandsIntegration landsAddon;
	private static String version;
	
	@Override
	public void onEnable() {
		// A false result means the plugin has already disabled itself, so nothing else is
		// registered.
		if (setUpManagers()) {
			registerCommands();
			registerEvents();
			setUpIntegrations();
		}
	}
	
	@Override
	public void onDisable() {
		// configManager is assigned before the revision check, so it is set here even when setup
		// failed and the plugin disabled itself.
		configManager.saveConfig();
	}
	
	private void registerEvents() {
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new OnCapture(this), this);
		pm.registerEvents(new OnUsage(this), this);
		pm.registerEvents(new OnCrafting(this), this);
		pm.registerEvents(new PreventMobExplosion(), this);
	}
	
	private void registerCommands() {
		getCommand("atransporter").setExecutor(new ATransporter(this));
		registerAutoComplete();
	}
	
	private boolean setUpManagers() {
		configManager = new ConfigManager(this);
		msgManager = new MessageManager(this);
		// Utils is created only once a transporter implementation exists.
		if (setupTransporterUtility()) {
			utils = new Utils();
			return true;
		}
		return false;
	}
	
	private boolean setupTransporterUtility() {
		// CraftBukkit's server class lives in a package such as org.bukkit.craftbukkit.v1_16_R3.
		// Keeping the text from the last dot gives ".v1_16_R3", and stripping dots and 'v' leaves
		// "1_16_R3".
		version = getServer().getClass().getPackage().getName();
		version = version.substring(version.lastIndexOf('.'));
		version = version.replace(".", "").replace("v", "");
		// Each supported revision string maps to exactly one implementation. The stripped string
		// stays in version, and OnCapture later compares it with "1_8_R3" to choose its effect
		// API.
		if (version.equalsIgnoreCase("1_16_R3")) {
			transporterUtility = new TransporterUtil_1_16_4(this);
			return true;
		} else if (version.equalsIgnoreCase("1_16_R2")) {
			transporterUtility = new TransporterUtil_1_16_2(this);
			return true;
		} else if (version.equalsIgnoreCase("1_16_R1")) {
			transporterUtility = new TransporterUtil_1_16_1(this);
			return true;
		} else if (version.equalsIgnoreCase("1_15_R1")) {
			transporterUtility = new TransporterUtil_1_15(this);
			return true;
		} else if (version.equalsIgnoreCase("1_14_R1")) {
			transporterUtility = new TransporterUtil_1_14(this);
			return true;
		} else if (version.equalsIgnoreCase("1_13_R2")) {
			transporterUtility = new TransporterUtil_1_13_1(this);
			return true;
		} else if (version.equalsIgnoreCase("1_13_R1")) {
			transporterUtility = new TransporterUtil_1_13(this);
			return true;
		} else if (version.equalsIgnoreCase("1_8_R3")) {
			transporterUtility = new TransporterUtil_1_8(this);
			return true;
		} else {
			// An unrecognised revision logs a message and disables the plugin, and the false
			// result stops onEnable from registering anything.
			getLogger().info(getMsgManager().getMessage("Server.incompatible", false));
			getServer().getPluginManager().disablePlugin(this);
			return false;
		}
	}
	
	private void registerAutoComplete() {
		getCommand("atransporter").setTabCompleter(new ATransporterTab(this));
	}
	
	/**
	 * landsAddon is only created when a plugin named Lands is loaded and enabled. Otherwise it
	 * stays null, and getLandsAddon returns null.
	 */
	public void setUpIntegrations() {
		Plugin lands = getServer().getPluginManager().getPlugin("Lands");
		if (lands != null && lands.isEnabled()) {
			landsAddon = new LandsIntegration(this);
		}
	}
	
	public ConfigManager getConfigManager() {
		return configManager;
	}
	
	public Utils getUtils() {
      return utils;
	}
	
	public TransporterUtility getTransporterUtil() {
	  return transporterUtility;
	}
	
	public MessageManager getMsgManager() {
		return msgManager;
	}
	
	public LandsIntegration getLandsAddon() {
	  return landsAddon;
	}
	
	/**
	 * Returns the stripped revision string, such as "1_8_R3", which stays null until
	 * setupTransporterUtility has run.
	 */
	public String getRunnigVersion() {
	  return version;
	}
}
