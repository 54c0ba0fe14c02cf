// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

/**
 * The shared server. Each revision's CraftServer extends it, so the package of the server's class
 * names the revision; this class itself, in org.bukkit.craftbukkit, names none.
 */
public class StandInServer implements Server {
	private final File pluginsFolder;
	private final StandInPluginManager pluginManager = new StandInPluginManager(this);
	private final StandInServicesManager servicesManager = new StandInServicesManager();
	private final StandInScheduler scheduler = new StandInScheduler();
	private final StandInConsole console = new StandInConsole();
	private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
	private final List<Entity> entities = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
	private final List<Recipe> recipes = new ArrayList<>();
	private int nextEntityId = 1;

	public StandInServer(File root) {
		this.pluginsFolder = new File(root, "plugins");
		Bukkit.setServer(this);
	}

	/** Starts the server of a revision such as v1_16_R3. */
	public static StandInServer start(String revision, File root) throws ReflectiveOperationException {
		return (StandInServer) Class.forName("org.bukkit.craftbukkit." + revision + ".CraftServer").getConstructor(File.class).newInstance(root);
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public String getName() {
		return "StandIn";
	}

	@Override
	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	@Override
	public StandInPluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public StandInServicesManager getServicesManager() {
		return servicesManager;
	}

	@Override
	public StandInScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public StandInConsole getConsole() {
		return console;
	}

	/** The world of that name, made on first use. */
	public StandInWorld world(String name) {
		return worlds.computeIfAbsent(name, n -> new StandInWorld(this, n));
	}

	@Override
	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** A player joins the world at 0 64 0. */
	public StandInPlayer join(String name, String worldName) {
		StandInPlayer player = new StandInPlayer(nextEntityId(), name, new Location(world(worldName), 0, 64, 0));
		players.put(name, player);
		addEntity(player);
		return player;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	/** The online player whose name is exactly, or else starts with, the given one, ignoring case. */
	@Override
	public Player getPlayer(String name) {
		for (StandInPlayer player : players.values())
			if (player.getName().equalsIgnoreCase(name))
				return player;
		for (StandInPlayer player : players.values())
			if (player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)))
				return player;
		return null;
	}

	int nextEntityId() {
		return nextEntityId++;
	}

	void addEntity(Entity entity) {
		entities.add(entity);
	}

	List<Entity> allEntities() {
		return entities;
	}

	void registerCommand(PluginCommand command) {
		commands.put(command.getName().toLowerCase(Locale.ROOT), command);
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase(Locale.ROOT));
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
		PluginCommand command = getPluginCommand(parts[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		return true;
	}

	/** What the client is offered for a partly typed command line: the command's completions for its last argument. */
	public List<String> tabComplete(CommandSender sender, String partialLine) {
		String[] parts = (partialLine.startsWith("/") ? partialLine.substring(1) : partialLine).split(" ", -1);
		PluginCommand command = getPluginCommand(parts[0]);
		if (command == null || parts.length < 2)
			return new ArrayList<>();
		return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
	}

	/** Advances the scheduler, which runs the tasks that fall due. */
	public void tick(int ticks) {
		scheduler.tick(ticks);
	}

	/** A key already in use is refused, as the server does. */
	@Override
	public boolean addRecipe(Recipe recipe) {
		if (recipe instanceof ShapedRecipe && getRecipe(((ShapedRecipe) recipe).getKey()) != null)
			throw new IllegalStateException("Duplicate recipe ignored with ID " + ((ShapedRecipe) recipe).getKey());
		return recipes.add(recipe);
	}

	@Override
	public boolean removeRecipe(NamespacedKey key) {
		return recipes.remove(getRecipe(key));
	}

	@Override
	public Recipe getRecipe(NamespacedKey key) {
		for (Recipe recipe : recipes)
			if (recipe instanceof ShapedRecipe && ((ShapedRecipe) recipe).getKey().equals(key))
				return recipe;
		return null;
	}

	@Override
	public List<Recipe> getRecipesFor(ItemStack result) {
		List<Recipe> found = new ArrayList<>();
		for (Recipe recipe : recipes)
			if (recipe.getResult().getType() == result.getType())
				found.add(recipe);
		return found;
	}

	@Override
	public Iterator<Recipe> recipeIterator() {
		return recipes.iterator();
	}

	/**
	 * A crafting table: the 3x3 grid (slots 0-8, row by row) is matched against the shaped
	 * recipes, the match's result is shown, and PrepareItemCraftEvent goes to the listeners.
	 */
	public StandInCraftingInventory craft(ItemStack[] matrix) {
		Recipe match = null;
		for (Recipe recipe : recipes)
			if (recipe instanceof ShapedRecipe && matches((ShapedRecipe) recipe, matrix))
				match = recipe;
		StandInCraftingInventory inventory = new StandInCraftingInventory(matrix, match);
		pluginManager.callEvent(new PrepareItemCraftEvent(inventory, inventory.view(), false));
		return inventory;
	}

	/** The recipe's filled cells and the grid's filled slots, each cut to its bounding box, must line up. */
	private static boolean matches(ShapedRecipe recipe, ItemStack[] matrix) {
		Map<Character, ItemStack> ingredients = recipe.getIngredientMap();
		Material[][] shape = new Material[3][3];
		String[] rows = recipe.getShape();
		for (int r = 0; r < rows.length && r < 3; r++)
			for (int c = 0; c < rows[r].length() && c < 3; c++) {
				ItemStack ingredient = ingredients.get(rows[r].charAt(c));
				shape[r][c] = ingredient == null ? null : ingredient.getType();
			}
		Material[][] grid = new Material[3][3];
		for (int i = 0; i < 9 && i < matrix.length; i++)
			grid[i / 3][i % 3] = matrix[i] == null || matrix[i].getType() == Material.AIR ? null : matrix[i].getType();
		int[] a = bounds(shape);
		int[] b = bounds(grid);
		if (a == null || b == null || a[2] - a[0] != b[2] - b[0] || a[3] - a[1] != b[3] - b[1])
			return false;
		for (int r = 0; r <= a[2] - a[0]; r++)
			for (int c = 0; c <= a[3] - a[1]; c++)
				if (shape[a[0] + r][a[1] + c] != grid[b[0] + r][b[1] + c])
					return false;
		return true;
	}

	private static int[] bounds(Material[][] cells) {
		int[] box = null;
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				if (cells[r][c] != null)
					box = box == null ? new int[] { r, c, r, c }
							: new int[] { Math.min(box[0], r), Math.min(box[1], c), Math.max(box[2], r), Math.max(box[3], c) };
		return box;
	}
}
