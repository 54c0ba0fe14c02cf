/*
 * Implements the mob transporter item against the 1.8 server internals, keeping the item's state
 * in NBT tags: a transporter marker, current and maximum usages, the captured mob's type and UUID,
 * and where the mob was hidden. setMob freezes a living mob, makes it invisible and moves it far
 * below its own position, recording that spot, and placeMob later finds it through getMob and
 * getEntityByUniqueId, moves it to the target and unfreezes it. Each tag write goes through an NMS
 * copy and returns a new Bukkit stack, so callers must keep the returned item.
 * hasPermissionInProtectedZone asks the installed protection plugins, in a fixed order, whether
 * the player may use the transporter at a location.
 */
package com.obmelin.mobtransporter.utils.transporter.v1_8_R3;

import com.obmelin.mobtransporter.Main;
import com.obmelin.mobtransporter.utils.TownyMobTransporter;
import com.obmelin.mobtransporter.modules.TransporterUtility;
import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.containers.Flags;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.ResidencePermissions;
import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;
import com.iridium.iridiumskyblock.IridiumSkyblock;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;
import com.songoda.skyblock.api.SkyBlockAPI;
import com.wasteofplastic.askyblock.ASkyBlockAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.angeschossen.lands.api.land.Land;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.NBTTagInt;
import net.minecraft.server.v1_8_R3.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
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

public class TransporterUtil_1_8 extends TransporterUtility{
	
	private Main plugin;
	
	public TransporterUtil_1_8(Main plugin) {
		this.plugin = plugin;
		// This must run before addTransporterRecipe: getTransporter parses the configured material
		// with Material.valueOf, which throws IllegalArgumentException on an unknown name until
		// setup has replaced it.
		setupSoundsandMaterials();
		if(plugin.getConfigManager().isRecipeEnabled())
			addTransporterRecipe();
	}
	
	
	/**
	 * Checks if materials, sounds and particles in config aren't valid and sets them as default
	 */
	private void setupSoundsandMaterials() {
		
		// Each valueOf call only tests the configured name. An unknown name throws
		// IllegalArgumentException and is overwritten with a built-in default, so later valueOf
		// calls on these settings in getTransporter and placeMob do not throw.
		try{
			Sound.valueOf(plugin.getConfigManager().getSoundEffect("charge"));
		}catch(IllegalArgumentException exception){
			plugin.getConfigManager().setSound("FIZZ", "charge");
		}
		
		try{
			Sound.valueOf(plugin.getConfigManager().getSoundEffect("released"));
		}catch(IllegalArgumentException exception){
			plugin.getConfigManager().setSound("LAVA_POP", "released");
		}
		
		try{
			Sound.valueOf(plugin.getConfigManager().getSoundEffect("capture"));
		}catch(IllegalArgumentException exception){
			plugin.getConfigManager().setSound("ITEM_PICKUP", "capture");
		}

		try{
			Material.valueOf(plugin.getConfigManager().getTransporterMaterial());
		}
		catch(IllegalArgumentException exception){
			plugin.getConfigManager().setTransporterMaterial("LEASH");
		}
		
		try {
			Effect.valueOf(plugin.getConfigManager().getParticlesEffect());
		}catch (IllegalArgumentException e) {
			plugin.getConfigManager().setParticle("SPELL");
		}
		
	}
	
	
	
