/*
 * Checks what enabling the plugin sets up, and what it leaves out on a server it does not support.
 * On v1_16_R3 the default config.yml and messages.yml reach disk, and the recipe, the command
 * executor, the tab completer and four listeners are registered. A server built with no revision
 * gets the incompatible message in the MobTransporter log, and the plugin is disabled with none of
 * those registered. Disabling writes the config held in memory to disk.
 */
package com.obmelin.mobtransporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmelin.mobtransporter.commands.ATransporter;
import com.obmelin.mobtransporter.commands.ATransporterTab;
import com.obmelin.mobtransporter.events.OnCapture;
import com.obmelin.mobtransporter.events.OnCrafting;
import com.obmelin.mobtransporter.events.OnUsage;
import com.obmelin.mobtransporter.events.PreventMobExplosion;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnableTest {
	@TempDir
	Path dir;

	@Test
	void enablesOnSupportedRevisionWithEveryDefault() throws Exception {
		TestServer t = new TestServer("v1_16_R3", dir.toFile());
		assertTrue(t.plugin.isEnabled());

		// Read from disk, not from getConfig, so the defaults must have been saved during enable.
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(t.plugin.getDataFolder(), "config.yml"));
		assertEquals("ss ", config.getString("recipe.top"));
		assertEquals(40, config.getInt("transporter.max-usages"));
		assertEquals("ENTITY_ILLUSIONER_CAST_SPELL", config.getString("transporter.released.sound"));
		assertEquals(100, config.getInt("economy.cost-per-use"));
		assertEquals(Arrays.asList("s:STRING", "e:ENDER_PEARL"), config.getStringList("materials"));
		assertEquals(Arrays.asList("myworld", "myworld_nether", "myworld_the_end"), config.getStringList("worlds.blacklist"));
		assertTrue(config.options().header().startsWith("Settings for MobTransporter - v1.0"));

		YamlConfiguration messages = YamlConfiguration.loadConfiguration(new File(t.plugin.getDataFolder(), "messages.yml"));
		assertEquals("&7[&5Mob&bTransporter&7] ", messages.getString("Prefix"));
		assertEquals("Your server version is not supported by the plugin.", messages.getString("Server.incompatible"));
		assertEquals("Strider", messages.getString("Mob-name.STRIDER"));

		assertNotNull(Bukkit.getRecipe(new NamespacedKey(t.plugin, "mobtransporter")));
		// The key's namespace is the plugin's name in lowercase.
		assertEquals("mobtransporter:mobtransporter", new NamespacedKey(t.plugin, "mobtransporter").toString());
		PluginCommand command = t.plugin.getCommand("atransporter");
		assertTrue(command.getExecutor() instanceof ATransporter);
		assertTrue(command.getTabCompleter() instanceof ATransporterTab);
		List<Class<?>> listeners = new ArrayList<>();
		for (Listener listener : t.server.getPluginManager().getListeners(t.plugin))
			listeners.add(listener.getClass());
		// A list compare, so the registration order counts too: capture, usage, crafting,
		// explosion.
		assertEquals(Arrays.asList(OnCapture.class, OnUsage.class, OnCrafting.class, PreventMobExplosion.class), listeners);
	}

	@Test
	void unsupportedRevisionLogsAndDisablesItself() throws Exception {
		List<String> logged = new ArrayList<>();
		// Collects the raw message of every record the logger receives.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Attached before the server loads the plugin so the startup refusal is caught, and
		// removed in finally so later tests run without it.
		Logger.getLogger("MobTransporter").addHandler(handler);
		try {
			// The server here is built with no revision.
			TestServer t = new TestServer(new StandInServer(dir.toFile()));
			assertTrue(logged.contains("Your server version is not supported by the plugin."));
			assertFalse(t.plugin.isEnabled());
			assertTrue(t.server.getPluginManager().getListeners(t.plugin).isEmpty());
			// The command stays declared but has no executor or completer.
			assertNull(t.plugin.getCommand("atransporter").getExecutor());
			assertNull(t.plugin.getCommand("atransporter").getTabCompleter());
			assertNull(Bukkit.getRecipe(new NamespacedKey(t.plugin, "mobtransporter")));
		} finally {
			Logger.getLogger("MobTransporter").removeHandler(handler);
		}
	}

	@Test
	void disablingSavesTheConfig() throws Exception {
		TestServer t = new TestServer("v1_16_R3", dir.toFile());
		// Changed only in memory, with no saveConfig, so the file can show 9 only if disabling
		// saves it.
		t.plugin.getConfig().set("transporter.max-usages", 9);
		t.server.getPluginManager().disablePlugin(t.plugin);
		assertEquals(9, YamlConfiguration.loadConfiguration(new File(t.plugin.getDataFolder(), "config.yml")).getInt("transporter.max-usages"));
	}
}
