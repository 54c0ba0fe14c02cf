/*
 * Builds and manages mob transporter items for the 1_14_R1 server internals and moves the captured
 * mobs in and out of hiding. Item state lives in NBT tags (isMobTransporter, usages, maxUsages,
 * mob, mobID, loc, UUID), read and written through an internal copy of the stack. Methods that
 * change tags return a converted Bukkit copy, so callers must keep the returned item. Capturing
 * freezes, hides and sinks a mob below the world and records where it went; releasing looks it up
 * again by UUID in that chunk and restores it. Placement rights come from a fixed chain of
 * protection plugins, and a crafting recipe is kept under one key.
 */
package com.obmelin.mobtransporter.modules.v1_14_R1;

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
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;
import com.songoda.skyblock.api.SkyBlockAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import me.angeschossen.lands.api.land.Land;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.minecraft.server.v1_14_R1.NBTTagCompound;
import net.minecraft.server.v1_14_R1.NBTTagInt;
import net.minecraft.server.v1_14_R1.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftItemStack;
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

public class TransporterUtil_1_14 extends TransporterUtility {

	/**
	 * Set before anything else in the constructor, because the recipe step below already reads
	 * configuration and messages through it.
	 */
	private Main plugin;
	/**
	 * One key shared by the constructor, addTransporterRecipe and updateRecipe, so the recipe can
	 * be found and replaced later.
	 */
	private NamespacedKey recipeKey;

	public TransporterUtil_1_14(Main plugin) {
		this.plugin = plugin;
		// The key must exist before addTransporterRecipe runs, since the recipe is built with it.
		recipeKey = new NamespacedKey(plugin, "mobtransporter");
		if (plugin.getConfigManager().isRecipeEnabled()) {
			addTransporterRecipe();
		}
	}

