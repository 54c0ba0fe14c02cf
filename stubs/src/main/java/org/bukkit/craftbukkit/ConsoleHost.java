// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.StandInEconomy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The start: runs the stand-in server at a revision with a plug-in jar, reading one line at a
 * time from standard input (see README) and advancing 20 ticks after each; it prints what players
 * and the console are told and what the worlds play.
 * Usage: ConsoleHost <plugin jar> [revision, default v1_16_R3] [server folder, default server]
 */
public final class ConsoleHost {
	private final StandInServer server;
	private final Map<Object, Integer> shown = new HashMap<>();
	private StandInEconomy economy;

	private ConsoleHost(StandInServer server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = StandInServer.start(args.length > 1 ? args[1] : "v1_16_R3", new File(args.length > 2 ? args[2] : "server"));
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, ConsoleHost.class.getClassLoader());
		JavaPlugin plugin = server.getPluginManager().load(loader);
		System.out.println("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion() + " on " + server.getClass().getName());
		server.getPluginManager().enablePlugin(plugin);
		ConsoleHost host = new ConsoleHost(server);
		host.world("world");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			if (!line.trim().isEmpty()) {
				try {
					host.run(line.trim().split(" +"), line.trim());
				} catch (RuntimeException e) {
					System.out.println("! " + e);
				}
				server.tick(20);
				host.print();
			}
		}
		server.getPluginManager().disablePlugin(plugin);
		System.out.println("Disabled " + plugin.getName());
	}

	private StandInWorld world(String name) {
		return server.world(name);
	}

	private void run(String[] w, String line) {
		StandInPlayer p = w.length > 1 ? (StandInPlayer) server.getPlayer(w[0]) : null;
		if (w[0].equals("join")) {
			p = server.join(w[1], w.length > 2 ? w[2] : "world");
			System.out.println(p.getName() + " joined " + p.getWorld().getName());
		} else if (w[0].equals("op")) {
			((StandInPlayer) server.getPlayer(w[1])).setOp(true);
		} else if (w[0].equals("spawn")) {
			Entity entity = world("world").spawnEntity(new Location(world("world"), num(w[2]), num(w[3]), num(w[4])), EntityType.valueOf(w[1]));
			if (w.length > 5)
				entity.setCustomName(String.join(" ", Arrays.copyOfRange(w, 5, w.length)));
			System.out.println("Spawned " + entity);
		} else if (w[0].equals("entities")) {
			for (Entity entity : server.allEntities())
				if (!entity.isDead())
					System.out.println("  " + entity);
		} else if (p == null) {
			server.dispatchCommand(server.getConsoleSender(), line);
		} else if (w[1].startsWith("/")) {
			server.dispatchCommand(p, line.substring(line.indexOf('/')));
		} else if (w[1].equals("tab")) {
			System.out.println("  " + server.tabComplete(p, line.substring(line.indexOf('/'))));
		} else if (w[1].equals("perm")) {
			p.setPermission(w[2], Boolean.parseBoolean(w[3]));
		} else if (w[1].equals("give")) {
			p.getInventory().addItem(new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
		} else if (w[1].equals("hold")) {
			p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
		} else if (w[1].equals("sneak")) {
			p.setSneaking(w[2].equals("on"));
		} else if (w[1].equals("xp")) {
			p.setLevel(Integer.parseInt(w[2]));
			p.setExp(0);
		} else if (w[1].equals("money")) {
			if (economy == null) {
				economy = new StandInEconomy();
				server.getServicesManager().register(Economy.class, economy, server.getPluginManager().install(new StandInPlugin(), "Vault"), ServicePriority.Normal);
			}
			economy.depositPlayer(p, num(w[2]));
			System.out.println("  " + p.getName() + " has " + economy.getBalance(p));
		} else if (w[1].equals("inv")) {
			System.out.println("  held slot " + p.getInventory().getHeldItemSlot() + ", level " + p.getLevel() + " + " + p.getExp());
			for (int slot = 0; slot < p.getInventory().getSize(); slot++)
				if (p.getInventory().getItem(slot) != null)
					System.out.println("  " + slot + ": " + p.getInventory().getItem(slot));
		} else if (w[1].equals("rightclick") && w[2].equals("air")) {
			click(p, Action.RIGHT_CLICK_AIR, null);
		} else if (w[1].equals("rightclick") && w[2].equals("block")) {
			click(p, Action.RIGHT_CLICK_BLOCK, w);
		} else if (w[1].equals("rightclick")) {
			for (Entity entity : server.allEntities())
				if (entity.getEntityId() == Integer.parseInt(w[2]))
					server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, entity, EquipmentSlot.HAND));
		} else if (w[1].equals("leftclick")) {
			click(p, Action.LEFT_CLICK_BLOCK, w);
		} else if (w[1].equals("craft")) {
			ItemStack[] grid = new ItemStack[9];
			for (int i = 0; i < 9; i++)
				if (!w[2 + i].equals("-"))
					grid[i] = new ItemStack(Material.valueOf(w[2 + i].split(":")[0]), w[2 + i].contains(":") ? Integer.parseInt(w[2 + i].split(":")[1]) : 1);
			System.out.println("  result: " + server.craft(grid).getResult());
		} else {
			server.dispatchCommand(server.getConsoleSender(), line);
		}
	}

	private void click(StandInPlayer p, Action action, String[] w) {
		org.bukkit.block.Block block = w == null ? null : world(p.getWorld().getName()).getBlockAt(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
		server.getPluginManager().callEvent(new PlayerInteractEvent(p, action, p.getInventory().getItemInMainHand(), block, BlockFace.UP, EquipmentSlot.HAND));
	}

	private static double num(String text) {
		return Double.parseDouble(text);
	}

	/** Prints what each player, the console and each world got since the last time. */
	private void print() {
		for (Object source : server.getOnlinePlayers())
			print(((StandInPlayer) source).getName(), ((StandInPlayer) source).getMessages(), source);
		print("CONSOLE", server.getConsole().getMessages(), server.getConsole());
		for (World world : server.getWorlds())
			print(world.getName(), ((StandInWorld) world).getPlayed(), world);
	}

	private void print(String who, List<String> lines, Object source) {
		int from = shown.getOrDefault(source, 0);
		for (int i = from; i < lines.size(); i++)
			System.out.println("[" + who + "] " + lines.get(i));
		shown.put(source, lines.size());
	}
}
