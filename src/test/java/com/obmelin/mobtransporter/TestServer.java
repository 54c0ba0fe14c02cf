/*
 * Starts a server at a revision, or takes a given one, then loads the plug-in through the plugin
 * manager from the test class loader and enables it. Tests then join players, run commands, spawn
 * entities and fire interaction events into that plug-in through it, all in the world named
 * "world", which is fetched once at construction.
 */
package com.obmelin.mobtransporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * The stand-in server at a revision with the plug-in loaded from its plugin.yml and enabled, as
 * a server does, and the player actions the tests need.
 */
final class TestServer {
	final StandInServer server;
	final Main plugin;
	final StandInWorld world;

	TestServer(String revision, File root) throws Exception {
		this(StandInServer.start(revision, root));
	}

	TestServer(StandInServer server) throws Exception {
		this.server = server;
		this.world = server.world("world");
		// Loading must come before enabling, since enablePlugin takes the instance that load
		// returns; the cast throws if the loaded main class is not Main.
		this.plugin = (Main) server.getPluginManager().load(TestServer.class.getClassLoader());
		server.getPluginManager().enablePlugin(plugin);
	}

	StandInPlayer join(String name) {
		return server.join(name, "world");
	}

	/** Runs a command line as the sender and returns what the sender was told by it. */
	List<String> command(StandInPlayer sender, String line) {
		// Only messages added after this count are returned; the sublist is copied because it is a
		// view over the live message list, which later clears would change.
		int before = sender.getMessages().size();
		server.dispatchCommand(sender, line);
		return new ArrayList<>(sender.getMessages().subList(before, sender.getMessages().size()));
	}

	/** A player holding a fresh transporter got through /atransporter get. */
	StandInPlayer playerWithTransporter(String name, int usages) {
		StandInPlayer player = join(name);
		// Op is held only for the get command, and the messages it produced are cleared, so a test
		// starts from a plain player with an empty message list.
		player.setOp(true);
		server.dispatchCommand(player, "atransporter get " + usages);
		player.setOp(false);
		player.getMessages().clear();
		return player;
	}

	Entity spawn(EntityType type, double x, double y, double z) {
		return world.spawnEntity(new org.bukkit.Location(world, x, y, z), type);
	}

	ItemStack hand(StandInPlayer player) {
		return player.getInventory().getItemInMainHand();
	}

	void rightClick(StandInPlayer player, Entity entity) {
		server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, entity, EquipmentSlot.HAND));
	}

	void interact(StandInPlayer player, Action action, int x, int y, int z) {
		// For RIGHT_CLICK_AIR no block is passed and x, y, z are ignored; every event uses face UP
		// and the item currently in the main hand.
		server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, hand(player),
				action == Action.RIGHT_CLICK_AIR ? null : world.getBlockAt(x, y, z), BlockFace.UP, EquipmentSlot.HAND));
	}

	int usages(ItemStack item) {
		return plugin.getTransporterUtil().getUsages(item);
	}

	static ItemStack[] grid(String rows, Material s, Material e) {
		ItemStack[] grid = new ItemStack[9];
		// Only the first nine characters matter: 's' puts one s item in the slot, 'e' one e item,
		// and anything else leaves it empty, so "s.s.e.s.s" fills slots 0, 2, 6 and 8 with s and
		// slot 4 with e; a shorter string throws.
		for (int i = 0; i < 9; i++)
			grid[i] = rows.charAt(i) == 's' ? new ItemStack(s) : rows.charAt(i) == 'e' ? new ItemStack(e) : null;
		return grid;
	}
}