	@Override
	public ItemStack getTransporter(int maxUsages) {
		
		ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
		ItemMeta meta = transporter.getItemMeta();
		
		// HIDE_ENCHANTS keeps the DURABILITY enchantment that setMob adds as a glint from showing
		// in the tooltip.
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
		ArrayList<String> lore = new ArrayList<String>();
		
		// Lore index 0 holds the mob line and index 1 the usages line; updateTransporter
		// overwrites exactly these two indexes, so the list must keep at least two entries. For
		// maxUsages 5 the usages line is filled with "5" and "5".
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE", "", ""));
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUsages), Integer.toString(maxUsages)));
		
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// Meta is set before the tags because the NMS copy is taken from the stack that already
		// carries name and lore; setUpNBTTags reuses that existing tag, so the display data
		// survives in the returned copy.
		transporter = setUpNBTTags(transporter, maxUsages);
		
		return transporter;
	}

	@Override
	public void updateTransporter(ItemStack transporter, Player player) {
		
		// Resets the item to the currently configured material, so transporters made before a
		// config change take the new type.
		if(!(transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()))))
		transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));
		
		
				// The NMS copy is only read here; no tag is written back, only the meta is
				// changed.
				net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
				NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
				
				// getInt yields 0 when the key is missing, so an untagged item shows zero usages.
				int usages = itemComp.getInt("usages");
				
				
				ItemMeta meta = transporter.getItemMeta();
				List<String> lore = meta.getLore();
				
				lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob",itemComp.getString("mob"), "", ""));
				
				// When no item is needed to charge, the usages line is blanked rather than
				// removed, so the lore keeps both indexes.
				if(plugin.getConfigManager().needsItemToCharge())
				lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "",  Integer.toString(usages), Integer.toString(itemComp.getInt("maxUsages"))));
				else
				lore.set(1, "");
				
				meta.setLore(lore);
				transporter.setItemMeta(meta);
				// Writes to the held slot whatever stack was passed, so the caller must pass the
				// transporter the player is holding.
				player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));
				player.setItemInHand(transporter);

	}

	@Override
	public boolean isMobTransporter(ItemStack item) {
		// Only the marker value 1 written by setUpNBTTags counts; an item with no tag, such as a
		// plain lead, returns false.
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
		
		if(nmsTransporter.hasTag()){
			NBTTagCompound itemComp = nmsTransporter.getTag();
			
			int isMobTransporter = itemComp.getInt("isMobTransporter");
			
			if(isMobTransporter == 1)
				return true;
			else
				return false;
		}
		
		return false;
	}

	@Override
	public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages) {
		
		// An existing tag is reused so name and lore are kept. Each call resets mob to "NONE",
		// sets usages to maxUsages and assigns a fresh random UUID string.
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		itemComp.set("maxUsages", new NBTTagInt(maxUsages));
		itemComp.set("mob", new NBTTagString("NONE"));
		itemComp.set("isMobTransporter", new NBTTagInt(1));
		itemComp.set("usages", new NBTTagInt(maxUsages));
		itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		
		nmsTransporter.setTag(itemComp);
		
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	@Override
	public ItemStack setMob(ItemStack transporter, Entity entity) {

		// A falling mob has its downward velocity cleared before it is frozen; upward or sideways
		// motion is left as is.
		if(entity.getVelocity().getY() < 0)
			entity.setVelocity(entity.getVelocity().setY(0));
			
		freezeEntity(entity);
		
		((LivingEntity) entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false)); //Hides the stored mob
		
		Location loc = entity.getLocation();
		
		// Subtracting its own Y plus 60 puts the mob at Y = -60 under the same X and Z: from Y 64
		// it drops by 124. The location is read again after the teleport so the stored spot is the
		// hidden one, whose chunk getEntityByUniqueId scans later.
		entity.teleport(entity.getLocation().subtract(0, loc.getY()+60, 0));
		loc = entity.getLocation();
		
		// The enchantment marks a filled transporter with a glint; placeMob removes it. It is
		// added before the NMS copy so the copy carries it.
		transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);

		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		itemComp.set("mob", new NBTTagString(entity.getType().name()));
		itemComp.set("mobID", new NBTTagString(entity.getUniqueId().toString()));
		// getMob splits this string on single spaces, reading indexes 0 to 2 as coordinates and
		// index 3 as the world name.
		itemComp.set("loc", new NBTTagString(loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " +  loc.getWorld().getName())); //Stored as "x y z world"
		
		// An existing UUID is kept, so filling a transporter does not change its identity.
		if(!itemComp.hasKey("UUID"))itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));

		nmsTransporter.setTag(itemComp);
		
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	
	@Override
	public boolean containsMob(ItemStack transporter) {
		
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		// This compares against the stored "NONE" marker, ignoring case. A transporter counts as
		// empty only when its mob tag matches it.
		return !(itemComp.getString("mob").equalsIgnoreCase("NONE")) ? true : false;
	}

	@Override
	public ItemStack placeMob(ItemStack transporter, final Location loc, final Player player) {
		
		// The glint is removed from the passed stack before the copy, so the returned item has
		// none whether or not the mob is found.
		transporter.removeEnchantment(Enchantment.DURABILITY);

		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		// getMob reads the stored mobID and loc from the tags before "mob" is reset below.
		final Entity entity = getMob(transporter);

		if(entity == null){
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));
			// addUsage caps at the maximum and returns a new stack, so the tag is rebuilt from
			// that copy; reusing the earlier itemComp would write back the old usages.
			transporter = addUsage(transporter, 1); //No mob was released, so the usage is given back
			nmsTransporter = CraftItemStack.asNMSCopy(transporter);
			itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
			itemComp.set("mob", new NBTTagString("NONE"));
			nmsTransporter.setTag(itemComp);
			return CraftItemStack.asBukkitCopy(nmsTransporter);
		}
		
		
		// The mob is moved while still frozen and invisible; AI and sound return only after it is
		// at the target.
		entity.teleport(loc);
		
		// Ten ticks is half a second at the normal 20 ticks per second; the task runs on the main
		// server thread.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				((LivingEntity) entity).removePotionEffect(PotionEffectType.INVISIBILITY);
			}
		}, 10L);
		unfreezeEntity(entity);
		
		// Resetting "mob" makes containsMob report the transporter as empty; mobID and loc stay in
		// the tag until the next capture overwrites them.
		itemComp.set("mob", new NBTTagString("NONE"));
		
		if(!itemComp.hasKey("UUID"))itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		
		nmsTransporter.setTag(itemComp);
		
		player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
		
		// Effect and sound are delayed the same 10 ticks as the invisibility removal, so they
		// appear as the mob becomes visible.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				player.getWorld().playEffect(loc, Effect.valueOf(plugin.getConfigManager().getParticlesEffect()), 100);
				player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")),
						plugin.getConfigManager().getSoundEffectVolume("released"),
						plugin.getConfigManager().getSoundEffectPitch("released"));
			}
		}, 10L);

		// No usage is taken here; apart from the not-found branch, usage counting is left to the
		// caller.
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	@Override
	public Entity getMob(ItemStack transporter) {
		
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		// If the stored world name is unknown, Bukkit.getWorld returns null and the Location has
		// no world.
		String[] sLoc = itemComp.getString("loc").split(" ");
		
		Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]), Double.parseDouble(sLoc[2]));
		
		// The mob is matched by its UUID string among the living entities of the chunk at the
		// stored spot.
		return getEntityByUniqueId(itemComp.getString("mobID"), loc);
	}

	@Override
	public Entity getEntityByUniqueId(String uniqueId, final Location loc) {
		
		Entity fEntity = null;
		Boolean unload = false;
		
		// If the chunk was not loaded, it is loaded only for this scan and unloaded afterwards,
		// unless the mob was found there: placeMob still has to move it.
		if(!loc.getChunk().isLoaded()) { //Loads the chunk temporarily
			loc.getChunk().load();
			unload = true;
		}
		
		// The whole chunk is scanned without stopping early; entity UUIDs are unique, so at most
		// one entity matches.
		for (Entity entity : loc.getChunk().getEntities()) {
			if ((entity instanceof LivingEntity) && entity.getUniqueId().toString().equals(uniqueId)) { //Only living entities can be stored
				fEntity = entity;
			}
		}
		
		if(unload && fEntity == null) loc.getChunk().unload();
		
		return fEntity;
	}

	@Override
	public ItemStack removeUsage(ItemStack transporter, int removeUsages) {
		
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		// The new value is read from the original stack through getUsages: 3 usages minus 1 writes
		// 2. No lower bound is applied here.
		itemComp.set("usages", new NBTTagInt(getUsages(transporter)-removeUsages));
		
		nmsTransporter.setTag(itemComp);
		
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	@Override
	public ItemStack addUsage(ItemStack transporter, int addUsages) {
		
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		int max = getMaxUsages(transporter);
		int usages = getUsages(transporter);
		
		// Adding is capped at the maximum: with max 5, usages 4 and addUsages 3, 7 exceeds 5, so 5
		// is stored. With no tags both read as 0 and the result is 0.
		if(usages + addUsages > max)
			itemComp.set("usages", new NBTTagInt(max));
		else
			itemComp.set("usages", new NBTTagInt(usages+addUsages));
		
		nmsTransporter.setTag(itemComp);
		
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	@Override
	public int getUsages(ItemStack transporter) {
		
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		return itemComp.getInt("usages");
	}

	@Override
	public int getMaxUsages(ItemStack transporter) {
		
		net.minecraft.server.v1_8_R3.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
		
		return itemComp.getInt("maxUsages");
	}

	@Override
	public void freezeEntity(Entity en) { 
		// The full entity NBT is written out, the NoAI and Silent bytes are set, and the compound
		// is read back, so all other entity data is kept. unfreezeEntity repeats this with both
		// bytes set to 0.
		net.minecraft.server.v1_8_R3.Entity nmsEn = ((CraftEntity) en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
        nmsEn.c(compound);
        compound.setByte("NoAI", (byte) 1);
        compound.setByte("Silent", (byte) 1);
        nmsEn.f(compound);					//Writes the entity NBT, edits it and reads it back
	}

	@Override
	public void unfreezeEntity(Entity en) {
		
			net.minecraft.server.v1_8_R3.Entity nmsEn = ((CraftEntity) en).getHandle();
			NBTTagCompound compound = new NBTTagCompound();
	        nmsEn.c(compound);
	        compound.setByte("NoAI", (byte) 0);
	        compound.setByte("Silent", (byte) 0);
	        nmsEn.f(compound);

	}

	@Override
	public boolean isTransporterAllowed(String pWorld) {
		
		// World names are compared ignoring case; an empty blacklist allows every world.
		for(String world : plugin.getConfigManager().getBlacklist()){
			if(pWorld.equalsIgnoreCase(world)){
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean hasPermissionInProtectedZone(Player player, Location loc) {

		// Operators skip every protection check. Most checks below decide only when their plugin
		// has a claim or island covering loc and otherwise fall through; FabledSkyBlock and Towny
		// decide whenever they are enabled, so later checks are then not reached. With no deciding
		// check, use is allowed.
		if (player.isOp())
			return true;

		/* Lands Check */
		if (plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null) {
			// Only players in the land's trusted list pass; everyone else is denied at once.
			Land land = plugin.getLandsAddon().getLand(loc);
			if (land.getTrustedPlayers().contains(player.getUniqueId())) {
				return true;
			} else {
				return false;
			}
		}

		/* BentoBox Check */
		Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");
		if (bentoBox != null && bentoBox.isEnabled()) {
			BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);

			AddonsManager aManager = bBox.getAddonsManager();

			// Only the BSkyblock addon is consulted; islands of other BentoBox game modes are not
			// checked.
			Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);
			if(bSkyBlock != null) {
				IslandsManager manager = bSkyBlock.getIslands();

				Optional<Island> optional = manager.getIslandAt(loc);
				if (optional.isPresent()) {
					Island island = optional.get();

					// The island owner or any player listed as a member key passes.
					if (player.getUniqueId().equals(island.getOwner())
							|| island.getMembers().containsKey(player.getUniqueId())) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		
		/*ASkyBlock Support*/
		Plugin aSkyblock = plugin.getServer().getPluginManager().getPlugin("ASkyBlock");
		if(aSkyblock != null && aSkyblock.isEnabled()) {
			
			ASkyBlockAPI api = ASkyBlockAPI.getInstance();
			
			com.wasteofplastic.askyblock.Island island = api.getIslandAt(loc);
			if(island != null) {
				if(player.getUniqueId().equals(island.getOwner()) || island.getMembers().contains(player.getUniqueId())) {
					return true;
				}else {
					return false;
				}
			}
		}

		/* SuperiorSkyblock Support */
		Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");
		if (superiorSkyblock != null && superiorSkyblock.isEnabled()) {

			com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);

			if (island != null) {
				for(SuperiorPlayer superiorPlayer : island.getIslandMembers(true)) { //Include owner is true
					if(superiorPlayer.getUniqueId().equals(player.getUniqueId())) {
						return true;
					}
				}
				return false;
			}
		}

		/* IridiumSkyBlock Support */
		Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
		if (iridiumSkyblock != null && iridiumSkyblock.isEnabled()) {
			com.iridium.iridiumskyblock.Island island = IridiumSkyblock.getIslandManager().getIslandViaLocation(loc);
			if (island != null) {
				String uuidString = player.getUniqueId().toString();
				// IridiumSkyblock owner and members are compared as UUID strings, not UUID
				// objects.
				if (island.getOwner().equals(uuidString) || island.getMembers().contains(uuidString)) {
					return true;
				} else {
					return false;
				}
			}
		}

		/* FabledSkyblock Support */
		Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
		if (fabledSkyblock != null && fabledSkyblock.isEnabled()) {
			com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
			com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);
			// Allowed only when the player's own island is the island at loc; a player with no
			// island is denied even on unclaimed ground.
			if (playerIsland != null && playerIsland.equals(locIsland)) {
				return true;
			} else {
				return false;
			}

		}

		/* Towny Support */
		Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
		if (towny != null && towny.isEnabled()) {
			// Towny alone decides here whenever it is enabled.
			return TownyMobTransporter.hasPermission(loc, player);
		}

		/*Grief Prevention*/
		Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
		if(griefPrevention != null && griefPrevention.isEnabled()) {
			Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
			if(claim != null) {
				if(claim.allowContainers(player) == null) {
					//The player has access to chests and other containers
					return true;
				}else {
					return false;
				}
			}
			//Claim is null, is free to use
		}
		
		/*Residence Support*/
		Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
		if(resPlug != null && resPlug.isEnabled()) {
			ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
			if(res != null) {
				// The owner is matched by player name ignoring case. Anyone else needs all four
				// player flags and all three area flags to hold, with true as each default.
				if(res.getOwner().equalsIgnoreCase(player.getName())) {
					return true;
				}else {
					ResidencePermissions perms = res.getPermissions();
					if(perms.playerHas(player, Flags.animalkilling, true) && perms.playerHas(player, Flags.mobkilling, true) && perms.playerHas(player, Flags.leash, true) && perms.playerHas(player, Flags.use, true) && perms.has(Flags.animals, true) && perms.has(Flags.nanimals, true) && perms.has(Flags.sanimals, true)) {
						return true;
					}else {
						return false;
					}
				}
			}
		}
		
		/* WorldGuard Support */
		Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
		Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
		// Only the presence of both plugins is checked, not whether they are enabled.
		if(wGPlugin != null && wEPlugin != null) {
			RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
			LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
			RegionQuery query = container.createQuery();
			com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);
			
			for(final ProtectedRegion reg : query.getApplicableRegions(location)) { //Only the first applicable region is checked
				// A region owner passes; members and everyone else, and all players in regions
				// with no owners or members, go through the flag test. With no applicable region
				// the loop is skipped and the method allows.
				if(reg.hasMembersOrOwners()) {
					if(reg.getOwners().getUniqueIds().contains(player.getUniqueId())) {
						return true;
					}else {
						return checkFlags(location, localPlayer, query);
					}
				}
				return checkFlags(location, localPlayer, query);
			}
		}
		
		return true;
	}
	
	private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query) {
		// MOB_SPAWNING, INTERACT and USE must all resolve to allow for the player at this
		// location.
		if(query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE)) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public boolean isNPCByCitizens(Entity entity) {
		
		Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
		if(citPlug != null && citPlug.isEnabled()) {
			// A non-null registry entry means the entity is a Citizens NPC.
			NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
			if(npc != null) {
				return true;
			}
				return false;
				}
		
		return false;
	}
	
	/**
	 * Adds the recipe to the server
	 */
	private void addTransporterRecipe() {
		// The recipe result is a fully tagged transporter; setUpNBTTags gives it a random UUID, so
		// that UUID is fixed for this recipe when it is registered.
		ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
		ShapedRecipe recipe = new ShapedRecipe(transporter);
		recipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(), plugin.getConfigManager().getRecipeBottom());
		
		List<String> materials = plugin.getConfigManager().getMaterials();
		
		for (String material : materials) {
			// Each entry has the form "key:MATERIAL": for "S:STRING" the first character 'S' of
			// the shape maps to STRING. Material.valueOf throws on an unknown material name.
			String[] split = material.split(":");
			recipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));

		}

		plugin.getServer().addRecipe(recipe);
	}
	
	@Override
	public void updateRecipe() {
		if (Bukkit.getRecipesFor(getTransporter(plugin.getConfigManager().getMaxUsages())) != null) {
			// Every registered recipe whose result carries the transporter marker is removed, then
			// the recipe is added again if enabled, so changed config values replace the old
			// recipe.
			Iterator<Recipe> recipes = Bukkit.getServer().recipeIterator();
			while (recipes.hasNext()) {
				Recipe recipe = recipes.next();
				if (recipe != null) {
					if (isMobTransporter(recipe.getResult())) {
						recipes.remove();
					}
				}
			}
		}
		
		if (plugin.getConfigManager().isRecipeEnabled())
			addTransporterRecipe();
	}

}
