/*
 * Builds, updates and reads a capture item for the v1_16_R3 server that stores one living entity
 * and releases it elsewhere. The item's state lives in its NBT tag under the keys usages,
 * maxUsages, mob, mobID, loc, isMobTransporter and UUID. Most methods edit a server-side copy of
 * the item and return a fresh Bukkit copy, so callers must keep the returned stack. setMob hides
 * and freezes the entity below the world and records where it is; placeMob then finds it through
 * getMob and getEntityByUniqueId, restores it and moves it to the target. The class also answers
 * world-blacklist, land-protection and Citizens NPC checks, and manages the crafting recipe.
 */
package com.obmelin.mobtransporter.modules.v1_16_R3;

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
import com.sk89q.worldguard.protection.ApplicableRegionSet;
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
import net.minecraft.server.v1_16_R3.NBTTagCompound;
import net.minecraft.server.v1_16_R3.NBTTagInt;
import net.minecraft.server.v1_16_R3.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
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

/**
 * Concrete TransporterUtility for this server version; it keeps no item state of its own, since
 * every transporter carries its data in its tag.
 */
public class TransporterUtil_1_16_4 extends TransporterUtility
{

	/**
	 * Source of the config and message managers, and the owner used for the recipe key and for
	 * scheduled tasks.
	 */
	private Main plugin;
	/**
	 * Fixed key, so updateRecipe can find and remove the recipe that addTransporterRecipe
	 * registered.
	 */
	private NamespacedKey recipeKey;

	public TransporterUtil_1_16_4(Main plugin) 
	{
		this.plugin = plugin;
		recipeKey = new NamespacedKey(plugin, "mobtransporter");
		// plugin must already be assigned here, because addTransporterRecipe builds its result
		// through getTransporter, which reads config and messages.
		if (plugin.getConfigManager().isRecipeEnabled())
			addTransporterRecipe();
	}

