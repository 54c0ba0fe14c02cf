/*
 * Crafts through the server's crafting grid and checks the result that the transporter recipe
 * gives. TestServer.grid turns a nine-character string of three rows into slots, with the s and e
 * cells taking the two materials given. reloadWith edits config.yml on disk and runs the reload
 * command from the console, so the recipe is rebuilt before the next craft.
 */
package com.obmelin.mobtransporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CraftingTest {
	/**
	 * Its first row, ss followed by a space, is the default recipe.top.
	 */
	private static final String DEFAULT_GRID = "ss se   s";
	@TempDir
	Path dir;
	TestServer t;

	@BeforeEach
	void start() throws Exception {
		t = new TestServer("v1_16_R3", dir.toFile());
	}

	private ItemStack craft(String rows, Material s, Material e) {
		return t.server.craft(TestServer.grid(rows, s, e)).getResult();
	}

	private void reloadWith(String path, Object value, Object... more) throws Exception {
		File file = new File(t.plugin.getDataFolder(), "config.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		config.set(path, value);
		// Extra settings come as path, value pairs, so more must have an even length.
		for (int i = 0; i < more.length; i += 2)
			config.set((String) more[i], more[i + 1]);
		config.save(file);
		t.server.dispatchCommand(t.server.getConsoleSender(), "atransporter reload");
	}

	private String uuid(ItemStack item) {
		// The UUID string is read from the item's NBT tag through its NMS copy.
		return CraftItemStack.asNMSCopy(item).getTag().getString("UUID");
	}

	@Test
	void craftingTablePreviewsAFreshTransporter() {
		ItemStack result = craft(DEFAULT_GRID, Material.STRING, Material.ENDER_PEARL);
		assertEquals(40, t.usages(result));
		ItemStack stored = Bukkit.getRecipe(new NamespacedKey(t.plugin, "mobtransporter")).getResult();
		// Each preview gets its own UUID, so it differs from the one in the stored recipe result;
		// 36 is the length of a UUID's standard text form.
		assertNotEquals(uuid(stored), uuid(result));
		assertEquals(36, uuid(result).length());
	}

	@Test
	void aStackedSlotOrAnotherGridMakesNothing() {
		ItemStack[] grid = TestServer.grid(DEFAULT_GRID, Material.STRING, Material.ENDER_PEARL);
		// Two items in one slot are enough to void the result.
		grid[0].setAmount(2);
		assertNull(t.server.craft(grid).getResult());
		assertNull(craft("sss      ", Material.STRING, Material.ENDER_PEARL));
		// The right shape with the wrong second material crafts nothing either.
		assertNull(craft(DEFAULT_GRID, Material.STRING, Material.DIAMOND));
	}

	@Test
	void disabledRecipeIsGoneAndOtherResultsAreLeftAlone() throws Exception {
		reloadWith("recipe.enabled", false);
		assertNull(craft(DEFAULT_GRID, Material.STRING, Material.ENDER_PEARL));

		ItemStack transporter = t.plugin.getTransporterUtil().getTransporter(3);
		// A recipe from elsewhere whose result is a transporter, crafted from a stack of two
		// diamonds, passes its result through unchanged.
		ShapedRecipe other = new ShapedRecipe(transporter).shape("d").setIngredient('d', Material.DIAMOND);
		t.server.addRecipe(other);
		ItemStack[] grid = new ItemStack[9];
		grid[4] = new ItemStack(Material.DIAMOND, 2);
		assertEquals(transporter, t.server.craft(grid).getResult());
	}

	@Test
	void changedRecipeCraftsAfterReload() throws Exception {
		// The top row and the materials change at once, and only the new pair laid out in the new
		// shape crafts.
		reloadWith("recipe.top", "sss", "materials", Arrays.asList("s:STICK", "e:DIAMOND"));
		assertEquals(40, t.usages(craft("sssse   s", Material.STICK, Material.DIAMOND)));
		assertNull(craft(DEFAULT_GRID, Material.STRING, Material.ENDER_PEARL));
		assertNull(craft(DEFAULT_GRID, Material.STICK, Material.DIAMOND));
	}
}
