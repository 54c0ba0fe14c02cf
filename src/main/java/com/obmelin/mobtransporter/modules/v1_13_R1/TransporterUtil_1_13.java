/*
 * Implements the transporter item for the 1_13_R1 server: a configured item whose NBT tag holds a
 * marker flag, usage counters and a random UUID and, while loaded, the captured mob's type, UUID
 * and hidden location. setMob freezes, hides and teleports a living mob below the world and writes
 * its data onto the item; getMob reads the stored location back, loads that chunk and finds the
 * mob by UUID; placeMob restores it at a target spot or, if it is gone, empties the item and adds
 * a usage back. Every tag edit goes through an NMS copy and returns a new Bukkit stack, so callers
 * must keep the returned item. hasPermissionInProtectedZone asks the installed land and island
 * plugins in a fixed order whether the player may act at a location, and the recipe is registered
 * at construction and again by updateRecipe.
 */
package com.obmelin.mobtransporter.modules.v1_13_R1;

import com.obmelin.mobtransporter.Main;
import com.obmelin.mobtransporter.modules.TransporterUtility;
import com.obmelin.mobtransporter.utils.TownyMobTransporter;
import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.containers.Flags;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.ResidencePermissions;
import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import com.iridium.iridiumskyblock.api.IridiumSkyblockAPI;
import com.iridium.iridiumskyblock.database.User;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;
import com.songoda.skyblock.api.SkyBlockAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.angeschossen.lands.api.land.Land;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.minecraft.server.v1_13_R1.NBTTagCompound;
import net.minecraft.server.v1_13_R1.NBTTagInt;
import net.minecraft.server.v1_13_R1.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_13_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import world.bentobox.bentobox.BentoBox;
import world.bentobox.bentobox.api.addons.Addon;
import world.bentobox.bentobox.database.objects.Island;
import world.bentobox.bentobox.managers.AddonsManager;
import world.bentobox.bentobox.managers.IslandsManager;

/*  T R A N S P O R T E R   S E T T I N G S  */

public class TransporterUtil_1_13 extends TransporterUtility{

	/**
	 * Source of the config and message managers, and the owner of the recipe key and of the
	 * delayed effect task in placeMob.
	 */
	private Main plugin;

	//Transporter recipe Namespace key
	private NamespacedKey recipeKey;

	/**
	 * recipeKey is assigned before addTransporterRecipe runs, because the recipe is built with
	 * that key.
	 */
	public TransporterUtil_1_13(Main p) {
		plugin = p;
		recipeKey = new NamespacedKey(plugin, "mobtransporter");
		if (plugin.getConfigManager().isRecipeEnabled()) {
			addTransporterRecipe();
		}
	}