	@Override
	public ItemStack getTransporter(int maxUsages) {
		// Item and meta
		ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
		// The material name comes from configuration and goes through Material.valueOf, which
		// throws IllegalArgumentException for any name that is not an enum constant.
		ItemMeta meta = transporter.getItemMeta();
		// Basic ItemMeta
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		// Hiding enchants keeps the durability enchant that setMob adds for the glow out of the
		// tooltip.
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
		// Item lore
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE", "", ""));
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUsages),
				Integer.toString(maxUsages)));
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// The tags are applied to a converted copy, so the result must be reassigned; the display
		// name and lore set above are part of the stack that gets converted.
		transporter = setUpNBTTags(transporter, maxUsages);
		return transporter;
	}

	@Override
	public void updateTransporter(ItemStack transporter, Player player) {
		// Reset item if config mat has changed
		if (!transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()))) {
			// An item made with an older configured material is switched to the current one before
			// its lore is refreshed.
			transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));
		}
		// ItemStacks and NBT
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		// A stack without tags gets an empty compound, so the reads below yield 0 for the ints and
		// an empty string for the mob.
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int usages = itemComp.getInt("usages");
		// ItemMeta
		ItemMeta meta = transporter.getItemMeta();
		// Expects at least two lore lines, as getTransporter writes; setting index 0 or 1 on
		// shorter lore throws.
		List<String> lore = meta.getLore();
		lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", itemComp.getString("mob"), "",
				""));
		if (plugin.getConfigManager().needsItemToCharge()) {
			// With usage charging on, e.g. usages 3 and maxUsages 5, the second line shows 3 of 5
			// through the message template.
			lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "",
					Integer.toString(usages), Integer.toString(itemComp.getInt("maxUsages"))));
		} else {
			// The line is blanked instead of removed, so the two-line layout stays intact for the
			// next update.
			lore.set(1, "");
		}
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// Force player to see changes
		player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));
		player.getInventory().setItemInMainHand(transporter);
	}

	@Override
	public boolean isMobTransporter(ItemStack item) {
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
		if (nmsTransporter.hasTag()) {
			NBTTagCompound itemComp = nmsTransporter.getTag();
			// Only the marker value 1 that setUpNBTTags writes counts; a missing key reads as 0
			// and yields false.
			int isMobTransporter = itemComp.getInt("isMobTransporter");
			if (isMobTransporter == 1) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages) {
		// ItemStacks and NBT
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// Configuring NBT
		itemComp.set("maxUsages", new NBTTagInt(maxUsages));
		// The literal NONE marks an empty transporter; containsMob and placeMob use the same
		// value.
		itemComp.set("mob", new NBTTagString("NONE"));
		itemComp.set("isMobTransporter", new NBTTagInt(1));
		itemComp.set("usages", new NBTTagInt(maxUsages));
		// A random UUID gives each new transporter a tag that differs from every other
		// transporter's.
		itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);
		// Return new transporter
		return (CraftItemStack.asBukkitCopy(nmsTransporter));
	}

	@Override
	public ItemStack setMob(ItemStack transporter, Entity entity) {
		// Cargar/congelar/esconder entidad
		entity.setInvulnerable(true);
		entity.setSilent(true);
		entity.setGravity(false);
		// Only downward motion is cancelled; with gravity off this keeps the mob from sinking
		// further before it is moved.
		if (entity.getVelocity().getY() < 0) {
			entity.setVelocity(entity.getVelocity().setY(0));
		}
		freezeEntity(entity);
		((LivingEntity) entity)
				.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
		// Teleport to new location
		Location loc = entity.getLocation();
		// Subtracting Y + 60 always lands the mob at Y = -60 whatever its height, e.g. from Y 70
		// the offset is 130 and the result is -60.
		entity.teleport(entity.getLocation().subtract(0, loc.getY() + 60, 0));
		// The position is re-read after the teleport, so the stored loc is the hidden spot that
		// getMob later searches.
		loc = entity.getLocation();
		// Enchant for glow
		transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		// ItemStacks and NBT
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("mob", new NBTTagString(entity.getType().name()));
		itemComp.set("mobID", new NBTTagString(entity.getUniqueId().toString()));
		// Stored as "x y z worldName" separated by spaces; getMob splits on spaces and reads index
		// 3 as the world name.
		itemComp.set("loc", new NBTTagString(
				loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getWorld().getName()));
		// UUID conversion
		if (!itemComp.hasKey("UUID")) {
			// Transporters created before the UUID tag existed get one the first time they capture
			// a mob.
			itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		}
		nmsTransporter.setTag(itemComp);
		// Return new transporter
		return (CraftItemStack.asBukkitCopy(nmsTransporter));
	}

	@Override
	public boolean containsMob(ItemStack transporter) {
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// A transporter counts as empty when its stored mob equals the literal "NONE", ignoring
		// case.
		return !itemComp.getString("mob").equalsIgnoreCase("NONE");
	}

	@Override
	public ItemStack placeMob(ItemStack transporter, Location loc, Player player) {
		// Remove enchant to retrieve mob
		transporter.removeEnchantment(Enchantment.DURABILITY);
		// ItemStacks and NBT
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// Get mob and place it
		Entity entity = getMob(transporter);
		// If entity not found, return usage
		if (entity == null) {
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));
			// The use spent on this attempt is given back, capped at maxUsages by addUsage, and
			// the transporter is marked empty because its mob no longer exists.
			transporter = addUsage(transporter, 1);
			// addUsage returned a new stack, so the tag compound is taken again from that stack
			// and not from the earlier copy.
			nmsTransporter = CraftItemStack.asNMSCopy(transporter);
			itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
			itemComp.set("mob", new NBTTagString("NONE"));
			nmsTransporter.setTag(itemComp);
			return (CraftItemStack.asBukkitCopy(nmsTransporter));
		}
		((LivingEntity) entity).removePotionEffect(PotionEffectType.INVISIBILITY);
		entity.setInvulnerable(false);
		entity.setSilent(false);
		entity.setGravity(true);
		entity.teleport(loc);
		unfreezeEntity(entity);
		// Only the mob field is reset; mobID and loc stay in the tag but are not read again until
		// setMob overwrites them.
		itemComp.set("mob", new NBTTagString("NONE"));
		// UUID conversion
		if (!itemComp.hasKey("UUID")) {
			itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		}
		nmsTransporter.setTag(itemComp);
		player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
		// The particles and sound play 10 ticks after release at the release location; both names
		// come from configuration and must match enum constants, or valueOf throws.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			@Override
			public void run() {
				player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc,
						100, 0.5, 0.5, 0.5);
				player.getWorld().playSound(loc,
						Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")),
						plugin.getConfigManager().getSoundEffectVolume("released"),
						plugin.getConfigManager().getSoundEffectPitch("released"));
			}
		}, 10L);
		// Return new transporter
		return (CraftItemStack.asBukkitCopy(nmsTransporter));
	}

	@Override
	public Entity getMob(ItemStack transporter) {
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// Get location of previous entity
		String[] sLoc = itemComp.getString("loc").split(" ");
		// An item without a loc tag splits into one empty element, so reading index 3 throws
		// ArrayIndexOutOfBoundsException.
		Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]),
				Double.parseDouble(sLoc[2]));
		return getEntityByUniqueId(itemComp.getString("mobID"), loc);
	}

	/**
	 * Looks for entity in loc and then returns it
	 * 
	 * @param uniqueId Unique ID of the entity
	 * @param loc      Location where the entity is stored
	 * @return Entity in loc according to given Unique ID.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Entity getEntityByUniqueId(String uniqueId, Location loc) {
		Entity fEntity = null;
		Boolean unload = false;
		// An unloaded chunk is loaded just for the search and unloaded afterwards when no mob was
		// found; a found mob keeps its chunk loaded so that placeMob can move it. If several
		// entities matched, the last one wins; no match returns null.
		if (!loc.getChunk().isLoaded()) {
			loc.getChunk().load();
			unload = true;
		}
		// Only entities in the chunk at the stored location are searched, and non-living entities
		// are skipped even when their UUID matches.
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

	@Override
	public ItemStack removeUsage(ItemStack transporter, int removeUsages) {
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// No lower bound is applied: with 0 usages, removing 1 stores -1.
		itemComp.set("usages", new NBTTagInt(getUsages(transporter) - removeUsages));
		nmsTransporter.setTag(itemComp);
		return (CraftItemStack.asBukkitCopy(nmsTransporter));
	}

	@Override
	public ItemStack addUsage(ItemStack transporter, int addUsages) {
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// getMaxUsages and getUsages each convert the stack on their own; they read the same tags
		// as itemComp.
		int max = getMaxUsages(transporter);
		int usages = getUsages(transporter);
		// The total is capped at maxUsages: with max 10 and 9 usages, adding 3 gives 12, so 10 is
		// stored.
		if (usages + addUsages > max) {
			itemComp.set("usages", new NBTTagInt(max));
		} else {
			itemComp.set("usages", new NBTTagInt(usages + addUsages));
		}
		nmsTransporter.setTag(itemComp);
		return (CraftItemStack.asBukkitCopy(nmsTransporter));
	}

	@Override
	public int getUsages(ItemStack transporter) {
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// A stack without tags reports 0 usages.
		return itemComp.getInt("usages");
	}

	@Override
	public int getMaxUsages(ItemStack transporter) {
		net.minecraft.server.v1_14_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// A stack without tags reports 0 as its maximum.
		return itemComp.getInt("maxUsages");
	}

	/**
	 * Freezes an entity by disabling its AI
	 * 
	 * @param en Entity to freeze
	 */
	@Override
	public void freezeEntity(Entity en) {
		net.minecraft.server.v1_14_R1.Entity nmsEn = ((CraftEntity) en).getHandle();
		// A fresh compound is passed through the handle's two calls around the NoAI change;
		// freezeEntity and unfreezeEntity differ only in the byte written, 1 here and 0 there.
		NBTTagCompound compound = new NBTTagCompound();

		nmsEn.c(compound);

		compound.setByte("NoAI", (byte) 1);
		nmsEn.f(compound);
	}

	/**
	 * Unfreezes an entity by enabling its AI again
	 * 
	 * @param en Entity to unfreeze
	 */
	@Override
	public void unfreezeEntity(Entity en) {
		net.minecraft.server.v1_14_R1.Entity nmsEn = ((CraftEntity) en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();

		nmsEn.c(compound);

		compound.setByte("NoAI", (byte) 0);
		nmsEn.f(compound);
	}

	@Override
	public boolean isTransporterAllowed(String pWorld) {
		for (String world : plugin.getConfigManager().getBlacklist()) {
			// The match ignores case; an empty blacklist allows every world.
			if (pWorld.equalsIgnoreCase(world)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasPermissionInProtectedZone(Player player, Location loc) {
		// If is admin, return true
		if (player.isOp()) {
			// Operators pass every protection check below.
			return true;
		}
		// The checks run in a fixed order and the first plugin that has a claim at this location
		// decides; later ones are not consulted.
		if (plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null) {
			Land land = plugin.getLandsAddon().getLand(loc);
			if (land.getTrustedPlayers().contains(player.getUniqueId())) {
				return true;
			}
			return false;
		}
		Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");
		if (bentoBox != null && bentoBox.isEnabled()) {
			BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);
			AddonsManager aManager = bBox.getAddonsManager();
			// Only the BSkyblock addon is consulted; a location outside any of its islands falls
			// through to the next plugin.
			Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);
			if (bSkyBlock != null) {
				IslandsManager manager = bSkyBlock.getIslands();
				Island optional = manager.getIslandAt(loc).orElse(null);
				if (optional != null) {
					Island island = manager.getIslandAt(loc).get();
					// The island owner or anyone listed as a member may use the transporter there;
					// everyone else is refused.
					if (player.getUniqueId().equals(island.getOwner())
							|| island.getMembers().containsKey(player.getUniqueId())) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");
		if (superiorSkyblock != null && superiorSkyblock.isEnabled()) {
			com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);
			if (island != null) {
				// Anyone in the island's member list passes; an island with no matching member
				// refuses.
				for (SuperiorPlayer superiorPlayer : island.getIslandMembers(true)) {
					if (superiorPlayer.getUniqueId().equals(player.getUniqueId())) {
						return true;
					}
				}
				return false;
			}
		}
		Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
		if (iridiumSkyblock != null && iridiumSkyblock.isEnabled()) {
			com.iridium.iridiumskyblock.database.Island optional = IridiumSkyblockAPI.getInstance()
					.getIslandViaLocation(loc).orElse(null);
			if (optional != null) {
				com.iridium.iridiumskyblock.database.Island island = IridiumSkyblockAPI.getInstance()
						.getIslandViaLocation(loc).get();
				// The island owner passes first, then any listed member; otherwise the island
				// refuses.
				if (island.getOwner().getUuid().equals(player.getUniqueId())) {
					return true;
				} else {
					for (User user : island.getMembers()) {
						if (user.getUuid().equals(player.getUniqueId())) {
							return true;
						}
					}
				}
				return false;
			}
		}
		Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
		if (fabledSkyblock != null && fabledSkyblock.isEnabled()) {
			// The player passes only when the island at the location is their own island; a player
			// without an island is refused.
			com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
			com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);
			if (locIsland != null) {
				if (playerIsland != null) {
					if (playerIsland.equals(locIsland)) {
						return true;
					}
				}
				return false;
			} else {
				// With this plugin enabled, a location outside any of its islands is allowed at
				// once, so none of the checks after it run.
				return true;
			}
		}
		if (plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null) {
			Land land = plugin.getLandsAddon().getLand(loc);
			if (land.getTrustedPlayers().contains(player.getUniqueId())) {
				return true;
			}
			return false;
		}
		Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
		if (towny != null && towny.isEnabled()) {
			// The result of the Towny check is returned as is, so the plugins after it are not
			// consulted while Towny is enabled.
			return TownyMobTransporter.hasPermission(loc, player);
		}
		Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
		if (griefPrevention != null && griefPrevention.isEnabled()) {
			// GriefPrevention's allowContainers returns null when access is granted and a denial
			// message otherwise.
			Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
			if (claim != null) {
				if (claim.allowContainers(player) == null) {
					return true;
				}
				return false;
			}
		}
		Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
		if (resPlug != null && resPlug.isEnabled()) {
			ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
			if (res != null) {
				// The owner name is compared ignoring case.
				if (res.getOwner().equalsIgnoreCase(player.getName())) {
					return true;
				}
				ResidencePermissions perms = res.getPermissions();
				// Anyone else needs all four player flags and all three area flags, with true
				// passed as the default value for each check.
				if (perms.playerHas(player, Flags.animalkilling, true)
						&& perms.playerHas(player, Flags.mobkilling, true)
						&& perms.playerHas(player, Flags.leash, true) && perms.playerHas(player, Flags.use, true)
						&& perms.has(Flags.animals, true) && perms.has(Flags.nanimals, true)
						&& perms.has(Flags.sanimals, true)) {
					return true;
				}
				return false;
			}
		}
		Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
		Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
		// Both plugins must be installed; their enabled state is not checked.
		if (wGPlugin != null && wEPlugin != null) {
			RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
			LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
			RegionQuery query = container.createQuery();
			com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);
			// The loop returns on its first region, so only one applicable region is examined;
			// with no regions at the location, control reaches the final allow.
			for (ProtectedRegion reg : query.getApplicableRegions(location)) {
				if (reg.hasMembersOrOwners()) {
					if (reg.getOwners().getUniqueIds().contains(player.getUniqueId())) {
						return true;
					} else {
						// Members who are not owners, like outsiders, are judged by the flags.
						return checkFlags(location, localPlayer, query);
					}
				} else {
					return checkFlags(location, localPlayer, query);
				}
			}
		}
		return true;
	}

	private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query) {
		// All three flags must evaluate as allowed for this player at the location; any denial
		// refuses.
		if (query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING)
				&& query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT)
				&& query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isNPCByCitizens(Entity entity) {
		Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
		if (citPlug != null && citPlug.isEnabled()) {
			// An entity counts as an NPC only when Citizens is enabled and its registry has an
			// entry for that entity.
			NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
			if (npc != null) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Adds a crafting recipe for Mob Transporter
	 */
	private void addTransporterRecipe() {
		// The recipe's result is a full transporter with the configured maximum usages, built once
		// when the recipe is registered.
		ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
		ShapedRecipe tRecipe = new ShapedRecipe(recipeKey, transporter);
		// The three configured strings are the top, middle and bottom rows; each character in them
		// is an ingredient key.
		tRecipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(),
				plugin.getConfigManager().getRecipeBottom());
		List<String> materials = plugin.getConfigManager().getMaterials();
		for (String material : materials) {
			String[] split = material.split(":");
			// Each entry has the form KEY:MATERIAL, e.g. D:DIAMOND maps key 'D' to
			// Material.DIAMOND; the key must appear in the shape rows and the name must be a
			// Material constant, or an exception is thrown.
			tRecipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));
		}
		plugin.getServer().addRecipe(tRecipe);
	}

	@Override
	public void updateRecipe() {
		if (Bukkit.getRecipe(recipeKey) != null) {
			// Any registered recipe under the key is removed first, so the rebuilt one does not
			// clash with the old recipe under the same key.
			plugin.getServer().removeRecipe(recipeKey);
		}
		// With recipes turned off in configuration, the old recipe is removed and nothing replaces
		// it.
		if (plugin.getConfigManager().isRecipeEnabled()) {
			addTransporterRecipe();
		}
	}

}
