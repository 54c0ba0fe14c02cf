/*
 * Supplies the plugin's chat text from messages.yml in the plugin data folder. The constructor
 * creates that file if it is absent and saves every built-in default whose key the file lacks, so
 * values already in the file are kept. Every lookup then rereads the file through getRawMessage,
 * so edits apply to the next message. getMessage and getSpecialMessage build on that raw text:
 * they add the prefix where asked, fill placeholders, and turn & color codes into chat colors.
 * getMessage takes its placeholder values from the plugin's configuration manager, while
 * getSpecialMessage takes them from its caller.
 */
package com.obmelin.mobtransporter.managers;

import com.obmelin.mobtransporter.Main;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageManager {

	/**
	 * Owning plugin, used for the data folder, for the version in the file header and, in
	 * getMessage, for the configuration manager whose values fill placeholders.
	 */
	public Main plugin;
	/**
	 * Holds the configuration last loaded from messages.yml. createFile sets it, and each
	 * getRawMessage call replaces it with a fresh read, so it never acts as a cache.
	 */
	private FileConfiguration config = null;

	public MessageManager(Main plugin) {
		this.plugin = plugin;
		// Runs during construction so that messages.yml exists with its default keys before any
		// lookup reads it.
		createFile();
	}

	private void createFile() {
		File file = new File(plugin.getDataFolder() + File.separator + "messages.yml");

		try {
			// Creates an empty file only when none exists. An existing file is left untouched and
			// loaded on the next line, so customized messages survive.
			file.createNewFile();
			config = YamlConfiguration.loadConfiguration(file);
			config.options().header("Messages for MobTransporter - v" + plugin.getDescription().getVersion());

			// Stored raw. getMessage prepends it when asked, and getSpecialMessage prepends it
			// only for the capture success path.
			config.addDefault("Prefix", "&7[&5Mob&bTransporter&7] ");

			config.addDefault("Commands.reload", "&7Plugin configuration and messages were reloaded.");
			config.addDefault("Commands.usage", "&7Correct usage:");
			config.addDefault("Commands.added", "&7The mob transporter was added to your inventory.");
			config.addDefault("Commands.added-others", "&7The mob transporter was added to their inventory.");
			config.addDefault("Commands.received", "&7A mob transporter was added to your inventory.");
			config.addDefault("Commands.user-only", "&7Only in-game players can use this option.");
			config.addDefault("Commands.not-enough-space", "&7You do not have enough space in your inventory.");
			config.addDefault("Commands.not-enough-space-others", "&7They do not have enough space in their inventory.");
			config.addDefault("Commands.invalid-number", "&7The argument must be a valid number.");
			config.addDefault("Commands.player-not-found", "&7Player not found.");
			config.addDefault("Commands.no-permissions", "&7You do not have permission to use this command.");
			
			config.addDefault("Transporter.item.name", "&a&lMob Transporter");
			// The %mob%, %usages% and %maxUsages% placeholders are filled only by
			// getSpecialMessage.
			config.addDefault("Transporter.item.mob", "&7Mob: &b%mob%");
			config.addDefault("Transporter.item.usages", "&7Usages: &e%usages%/%maxUsages%");
			config.addDefault("Transporter.usage.released", "&7You have released the mob.");
			config.addDefault("Transporter.usage.no-perms", "&7You do not have permission to place mobs.");
			config.addDefault("Transporter.usage.no-mob", "&7Your captured mob was not found. A use was added to your mob transporter.");
			config.addDefault("Transporter.usage.stacked", "&7You can only use one mob transporter at a time.");
			config.addDefault("Transporter.charge.success", "&7You have charged the mob transporter.");
			// The %quantity%, %item%, %cost% and %xp% placeholders are filled only by getMessage,
			// from the configuration manager.
			config.addDefault("Transporter.charge.no-items", "&7You need x%quantity% of %item% in your inventory in order to charge the mob transporter.");
			config.addDefault("Transporter.charge.limit", "&7The mob transporter is already fully charged.");
			config.addDefault("Transporter.capture.success", "&7You have captured a &e%mob%&7.");
			config.addDefault("Transporter.capture.specific-mob", "&7You do not have permission to capture this mob.");
			config.addDefault("Transporter.capture.no-perms", "&7You do not have permissions to capture mobs.");
			config.addDefault("Transporter.capture.contains-mob", "&7This mob transporter already contains a mob.");
			config.addDefault("Transporter.capture.no-usages", "&7The mob transporter does not have any usages left.");
			config.addDefault("Transporter.capture.no-xp", "&7You need at least &e%xp% &7of xp in order to use the mob transporter.");
			config.addDefault("Transporter.capture.xp-charge", "&e%xp% &7xp were deducted for using the the mob transporter.");
			config.addDefault("Transporter.capture.no-money", "&7You need &a$%cost% &7in order to use the mob transporter.");
			config.addDefault("Transporter.capture.money-charge", "&7You have been charged &a$%cost% &7for using the mob transporter.");
			config.addDefault("Transporter.capture.no-nametag", "&7This type of mob must have a nametag in order to be captured.");
			config.addDefault("Transporter.general.prohibited-world", "&7You cannot use a mob transporter in this world.");
			config.addDefault("Transporter.general.protected-zone", "&7You cannot use a mob transporter in this protected zone.");
			config.addDefault("Transporter.general.mounted-mob", "&7You cannot capture mobs that are being mounted.");
			config.addDefault("Transporter.general.citizens-npc", "&7You cannot capture a NPC.");
			
			config.addDefault("Server.incompatible", "Your server version is not supported by the plugin.");
			
			// getSpecialMessage looks these keys up as "Mob-name." plus the mob string it
			// receives; for example, PIG_ZOMBIE resolves to Zombie Pigman.
			config.addDefault("Mob-name.BAT", "Bat");
			config.addDefault("Mob-name.BEE", "Bee");
			config.addDefault("Mob-name.BLAZE", "Blaze");
			config.addDefault("Mob-name.CAT", "Cat");
			config.addDefault("Mob-name.CAVE_SPIDER", "Cave Spider");
			config.addDefault("Mob-name.CHICKEN", "Chicken");
			config.addDefault("Mob-name.COD", "Cod");
			config.addDefault("Mob-name.COW", "Cow");
			config.addDefault("Mob-name.CREEPER", "Creeper");
			config.addDefault("Mob-name.DOLPHIN", "Dolphin");
			config.addDefault("Mob-name.DONKEY", "Donkey");
			config.addDefault("Mob-name.DROWNED", "Drowned");
			config.addDefault("Mob-name.ELDER_GUARDIAN", "Elder Guardian");
			config.addDefault("Mob-name.ENDER_DRAGON", "Ender Dragon");
			config.addDefault("Mob-name.ENDERMAN", "Enderman");
			config.addDefault("Mob-name.ENDERMITE", "Endermite");
			config.addDefault("Mob-name.EVOKER", "Evoker");
			config.addDefault("Mob-name.FOX", "Fox");
			config.addDefault("Mob-name.GHAST", "Ghast");
			config.addDefault("Mob-name.GIANT", "Giant");
			config.addDefault("Mob-name.GUARDIAN", "Guardian");
			config.addDefault("Mob-name.HORSE", "Horse");
			config.addDefault("Mob-name.HUSK", "Husk");
			config.addDefault("Mob-name.ILLUSIONER", "Illusioner");
			config.addDefault("Mob-name.IRON_GOLEM", "Iron Golem");
			config.addDefault("Mob-name.LLAMA", "Llama");
			config.addDefault("Mob-name.MAGMA_CUBE", "Magma Cube");
			config.addDefault("Mob-name.MULE", "Mule");
			config.addDefault("Mob-name.MUSHROOM_COW", "Mushroom Cow");
			config.addDefault("Mob-name.NONE", "None");
			config.addDefault("Mob-name.OCELOT", "Ocelot");
			config.addDefault("Mob-name.PANDA", "Panda");
			config.addDefault("Mob-name.PARROT", "Parrot");
			config.addDefault("Mob-name.PHANTOM", "Phantom");
			config.addDefault("Mob-name.PIG", "Pig");
			config.addDefault("Mob-name.PIG_ZOMBIE", "Zombie Pigman");
			config.addDefault("Mob-name.ZOMBIFIED_PIGLIN", "Zombified Piglin");
			config.addDefault("Mob-name.PILLAGER", "Pillager");
			config.addDefault("Mob-name.POLAR_BEAR", "Polar Bear");
			config.addDefault("Mob-name.PUFFERFISH", "Puffer Fish");
			config.addDefault("Mob-name.RABBIT", "Rabbit");
			config.addDefault("Mob-name.RAVAGER", "Ravager");
			config.addDefault("Mob-name.SALMON", "Salmon");
			config.addDefault("Mob-name.SHEEP", "Sheep");
			config.addDefault("Mob-name.SHULKER", "Shulker");
			config.addDefault("Mob-name.SILVERFISH", "Silverfish");
			config.addDefault("Mob-name.SKELETON", "Skeleton");
			config.addDefault("Mob-name.SKELETON_HORSE", "Skeleton Horse");
			config.addDefault("Mob-name.SLIME", "Slime");
			config.addDefault("Mob-name.SNOWMAN", "Snow Golem");
			config.addDefault("Mob-name.SPIDER", "Spider");
			config.addDefault("Mob-name.SQUID", "Squid");
			config.addDefault("Mob-name.STRAY", "Stray");
			config.addDefault("Mob-name.TRADER_LLAMA", "Trader Llama");
			config.addDefault("Mob-name.TROPICAL_FISH", "Tropical Fish");
			config.addDefault("Mob-name.TURTLE", "Turtle");
			config.addDefault("Mob-name.UNKNOWN", "Unknown");
			config.addDefault("Mob-name.VEX", "Vex");
			config.addDefault("Mob-name.VILLAGER", "Villager");
			config.addDefault("Mob-name.VINDICATOR", "Vindicator");
			config.addDefault("Mob-name.WANDERING_TRADER", "Wandering Trader");
			config.addDefault("Mob-name.WITCH", "Witch");
			config.addDefault("Mob-name.WITHER", "Wither");
			config.addDefault("Mob-name.WITHER_SKELETON", "Wither Skeleton");
			config.addDefault("Mob-name.WOLF", "Wolf");
			config.addDefault("Mob-name.ZOMBIE", "Zombie");
			config.addDefault("Mob-name.ZOMBIE_HORSE", "Zombie Horse");
			config.addDefault("Mob-name.ZOMBIE_VILLAGER", "Zombie Villager");
			config.addDefault("Mob-name.PIGLIN", "Piglin");
			config.addDefault("Mob-name.PIGLIN_BRUTE", "Piglin Brute");
			config.addDefault("Mob-name.HOGLIN", "Hoglin");
			config.addDefault("Mob-name.ZOGLIN", "Zoglin");
			config.addDefault("Mob-name.STRIDER", "Strider");
			
			// With copyDefaults on, the save writes each default whose key the file lacks and
			// keeps values already present, so keys added to this list also reach older files.
			config.options().copyDefaults(true);
			config.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the raw text for path, optionally prefixes it, replaces each config-driven
	 * placeholder, then converts & codes into chat color codes.
	 */
	public String getMessage(String path, boolean prefix) {
		String fMessage = getRawMessage(path);

		// The prefix is joined before placeholder replacement, so any placeholder placed inside a
		// customized prefix is filled as well.
		if(prefix)
			fMessage = getRawMessage("Prefix") + fMessage;

		// String.replace swaps every occurrence. If getItemAmount returns 4, "x%quantity%" in the
		// charge no-items message becomes "x4".
		if(fMessage.contains("%quantity%"))
			fMessage = fMessage.replace("%quantity%", plugin.getConfigManager().getItemAmount() + "");
		if(fMessage.contains("%item%"))
			fMessage = fMessage.replace("%item%", plugin.getConfigManager().getChargeItem());
		if(fMessage.contains("%cost%"))
			fMessage = fMessage.replace("%cost%", plugin.getConfigManager().getMoneyRequired() + "");
		if(fMessage.contains("%xp%"))
			fMessage = fMessage.replace("%xp%", plugin.getConfigManager().getXPRequired() + "");

		// Turns each & followed by a color or format code into the chat color character, so "&7"
		// becomes gray text.
		return ChatColor.translateAlternateColorCodes('&', fMessage);
	}

	/**
	 * Like getMessage, but it fills the mob and usage placeholders from its arguments instead of
	 * from configuration values.
	 */
	public String getSpecialMessage(String path, String mob, String usages, String maxUsages) {
		String fMessage = getRawMessage(path);

		// Only the capture success message gets the prefix here, with the path compared ignoring
		// case.
		if(path.equalsIgnoreCase("Transporter.capture.success"))
			fMessage = getRawMessage("Prefix") + fMessage;
		// The mob argument is used as a key under Mob-name, so "COW" yields "Cow". The usages and
		// maxUsages arguments are inserted as given, so "&e%usages%/%maxUsages%" with "3" and "5"
		// becomes "&e3/5".
		if(fMessage.contains("%mob%"))
			fMessage = fMessage.replace("%mob%", getRawMessage("Mob-name." + mob));
		if(fMessage.contains("%usages%"))
			fMessage = fMessage.replace("%usages%", usages);
		if(fMessage.contains("%maxUsages%"))
			fMessage = fMessage.replace("%maxUsages%", maxUsages);


		return ChatColor.translateAlternateColorCodes('&', fMessage);
	}

	/**
	 * Returns the text at path with & codes untranslated and no placeholders filled; the two
	 * public formatters call it for the message, the prefix and mob names.
	 */
	public String getRawMessage(String path) {
		File file = new File(plugin.getDataFolder() + File.separator + "messages.yml");
		// A fresh load carries none of the defaults registered in createFile, so the result comes
		// only from what the file holds at the time of the call.
		config = YamlConfiguration.loadConfiguration(file);

		return config.getString(path);
	}

}