	//Creates a Mob-Transporter ItemStack
	@Override
	public ItemStack getTransporter(int maxUsages) {
		// Material.valueOf throws IllegalArgumentException when the configured name is not a
		// Material constant, so a bad config entry fails here.
		ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
		ItemMeta meta = transporter.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
		// The lore always gets exactly two lines, mob first and usages second; updateTransporter
		// overwrites lore slots 0 and 1 and depends on this layout.
		ArrayList<String> lore = new ArrayList<>();
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE","",""));
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUsages), Integer.toString(maxUsages)));
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// The tags are added last, after the meta is set, because setUpNBTTags returns a new stack
		// that carries both the meta and the tags.
		transporter = setUpNBTTags(transporter, maxUsages);

		return transporter;
	}

	//Updates the transporter's ItemStack
	@Override
	public void updateTransporter(ItemStack transporter, Player player) {
		// An item made under an older material setting is switched to the current one before the
		// lore is rebuilt.
		if (!transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()))) {
			transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));
		}
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int usages = itemComp.getInt("usages");
		ItemMeta meta = transporter.getItemMeta();
		List<String> lore = meta.getLore();
		// Slot 0 shows the stored mob type, or "NONE" for an empty transporter.
		lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", itemComp.getString("mob"),"",""));
		if (plugin.getConfigManager().needsItemToCharge()) {
			// With charging enabled, slot 1 shows current over maximum, e.g. usages 3 and
			// maxUsages 10 give the "Transporter.item.usages" message filled with 3 and 10;
			// otherwise the line is blanked.
			lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(usages), Integer.toString((itemComp.getInt("maxUsages")))));
		}else {
			lore.set(1, "");
		}
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// The held slot is emptied and the main hand is then set, so the passed stack replaces
		// whatever the player holds in that slot.
		player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));
		player.getInventory().setItemInMainHand(transporter);
	}

	//Checks if the ItemStack is a correcly set up transporter.
	@Override
	public boolean isMobTransporter(ItemStack transporter) {
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		if (nmsTransporter.hasTag()) {
			NBTTagCompound itemComp = nmsTransporter.getTag();
			// Only the integer 1 counts; a stack with no tag, or with the key absent, gives false.
			int isMobTransporter = itemComp.getInt("isMobTransporter");
			if (isMobTransporter == 1) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	//Sets up the necessary NBT Tags used to make the transporter work
	@Override
	public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages) {
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		// An existing tag is kept and only these five keys are overwritten, so calling this on a
		// used transporter resets it to full usages and empty.
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("maxUsages", new NBTTagInt(maxUsages));
		itemComp.set("mob", new NBTTagString("NONE"));
		itemComp.set("isMobTransporter", new NBTTagInt(1));
		itemComp.set("usages", new NBTTagInt(maxUsages));
		// A fresh random UUID on every call means two transporters made with the same maxUsages
		// still carry different tags.
		itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);
		transporter = CraftItemStack.asBukkitCopy(nmsTransporter);

		return transporter;
	}

	//sets an entity into the transporter
	@Override
	public ItemStack setMob(ItemStack transporter, Entity entity) {
		//making the entity invulnerable, silent, no gravity and invisible
		entity.setInvulnerable(true);
		// The cast further down requires a LivingEntity; any other entity type throws
		// ClassCastException after these flags are already set.
		entity.setSilent(true);
		entity.setGravity(false);
		// Only downward motion is cleared; upward or level velocity is left as it is.
		if (entity.getVelocity().getY() < 0) {
			entity.setVelocity(entity.getVelocity().setY(0));
		}
		// Runs before the teleport, so the mob already has NoAI set when it is moved below the
		// world.
		freezeEntity(entity);
		((LivingEntity) entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
		//teleporting entity in the y-axis
		Location loc = entity.getLocation();
		// Subtracting the current Y plus 60 always lands at Y = -60 whatever the starting height,
		// e.g. from Y 70 it moves 70 + 60 = 130 down to -60.
		entity.teleport(entity.getLocation().subtract(0, loc.getY() + 60, 0));
		// Re-read after the teleport so that "loc" stores the hidden position, which getMob later
		// uses to find the chunk that holds the mob.
		loc = entity.getLocation();
		//giving the transporter a unsave enchantment
		transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		// The enchantment is added to the Bukkit stack before the NMS copy, so it is carried into
		// the returned stack; getTransporter's HIDE_ENCHANTS flag keeps it out of the tooltip.
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("mob", new NBTTagString(entity.getType().name()));
		itemComp.set("mobID", new NBTTagString(entity.getUniqueId().toString()));
		// Stored as "x y z world" separated by single spaces, e.g. "12.5 -60.0 -3.5 world"; getMob
		// splits on spaces and takes the world name from index 3.
		itemComp.set("loc", new NBTTagString(loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getWorld().getName()));
		// Adds a UUID only to items made without setUpNBTTags; an existing one is kept.
		if (!itemComp.hasKey("UUID")) {
			itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		}
		nmsTransporter.setTag(itemComp);
		transporter = CraftItemStack.asBukkitCopy(nmsTransporter);
		return transporter;
	}

	//Checks if the transporter currently contains a mob
	@Override
	public boolean containsMob(ItemStack transporter) {
		// A stack with no tag is treated as empty, since only a stored name other than NONE counts
		// as holding a mob.
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// Empty transporters store the literal "NONE", whatever the Mob-name.NONE message shows.
		if (itemComp.getString("mob").equalsIgnoreCase("NONE")) {
			return false;
		}
		else {
			return true;
		}
	}

	//places out the mob from the transporter and returns the new ItemStack
	@Override
	public ItemStack placeMob(ItemStack transporter, Location loc, Player player) {
		// The enchantment added by setMob is removed before the NMS copy, so neither result path
		// carries it.
		transporter.removeEnchantment(Enchantment.DURABILITY);
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// getMob searches the chunk at the stored location; null means no living entity there has
		// the stored UUID.
		Entity entity = getMob(transporter);
		if (entity == null) {
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));
			// Adds one usage back, capped at maxUsages by addUsage, and returns a new stack, so
			// the tag is read again from that stack; the itemComp read above would lose the added
			// usage.
			transporter = addUsage(transporter, 1);
			nmsTransporter = CraftItemStack.asNMSCopy(transporter);
			itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
			itemComp.set("mob", new NBTTagString("NONE"));
			nmsTransporter.setTag(itemComp);
			transporter = CraftItemStack.asBukkitCopy(nmsTransporter);
			return transporter;
		}else {
			((LivingEntity) entity).removePotionEffect(PotionEffectType.INVISIBILITY);
			entity.setInvulnerable(false);
			entity.setSilent(false);
			entity.setGravity(true);
			entity.teleport(loc);
			unfreezeEntity(entity);
			itemComp.set("mob", new NBTTagString("NONE"));
			if (!itemComp.hasKey("UUID")) {
				itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
			}

			nmsTransporter.setTag(itemComp);
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
			// The particles and sound play 10 ticks after release, at the target location and with
			// the type, volume and pitch taken from the "released" config entries.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				@Override
				public void run() {
					// Spawns 100 particles spread by 0.5 blocks on each axis around the release
					// point.
					player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
					player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")), plugin.getConfigManager().getSoundEffectVolume("released"), plugin.getConfigManager().getSoundEffectPitch("released"));
				}
			}, 10);
			// Built from nmsTransporter, whose tag now holds "mob" as NONE, so the stack returned
			// is empty again.
			transporter = CraftItemStack.asBukkitCopy(nmsTransporter);
			return transporter;
		}
	}

	//Gets the entity inside of the transporter
	@Override
	public Entity getMob(ItemStack transporter) {
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// Needs the "loc" tag written by setMob; its four space-separated parts are x, y, z and
		// the world name.
		String[] sLoc = itemComp.getString("loc").split(" ");
		Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]), Double.parseDouble(sLoc[2]));
		return getEntityByUniqueId(itemComp.getString("mobID"), loc);
	}

	/**
	 * Returns the last living entity in the chunk at loc whose UUID string equals uniqueId, or
	 * null when none matches.
	 */
	@Override
	public Entity getEntityByUniqueId(String uniqueId, Location loc) {
		Entity fEntity = null;
		Boolean unload = false;
		// The chunk is loaded only for the search. It is unloaded afterwards only if this method
		// loaded it and found no mob, so a chunk the server already had loaded stays loaded and a
		// found mob stays in the world for placeMob to move.
		if (!loc.getChunk().isLoaded()) {
			loc.getChunk().load();
			unload = true;
		}
		for (Entity entity : loc.getChunk().getEntities()) {
			if (entity instanceof LivingEntity && entity.getUniqueId().toString().equals(uniqueId)) {
				fEntity = entity;
			}
		}
		if (unload && fEntity == null) {
			loc.getChunk().unload();
		}
		return fEntity;
	}

	//Subtracts the transporter's usages
	@Override
	public ItemStack removeUsage(ItemStack transporter, int removeUsages) {
		// Works from getUsages on the same stack, e.g. 5 usages minus 2 stores 3, and keeps every
		// other key of the tag.
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("usages", new NBTTagInt(getUsages(transporter) - removeUsages));
		nmsTransporter.setTag(itemComp);
		transporter = CraftItemStack.asBukkitCopy(nmsTransporter);
		return transporter;
	}

	//Adds to a transporter's usages
	@Override
	public ItemStack addUsage(ItemStack transporter, int addUsages) {
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// Caps the total at maxUsages, e.g. max 10 with 8 usages plus 5 stores 10, while 4 plus 5
		// stores 9.
		int max = getMaxUsages(transporter);
		int usages = getUsages(transporter);
		if (usages + addUsages > max) {
			itemComp.set("usages", new NBTTagInt(max));
		}else {
			itemComp.set("usages", new NBTTagInt(usages + addUsages));
		}
		nmsTransporter.setTag(itemComp);
		transporter = CraftItemStack.asBukkitCopy(nmsTransporter);
		return transporter;
	}

	//returns the usages from the transporter
	@Override
	public int getUsages(ItemStack transporter) {
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// A stack without the key reads as 0.
		return itemComp.getInt("usages");
	}

	//returns the max usages from the transporter
	@Override
	public int getMaxUsages(ItemStack transporter) {
		net.minecraft.server.v1_13_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// A stack without the key reads as 0.
		return itemComp.getInt("maxUsages");
	}

	/**
	 * Passes a fresh compound to the handle's c, sets NoAI to 1 in it, then passes it to f; setMob
	 * calls this when it hides the mob.
	 */
	@Override
	public void freezeEntity(Entity en) {
		net.minecraft.server.v1_13_R1.Entity nmsEn = ((CraftEntity)en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
		nmsEn.c(compound);
		compound.setByte("NoAI", (byte) 1);
		nmsEn.f(compound);
	}

	/**
	 * The same three steps as freezeEntity with NoAI set to 0; placeMob calls it after the
	 * teleport.
	 */
	@Override
	public void unfreezeEntity(Entity en) {
		net.minecraft.server.v1_13_R1.Entity nmsEn = ((CraftEntity)en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
		nmsEn.c(compound);
		compound.setByte("NoAI", (byte) 0);
		nmsEn.f(compound);
	}

	/**
	 * World names are matched against the blacklist ignoring case; an empty blacklist allows every
	 * world.
	 */
	@Override
	public boolean isTransporterAllowed(String pWorld) {
		for (String world : plugin.getConfigManager().getBlacklist()) {
			if (pWorld.equalsIgnoreCase(world)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Ops pass at once; after that the first plugin that holds a zone at loc decides, and with no
	 * deciding plugin the answer is true. FabledSkyBlock and Towny decide whenever they are
	 * enabled, so the checks after them run only when those plugins are absent or disabled.
	 */
	@Override
	public boolean hasPermissionInProtectedZone(Player player, Location loc) {
		if (player.isOp()) {
			return true;
		}
		//lands plugin
		if (plugin.getLandsAddon() != null) {
			// Inside a land, only players in its trusted set pass.
			if (plugin.getLandsAddon().getLand(loc) != null) {
				Land land = plugin.getLandsAddon().getLand(loc);
				if (land.getTrustedPlayers().contains(player.getUniqueId())) {
					return true;
				}else {
					return false;
				}
			}
		}


		Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");

		if (bentoBox != null) {

			if (bentoBox.isEnabled()) {

				BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);
				AddonsManager aManager = bBox.getAddonsManager();
				Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);

				if (bSkyBlock != null) {
					IslandsManager manager = bSkyBlock.getIslands();

					Island optional = manager.getIslandAt(loc).orElse(null);
					if (optional != null) {
						Island island = manager.getIslandAt(loc).get();
						// The island owner or any player in the members map passes; anyone else is
						// refused.
						if (player.getUniqueId().equals(island.getOwner()) ) {
							return true;
						}
						else if (island.getMembers().containsKey(player.getUniqueId())) {
							return true;
						}else {
							return false;
						}
					}
				}
			}
		}

		Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");

		if (superiorSkyblock != null) {

			if (superiorSkyblock.isEnabled()) {

				com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);

				if (island != null) {

					// Membership is read from getIslandMembers(true); a player not found there is
					// refused.
					for (SuperiorPlayer superiorPlayer : island.getIslandMembers(true)) {
						if (superiorPlayer.getUniqueId().equals(player.getUniqueId())) {
							return true;
						}
					}
					return false;
				}
			}
		}

		Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
		if (iridiumSkyblock != null) {
			if (iridiumSkyblock.isEnabled()) {
				com.iridium.iridiumskyblock.database.Island optional = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).orElse(null);
				if(optional != null) {
					com.iridium.iridiumskyblock.database.Island island = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).get();
					// The owner passes first, then each member is compared by UUID.
					if (island.getOwner().getUuid().equals(player.getUniqueId())) {
						return true;
					}else {
						for (User user : island.getMembers()) {
							if (user.getUuid().equals(player.getUniqueId())) {
								return true;
							}
						}
						return false;
					}
				}
			}
		}
		Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
		if (fabledSkyblock != null) {
			if (fabledSkyblock.isEnabled()) {
				com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
				com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);
				// Outside any island the answer is true; on an island the player must have an
				// island of their own and it must equal the island at loc.
				if (locIsland != null) {
					if (playerIsland != null) {
						if (playerIsland.equals(locIsland)) {
							return true;
						}else {
							return false;
						}
					}else {
						return false;
					}
				}else {
					return true;
				}

			}
		}

		// Runs the same Lands check as the one near the top.
		if (plugin.getLandsAddon() != null) {
			if (plugin.getLandsAddon().getLand(loc) != null) {
				Land land = plugin.getLandsAddon().getLand(loc);
				if (land.getTrustedPlayers().contains(player.getUniqueId())) {
					return true;
				}else {
					return false;
				}
			}
		}

		//towny
		Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
		if (towny != null) {
			if (towny.isEnabled()) {
				// Towny's answer is returned as it is, so no check after it runs while Towny is
				// enabled.
				return TownyMobTransporter.hasPermission(loc, player);
			}
		}


		//GRIEFPREVENTION
		Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
		if (griefPrevention != null) {
			if (griefPrevention.isEnabled()) {
				Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
				if(claim != null){

					// allowContainers returns null when access is allowed and a message when it is
					// not, so any non-null value refuses.
					String permission = claim.allowContainers(player);
					if(permission != null)
					{
						return false;
					}else {
						return true;
					}

				}
			}
		}
		//Residence plugin
		Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
		if (resPlug != null) {
			if (resPlug.isEnabled()) {
				ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);

				if (res != null) {
					// The owner name is compared with the player's name ignoring case.
					if (res.getOwner().equalsIgnoreCase(player.getName())) {
						return true;
					}
					ResidencePermissions perms = res.getPermissions();
					// A non-owner needs all seven flags: the four player flags for the player and
					// the three area flags on the residence itself.
					if(perms.playerHas(player, Flags.animalkilling, true) && perms.playerHas(player, Flags.mobkilling, true) && perms.playerHas(player, Flags.leash, true)
							&& perms.playerHas(player, Flags.use, true)
							&& perms.has(Flags.animals, true) && perms.has(Flags.nanimals, true) && perms.has(Flags.sanimals, true)
							){
						return true;
					}

					return false;
				}
			}
		}

		//WORLDGUARD PLUGIN
		Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
		Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");

		// Requires both plugins to be present; neither isEnabled state is checked here.
		if (wGPlugin != null && wEPlugin != null) 
		{
			RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
			LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
			RegionQuery query = container.createQuery();
			com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);

			// Every branch returns, so only the first region in the query's result is ever
			// examined.
			for (ProtectedRegion reg : query.getApplicableRegions(location)) 
			{
				// A listed owner passes; members, non-owners and regions without members or owners
				// fall through to the flag test.
				if (reg.hasMembersOrOwners()) {
					if (reg.getOwners().getUniqueIds().contains(player.getUniqueId()))
					{
						return true;
					}else {
						return checkFlags(location, localPlayer, query);
					}
				}else {
					return checkFlags(location, localPlayer, query);
				}
			}
		}


		return true;
	}

	/**
	 * Passes only if the player's state test succeeds for all three flags, MOB_SPAWNING, INTERACT
	 * and USE, at the location.
	 */
	private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query) {
		if (query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE)){
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Returns false when Citizens is missing or disabled; otherwise true only when the entity is
	 * registered as a Citizens NPC.
	 */
	@Override
	public boolean isNPCByCitizens(Entity entity) {
		Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
		if (citPlug != null) {
			if (citPlug.isEnabled()) {
				NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
				if (npc != null) {
					return true;
				}else {
					return false;
				}
			}
		}
		return false;
	}
	
	
	//Adds the recipe for the MobTransporter
	private void addTransporterRecipe() {
		// The result is a transporter with the configured maximum usages.
		ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
		ShapedRecipe tRecipe = new ShapedRecipe(recipeKey, transporter);
		// The three configured rows give the shape; each character used in them must get an
		// ingredient from the loop below.
		tRecipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(), plugin.getConfigManager().getRecipeBottom());
		List<String> materials = plugin.getConfigManager().getMaterials();
		for (String material : materials) {
			String[] split = material.split(":");
			// Each entry has the form "key:MATERIAL", e.g. "D:DIAMOND" maps the character 'D' to
			// DIAMOND; only the first character before the colon is used.
			tRecipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));
		}
		plugin.getServer().addRecipe(tRecipe);
	}

	//Updates the recipe for the MobTransporter
	@Override
	public void updateRecipe() {
		// The old recipe is removed first so the one added next reflects the current config and
		// the key is not registered twice.
		if (Bukkit.getRecipe(recipeKey) != null) {
			plugin.getServer().removeRecipe(recipeKey);
		}
		// With the recipe disabled in config, the removal above stays in effect and nothing is
		// added back.
		if (plugin.getConfigManager().isRecipeEnabled()) {
			addTransporterRecipe();
		}

	}

}
