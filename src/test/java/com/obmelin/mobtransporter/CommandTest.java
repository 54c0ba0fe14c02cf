/*
 * Runs /atransporter as a player or as the console on a fresh TestServer, then checks the items,
 * messages, config and recipe it leaves. Players come from admin, which grants the base permission
 * plus one permission for each named subcommand. Expected texts come through msg from the plugin's
 * own message manager, so most checks follow messages.yml rather than fixed strings. t.command
 * runs a command for a player and returns the messages that player was sent.
 */
package com.obmelin.mobtransporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.StandInConsole;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
	/**
	 * JUnit makes a new empty folder for each test, so every server starts from the plugin's own
	 * defaults.
	 */
	@TempDir
	Path dir;
	TestServer t;
	StandInConsole console;

	@BeforeEach
	void start() throws Exception {
		t = new TestServer("v1_16_R3", dir.toFile());
		console = t.server.getConsole();
	}

	private String msg(String key) {
		return t.plugin.getMsgManager().getMessage(key, true);
	}

	private StandInPlayer admin(String name, String... subcommands) {
		StandInPlayer player = t.join(name);
		// The base permission alone is not enough: refusalsEachSendTheirMessage shows a player
		// holding only it being refused give.
		player.setPermission("mobtransporter.admincommand", true);
		for (String subcommand : subcommands)
			player.setPermission("mobtransporter.admincommand." + subcommand, true);
		return player;
	}

	private static void fill(StandInPlayer player) {
		// Slots 0 to 35 are a player's storage and hotbar slots, so filling them with stone leaves
		// no room for a transporter.
		for (int slot = 0; slot < 36; slot++)
			player.getInventory().setItem(slot, new ItemStack(Material.STONE));
	}

	@Test
	void getGivesATransporter() {
		StandInPlayer steve = admin("Steve", "get");
		assertEquals(Collections.singletonList("§7[§5Mob§bTransporter§7] §7The mob transporter was added to your inventory."), t.command(steve, "/atransporter get"));
		// With no number the transporter gets 40 usages; get 5 lands in the next free slot, slot
		// 1, with 5 usages.
		t.command(steve, "/atransporter get 5");

		ItemStack first = steve.getInventory().getItem(0);
		assertEquals(Material.LEAD, first.getType());
		assertEquals("§a§lMob Transporter", first.getItemMeta().getDisplayName());
		assertEquals(Arrays.asList("§7Mob: §bNone", "§7Usages: §e40/40"), first.getItemMeta().getLore());
		// The marker is a custom NBT int read from the NMS copy of the item, not part of its
		// visible meta.
		assertEquals(1, CraftItemStack.asNMSCopy(first).getTag().getInt("isMobTransporter"));
		assertEquals(Arrays.asList("§7Mob: §bNone", "§7Usages: §e5/5"), steve.getInventory().getItem(1).getItemMeta().getLore());
	}

	@Test
	void giveHandsATransporterToTheTarget() {
		StandInPlayer alex = t.join("Alex");
		// Console commands are dispatched without the leading slash.
		t.server.dispatchCommand(console, "atransporter give Alex 3");
		assertEquals(Arrays.asList("§7Mob: §bNone", "§7Usages: §e3/3"), alex.getInventory().getItem(0).getItemMeta().getLore());
		assertEquals(Collections.singletonList(msg("Commands.received")), alex.getMessages());
		// The target is told it received the item, and the sender is told the item was added to
		// another player.
		assertEquals(Collections.singletonList(msg("Commands.added-others")), console.getMessages());

		StandInPlayer steve = admin("Steve", "give");
		// Giving to oneself sends only the received message, not the added-others one as well.
		assertEquals(Collections.singletonList(msg("Commands.received")), t.command(steve, "/atransporter give Steve 2"));
		assertEquals(2, t.usages(steve.getInventory().getItem(0)));
	}

	@Test
	void reloadRereadsTheConfigAndRebuildsTheRecipe() throws Exception {
		StandInPlayer steve = admin("Steve", "get", "reload");
		File file = new File(t.plugin.getDataFolder(), "config.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		config.set("transporter.max-usages", 7);
		config.set("recipe.top", "eee");
		config.set("recipe.middle", "ese");
		config.set("recipe.bottom", "eee");
		// The file is saved before the reload, so the reload has to read the file on disk rather
		// than keep the config already loaded.
		config.save(file);

		assertTrue(t.command(steve, "/atransporter reload").contains(msg("Commands.reload")));
		t.command(steve, "/atransporter get");
		assertEquals(7, t.usages(steve.getInventory().getItem(0)));
		NamespacedKey key = new NamespacedKey(t.plugin, "mobtransporter");
		// The recipe under the plugin's mobtransporter key takes the new rows.
		assertEquals(Arrays.asList("eee", "ese", "eee"), Arrays.asList(((ShapedRecipe) Bukkit.getRecipe(key)).getShape()));

		config.set("recipe.enabled", false);
		config.save(file);
		t.command(steve, "/atransporter reload");
		// With recipe.enabled false, reload removes the recipe instead of rebuilding it.
		assertNull(Bukkit.getRecipe(key));
	}

	@Test
	void tabCompletion() {
		StandInPlayer steve = t.join("Steve");
		t.join("Alex");
		t.join("Amy");
		// g matches two subcommands but not reload, while an empty prefix offers all three.
		assertEquals(Arrays.asList("get", "give"), t.server.tabComplete(steve, "/atransporter g"));
		assertEquals(Arrays.asList("get", "give", "reload"), t.server.tabComplete(steve, "/atransporter "));
		assertEquals(Arrays.asList("Alex", "Amy"), t.server.tabComplete(steve, "/atransporter give A"));
		// get takes no player name, and give completes only its second argument.
		assertEquals(Collections.emptyList(), t.server.tabComplete(steve, "/atransporter get "));
		assertEquals(Collections.emptyList(), t.server.tabComplete(steve, "/atransporter give Alex "));
	}

	@Test
	void refusalsEachSendTheirMessage() {
		StandInPlayer nobody = t.join("Nobody");
		assertEquals(msg("Commands.no-permissions"), t.command(nobody, "/atransporter get").get(0));
		StandInPlayer baseOnly = admin("Base");
		// The base permission without admincommand.give is refused for give.
		assertEquals(msg("Commands.no-permissions"), t.command(baseOnly, "/atransporter give Base 3").get(0));

		t.server.dispatchCommand(console, "atransporter get");
		// get from the console is refused as a command for players only.
		assertEquals(msg("Commands.user-only"), console.getMessages().get(0));

		StandInPlayer steve = admin("Steve", "get", "give");
		assertEquals(msg("Commands.invalid-number"), t.command(steve, "/atransporter get abc").get(0));
		assertEquals(msg("Commands.invalid-number"), t.command(steve, "/atransporter give Steve x").get(0));
		assertEquals(msg("Commands.player-not-found"), t.command(steve, "/atransporter give Zed 3").get(0));
		// The player is looked up before the usages are checked: an unknown name wins even with no
		// number, while give Steve falls through to the usage line with the name filled in.
		assertEquals(msg("Commands.player-not-found"), t.command(steve, "/atransporter give Zed").get(0));
		List<String> usage = t.command(steve, "/atransporter give");
		assertEquals("§7Correct usage: /atransporter give <player> <usages>", usage.get(0));
		assertEquals("§7Correct usage: /atransporter give Steve <usages>", t.command(steve, "/atransporter give Steve").get(0));
		// An unknown subcommand answers with the bare list of subcommands and nothing more.
		assertEquals(Collections.singletonList("/atransporter <get | give | reload>"), t.command(steve, "/atransporter fly"));

		StandInPlayer full = admin("Full", "get");
		fill(full);
		assertEquals(msg("Commands.not-enough-space"), t.command(full, "/atransporter get").get(0));
		assertEquals(msg("Commands.not-enough-space"), t.command(full, "/atransporter get 3").get(0));
		// When the target's inventory is full, the sender gets the variant of the message meant
		// for others.
		assertEquals(msg("Commands.not-enough-space-others"), t.command(steve, "/atransporter give Full 3").get(0));
	}
}