	public ItemStack getTransporter(int maxUsages)
	{
		ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
		ItemMeta meta = transporter.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
		ArrayList<String> lore = new ArrayList<>();
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE", "", ""));
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUsages), Integer.toString(maxUsages)));

		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// Meta is set before this call so the lore survives the copy. The result is reassigned
		// because setUpNBTTags returns a new stack.
		transporter = setUpNBTTags(transporter, maxUsages);

		return transporter;
	}

	public void updateTransporter(ItemStack transporter, Player player)
	{
		// Resets the type to the current configured material, so an item made under an older
		// config still matches.
		if (!transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial())))
			transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		// The tag is only read here. The changes below go to the Bukkit meta, not to the tag.
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int usages = itemComp.getInt("usages");
		ItemMeta meta = transporter.getItemMeta();
		// Relies on the two lore lines created by getTransporter; lore.set fails when the list has
		// fewer entries.
		List<String> lore = meta.getLore();
		// When charging is off, the usages line is blanked instead of removed, which keeps the mob
		// line at index 0.
		if (plugin.getConfigManager().needsItemToCharge())
			lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(usages), Integer.toString(itemComp.getInt("maxUsages"))));
		else
			lore.set(1, "");
		lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", itemComp.getString("mob"), "", ""));

		meta.setLore(lore);
		transporter.setItemMeta(meta);
		player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));//clears the held slot before putting the updated item back
		player.getInventory().setItemInMainHand(transporter);
	}

	/**
	 * True only when isMobTransporter reads 1. An item without the key reads 0, so ordinary items
	 * give false.
	 */
	public boolean isMobTransporter(ItemStack item)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
		if (nmsTransporter.hasTag())
		{
			NBTTagCompound itemComp = nmsTransporter.getTag();
			int isMobTransporter = itemComp.getInt("isMobTransporter");
			if (isMobTransporter == 1)
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Puts the tag into its empty, fully charged state: mob "NONE" and usages equal to maxUsages.
	 * A fresh random UUID is written on each call, so items from separate calls carry different
	 * tags.
	 */
	public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("maxUsages", NBTTagInt.a(maxUsages));
		itemComp.set("mob", NBTTagString.a("NONE"));
		itemComp.set("isMobTransporter", NBTTagInt.a(1));
		itemComp.set("usages", NBTTagInt.a(maxUsages));
		itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);

		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	/**
	 * The cast to LivingEntity assumes a living mob; any other entity throws ClassCastException at
	 * the potion step. The entity is made invulnerable, silent, weightless, AI-less and invisible
	 * before it is moved, so it cannot be hurt or wander while stored.
	 */
	public ItemStack setMob(ItemStack transporter, Entity entity)
	{
		entity.setInvulnerable(true);
		entity.setSilent(true);
		entity.setGravity(false);
		// Only downward motion is cancelled, so the entity does not keep falling once it is held
		// without gravity.
		if (entity.getVelocity().getY() < 0) 
			entity.setVelocity(entity.getVelocity().setY(0));
		freezeEntity(entity);
		((LivingEntity)entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
		Location loc = entity.getLocation();
		// Subtracting Y plus 60 always lands at y = -60. For example, a mob at y = 70 goes to 70 -
		// (70 + 60) = -60, while x, z and world stay the same.
		entity.teleport(entity.getLocation().subtract(0, loc.getY() + 60, 0));//teleports the entity to the void
		loc = entity.getLocation();//location is changed so it gets updated
		// The enchantment is added to the Bukkit stack before the copy below, so the returned item
		// carries it; placeMob removes it again on release.
		transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("mob", NBTTagString.a(entity.getType().name()));
		itemComp.set("mobID", NBTTagString.a(entity.getUniqueId().toString()));
		// Written as "x y z world" separated by spaces, for example "12.5 -60.0 -3.5 world".
		// getMob splits it back into exactly those four fields.
		itemComp.set("loc", NBTTagString.a(loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getWorld().getName()));
		// Keeps an existing UUID, so capturing does not change the item's identity.
		if (!itemComp.hasKey("UUID"))
			itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);

		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	/**
	 * Any value other than "NONE" counts as holding a mob, such as the entity type names that
	 * setMob stores.
	 */
	public boolean containsMob(ItemStack transporter)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();

		// The stored mob is compared with the stored "NONE" marker, ignoring case.
		return !itemComp.getString("mob").equalsIgnoreCase("NONE");
	}

	/**
	 * removeEnchantment changes the caller's stack before it is copied, so the glint is gone on
	 * both the failure path and the success path.
	 */
	public ItemStack placeMob(ItemStack transporter, final Location loc, final Player player)
	{
		transporter.removeEnchantment(Enchantment.DURABILITY);
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();

		// May load the stored chunk to search it; see getEntityByUniqueId.
		Entity entity = this.getMob(transporter);
		if (entity == null)//the stored mob could not be found at its stored location
		{
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));

			transporter = this.addUsage(transporter, 1);//gives the usage back, since no mob was placed
			// The tag is re-read from the copy that addUsage returned. Reusing the earlier
			// itemComp would write back the old usages and undo the refund.
			nmsTransporter = CraftItemStack.asNMSCopy(transporter);
			itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
			// Marks the item empty even though no mob came out, so it can capture again.
			itemComp.set("mob", NBTTagString.a("NONE"));
			nmsTransporter.setTag(itemComp);
			return CraftItemStack.asBukkitCopy(nmsTransporter);
		}

		((LivingEntity) entity).removePotionEffect(PotionEffectType.INVISIBILITY);
		// Undoes the invulnerable, silent and gravity settings applied in setMob.
		entity.setInvulnerable(false);
		entity.setSilent(false);
		entity.setGravity(true);
		entity.teleport(loc);
		this.unfreezeEntity(entity);
		// Only mob is reset. mobID and loc stay in the tag until the next setMob overwrites them.
		itemComp.set("mob", NBTTagString.a("NONE"));
		if (!itemComp.hasKey("UUID"))
			itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);

		player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
		// The effects are delayed 10 ticks, half a second at 20 ticks per second, and play at the
		// release point. Invalid particle or sound names throw inside the task, not in placeMob.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable()
		{

			@Override
			public void run() 
			{
				// Spawns 100 particles spread 0.5 blocks on each axis around loc.
				player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
				player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")), plugin.getConfigManager().getSoundEffectVolume("released"), plugin.getConfigManager().getSoundEffectPitch("released"));
			}

		}, 10L);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	/**
	 * Expects a loc value written by setMob. Without one, the split gives fewer than four fields
	 * and indexing sLoc[3] fails. Bukkit.getWorld returns null for a world that isn't loaded.
	 */
	public Entity getMob(ItemStack transporter)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();

		String[] sLoc = itemComp.getString("loc").split(" ");
		Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]), Double.parseDouble(sLoc[2]));
		return getEntityByUniqueId(itemComp.getString("mobID"), loc);//we're obtaining the stored mob by its unique ID in that location
	}

	/**
	 * Returns null when no living entity in the chunk has the ID. A chunk loaded here only for the
	 * search is unloaded again before returning, unless the mob was found and must stay movable.
	 */
	public Entity getEntityByUniqueId(String uniqueId, Location loc)
	{
		// If several entities matched, the last one iterated would win; UUIDs normally make this a
		// single match.
		Entity fEntity = null;
		Boolean unload = false;
		if (!loc.getChunk().isLoaded())
		{
			loc.getChunk().load();//loads the chunk so its entities can be searched
			unload = true;
		}
		// Only the one chunk containing loc is searched, and only living entities are compared.
		for (Entity entity : loc.getChunk().getEntities())
			if ((entity instanceof LivingEntity) && entity.getUniqueId().toString().equals(uniqueId))//verify if the stored ID of the entity is the same as the entity id found in the chunk
				fEntity = entity;

		if (unload && fEntity == null)
			loc.getChunk().unload();
		return fEntity;
	}

	/**
	 * Reads the current count through getUsages and subtracts, for example 3 - 1 = 2. The result
	 * is written without any lower bound check.
	 */
	public ItemStack removeUsage(ItemStack transporter, int removeUsages)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();

		itemComp.set("usages", NBTTagInt.a(getUsages(transporter) - removeUsages));
		nmsTransporter.setTag(itemComp);

		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	/**
	 * Caps the result at maxUsages. For example, max 5, usages 4 and add 3 gives 7 > 5, so usages
	 * becomes 5; with add 1 it becomes 4 + 1 = 5.
	 */
	public ItemStack addUsage(ItemStack transporter, int addUsages)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();

		int max = getMaxUsages(transporter), usages = getUsages(transporter);
		if (usages + addUsages > max)//evaluating to check if the usages doesn't go beyond the max usages
			itemComp.set("usages", NBTTagInt.a(max));
		else
			itemComp.set("usages", NBTTagInt.a(usages + addUsages));

		nmsTransporter.setTag(itemComp);

		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	/**
	 * A missing tag or key reads as 0.
	 */
	public int getUsages(ItemStack transporter)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();

		return itemComp.getInt("usages");
	}

	/**
	 * A missing tag or key reads as 0, which also makes addUsage cap at 0.
	 */
	public int getMaxUsages(ItemStack transporter)
	{
		net.minecraft.server.v1_16_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();

		return itemComp.getInt("maxUsages");
	}

	/**
	 * Passes a fresh compound to a_, sets NoAI to 1 in it and hands it to load. The entity's other
	 * tag values go back in unchanged, and only the AI flag changes.
	 */
	public void freezeEntity(Entity en)
	{
		net.minecraft.server.v1_16_R3.Entity nmsEn = ((CraftEntity)en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
		nmsEn.a_(compound);
		compound.setByte("NoAI", (byte) 1);
		nmsEn.load(compound);
	}

	/**
	 * Same round trip as freezeEntity, with NoAI set to 0 so the released mob moves again.
	 */
	public void unfreezeEntity(Entity en)
	{
		net.minecraft.server.v1_16_R3.Entity nmsEn = ((CraftEntity)en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
		nmsEn.a_(compound);
		compound.setByte("NoAI", (byte) 0);
		nmsEn.load(compound);
	}

	/**
	 * Matching ignores case. An empty blacklist allows every world.
	 */
	public boolean isTransporterAllowed(String pWorld)
	{
		for (String world : plugin.getConfigManager().getBlacklist())
			if (pWorld.equalsIgnoreCase(world))
				return false;
		return true;
	}

	/**
	 * Operators always pass. Providers are checked in a fixed order, and most decide only when
	 * they find a claim, island or region at loc; otherwise the chain falls through to the final
	 * true. When enabled, FabledSkyBlock and Towny return in every case, so checks after them run
	 * only without those plugins.
	 */
	public boolean hasPermissionInProtectedZone(Player player, Location loc)
	{
		if (player.isOp()) return true;

		// A Lands land at loc decides: only its trusted players pass.
		if (plugin.getLandsAddon() != null && (plugin.getLandsAddon().getLand(loc)) != null)
		{
			Land land = plugin.getLandsAddon().getLand(loc);
			if(land.getTrustedPlayers().contains(player.getUniqueId()))
				return true;
			else
				return false;
		}

		Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");
		if (bentoBox != null && bentoBox.isEnabled()) 
		{
			BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);

			AddonsManager aManager = bBox.getAddonsManager();
			// Looks up the addon by name. Without it, or without an island at loc, the check moves
			// on; on an island, only the owner or a key in the members map passes.
			Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);
			if(bSkyBlock != null)
			{
				IslandsManager manager = bSkyBlock.getIslands();
				Island optional = manager.getIslandAt(loc).orElse(null);
				if (optional != null)
				{
					Island island = manager.getIslandAt(loc).get();
					if(player.getUniqueId().equals(island.getOwner()) || island.getMembers().containsKey(player.getUniqueId()))
						return true;
					else
						return false;
				}
			}
		}

		Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");
		if (superiorSkyblock != null && superiorSkyblock.isEnabled()) 
		{
			com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);
			if (island != null) 
			{
				// Membership is found by comparing UUIDs against the island's member list.
				for (SuperiorPlayer superiorPlayer : island.getIslandMembers(true)) 
				{
					if (superiorPlayer.getUniqueId().equals(player.getUniqueId())) 
						return true;
				}
				return false;
			}
		}

		Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
		if (iridiumSkyblock != null && iridiumSkyblock.isEnabled()) 
		{
			com.iridium.iridiumskyblock.database.Island optional = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).orElse(null);
			if (optional != null)
			{
				com.iridium.iridiumskyblock.database.Island island = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).get();
				// The owner is checked first, then each member by UUID.
				if (island.getOwner().getUuid().equals(player.getUniqueId())) 
					return true;
				else
				{
					for (User user: island.getMembers()) 
					{
						if (user.getUuid().equals(player.getUniqueId())) 
							return true;
					}
					return false;
				}
			}
		}

		Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
		if (fabledSkyblock != null && fabledSkyblock.isEnabled()) 
		{
			// An island at loc passes only when it equals the player's own island. With no island
			// there, this check allows and ends the chain.
			com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
			com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);

			if (locIsland != null) 
			{
				if (playerIsland != null && playerIsland.equals(locIsland)) 
					return true;
				else
					return false;
			}
			else
				return true;
		}

		//LANDS API
		if (plugin.getLandsAddon() != null && (plugin.getLandsAddon().getLand(loc)) != null)
		{
			Land land = plugin.getLandsAddon().getLand(loc);
			if(land.getTrustedPlayers().contains(player.getUniqueId()))
				return true;
			else
				return false;
		}

		//TOWNY
		Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
		// When Towny is enabled it gives the final answer, whatever the location.
		if(towny != null && towny.isEnabled()) return TownyMobTransporter.hasPermission(loc, player);

		//GriefPrevention
		Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
		if(griefPrevention != null && griefPrevention.isEnabled()) 
		{
			String errorMessage;
			Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
			if (claim != null) 
			{
				// allowContainers returns null when the player is permitted and a message
				// otherwise, so container trust in the claim is required.
				errorMessage = claim.allowContainers(player);
				if(errorMessage == null)
					return true;
				else
					return false;
			}
		}

		//RESIDENCE API
		Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
		if (resPlug != null && resPlug.isEnabled()) 
		{
			ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
			if (res != null) 
			{
				// The owner name is compared ignoring case. Others need all four player flags and
				// all three area flags to pass.
				if (res.getOwner().equalsIgnoreCase(player.getName())) 
					return true;
				else 
				{
					ResidencePermissions perms = res.getPermissions();
					if (perms.playerHas(player, Flags.animalkilling, true) && perms.playerHas(player, Flags.mobkilling, true) && perms.playerHas(player, Flags.leash, true) && perms.playerHas(player, Flags.use, true) && perms.has(Flags.animals, true) && perms.has(Flags.nanimals, true) && perms.has(Flags.sanimals, true))
						return true;
					else
						return false;
				}
			}
		}

		//WORLD GUARD compatibility
		Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit"), wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
		// Requires both WorldGuard and WorldEdit to be installed before querying regions.
		if (wGPlugin != null && wEPlugin != null) 
		{
			RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
			LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
			RegionQuery query = container.createQuery();
			com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);

			ApplicableRegionSet set = query.getApplicableRegions(location);

			if (set != null) 
			{
				// Every branch returns inside the loop, so only the first region in the set's
				// iteration order decides. Its owners pass, and everyone else is judged by
				// checkFlags. An empty set falls through to true.
				for (ProtectedRegion reg : set) 
				{
					if (reg.hasMembersOrOwners()) 
					{
						if (reg.getOwners().getUniqueIds().contains(player.getUniqueId())) 
							return true;
						else
							return checkFlags(location, localPlayer, query);
					}
					else
						return checkFlags(location, localPlayer, query);
				}
			}
		}

		return true;
	}

	/**
	 * Passes only when MOB_SPAWNING, INTERACT and USE all evaluate to allow for this player at the
	 * location.
	 */
	private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query)
	{
		if (query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING) && (query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE)))
			return true;
		else return false;
	}

	/**
	 * Returns false when Citizens is absent or disabled. Otherwise it is true when the registry
	 * knows the entity as an NPC.
	 */
	public boolean isNPCByCitizens(Entity entity)
	{
		Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
		if (citPlug != null && citPlug.isEnabled()) 
		{
			NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
			if (npc != null) 
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * The result is a transporter with the configured maximum usages. Each material entry has the
	 * form "K:MATERIAL"; only the first character of K is used as the shape key, so "D:DIAMOND"
	 * maps 'D' to DIAMOND.
	 */
	private void addTransporterRecipe()
	{
		ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
		ShapedRecipe tRecipe = new ShapedRecipe(recipeKey, transporter);
		tRecipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(), plugin.getConfigManager().getRecipeBottom());

		List<String> materials = plugin.getConfigManager().getMaterials();
		for (String material: materials) {
			String[] split = material.split(":");
			tRecipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));
		}

		plugin.getServer().addRecipe(tRecipe);
	}

	/**
	 * Removes any recipe already under recipeKey first, so the current shape and ingredients from
	 * config can be registered again under the same key, or left out when the recipe is disabled.
	 */
	public void updateRecipe()
	{
		if (Bukkit.getRecipe(recipeKey) != null)
			plugin.getServer().removeRecipe(recipeKey);

		if (plugin.getConfigManager().isRecipeEnabled())
			addTransporterRecipe();
	}
}
