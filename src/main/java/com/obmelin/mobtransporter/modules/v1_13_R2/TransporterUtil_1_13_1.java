/*
 * Implements the mob transporter item against the 1.13 server internals, keeping all of the item's
 * state in NBT tags (isMobTransporter, usages, maxUsages, mob, mobID, loc, UUID). Every method
 * reads a converted copy of the stack and writes changes back into a new Bukkit stack that it
 * returns to the caller. setMob hides a captured living mob far below its position, frozen, silent
 * and invisible, and records its UUID and hidden location. getMob later reloads that chunk to find
 * the mob again, and placeMob either restores it at the target or refunds a usage if it is gone.
 * hasPermissionInProtectedZone asks installed land and island plugins in a fixed order whether the
 * player may act at a location.
 */
package com.obmelin.mobtransporter.modules.v1_13_R2;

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
import net.minecraft.server.v1_13_R2.NBTTagCompound;
import net.minecraft.server.v1_13_R2.NBTTagInt;
import net.minecraft.server.v1_13_R2.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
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

public class TransporterUtil_1_13_1 extends TransporterUtility{

	/**
	 * Source of the config and message managers used by every item, lore and recipe operation.
	 */
	private Main plugin;
	/**
	 * Key under which the crafting recipe is registered; updateRecipe uses it to find and remove
	 * the current recipe.
	 */
	private NamespacedKey recipeKey;

	public TransporterUtil_1_13_1(Main plugin) 
	{
		this.plugin = plugin;
		// The key must be created before addTransporterRecipe runs below, because the recipe is
		// built with it.
		recipeKey = new NamespacedKey(plugin, "mobtransporter");
		
		if(plugin.getConfigManager().isRecipeEnabled())
			addTransporterRecipe();
	}
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public ItemStack getTransporter(int maxUsages) 
	{
		/*Item Declaration*/
		ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
		ItemMeta meta = transporter.getItemMeta();
		// Enchantments are hidden so the glow enchantment that setMob adds shows only as a glint,
		// not as a listed enchantment.
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
		
		ArrayList<String> lore = new ArrayList<>();
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE", "", ""));
		// Both usage placeholders get maxUsages, so a new item with 5 usages shows 5 of 5.
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUsages), Integer.toString(maxUsages)));
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		
		//Setup tags
		transporter = setUpNBTTags(transporter, maxUsages);
		
		return transporter;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void updateTransporter(ItemStack transporter, Player player) 
	{
		// If the configured material has changed since the item was made, the item is converted to
		// the new material.
		if(!transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial())))
			transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));

		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int usages = itemComp.getInt("usages");
		ItemMeta meta = transporter.getItemMeta();
		List<String> lore = meta.getLore();
		
		lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", itemComp.getString("mob"), "", ""));
		// When charging needs no item, the usages line is blanked rather than removed, so the lore
		// keeps its two-line layout.
		if(plugin.getConfigManager().needsItemToCharge())
			lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(usages), Integer.toString(itemComp.getInt("maxUsages"))));
		else
			lore.set(1, "");
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		
		// The held slot is emptied first and then filled with the updated stack, replacing
		// whatever stack object was there.
		player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));
		player.getInventory().setItemInMainHand(transporter);
	}
	
	@Override
	public boolean isMobTransporter(ItemStack item) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
		if(nmsTransporter.hasTag())
		{
			NBTTagCompound itemComp = nmsTransporter.getTag();
			int isMobTransporter = itemComp.getInt("isMobTransporter");
			if(isMobTransporter == 1)
				return true;
			return false;
		}
		return false;
	}

	@Override
	public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		//Create NBT compound
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		//Add NBT tags
		itemComp.set("maxUsages", new NBTTagInt(maxUsages));
		itemComp.set("mob", new NBTTagString("NONE"));
		itemComp.set("isMobTransporter", new NBTTagInt(1));
		itemComp.set("usages", new NBTTagInt(maxUsages));
		itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		//Set tags back into item
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);	
	}

	@Override
	public ItemStack setMob(ItemStack transporter, Entity entity) 
	{
		//Freeze mob, hide it and disable gravity
		entity.setInvulnerable(true);		
		entity.setSilent(true);
		entity.setGravity(false);
		// Only downward motion is cancelled, so a falling mob does not keep sinking once gravity
		// is off.
		if(entity.getVelocity().getY() < 0)
			entity.setVelocity(entity.getVelocity().setY(0));
		freezeEntity(entity);
		((LivingEntity)entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
		Location loc = entity.getLocation();
		// Subtracting y + 60 always lands the mob at y = -60 whatever its height; for example, a
		// mob at y = 70 moves down 130 blocks to -60.
		entity.teleport(entity.getLocation().subtract(0, loc.getY() + 60, 0));
		// The location is re-read after the teleport, so the stored "loc" is the hidden position,
		// which is the chunk getEntityByUniqueId will search.
		loc = entity.getLocation();
		
		// The enchantment marks a loaded transporter visually; placeMob removes it again.
		transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("mob", new NBTTagString(entity.getType().name()));
		itemComp.set("mobID", new NBTTagString(entity.getUniqueId().toString()));
		// Stored as "x y z world" separated by spaces; getMob splits on spaces and reads the world
		// name from index 3.
		itemComp.set("loc", new NBTTagString(loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getWorld().getName()));
		
		// Items made before the UUID tag existed receive one here, without changing an existing
		// UUID.
		if(!itemComp.hasKey("UUID"))
			itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	@Override
	public boolean containsMob(ItemStack transporter) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// An item is treated as empty only when its mob tag reads "NONE", compared without regard
		// to case.
		return !itemComp.getString("mob").equalsIgnoreCase("NONE");
	}
	@SuppressWarnings("deprecation")
	@Override
	public ItemStack placeMob(ItemStack transporter, Location loc, Player player) 
	{
		// The glint is removed before the NBT copy is taken, so both returned stacks come from an
		// item without it.
		transporter.removeEnchantment(Enchantment.DURABILITY);
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		Entity entity = getMob(transporter);
		
		if(entity == null)
		{
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));
			// One usage is added back, capped at maxUsages by addUsage. The tags are then re-read
			// from the refunded stack, because the earlier copy does not hold the new usage count.
			transporter = addUsage(transporter, 1);
			nmsTransporter = CraftItemStack.asNMSCopy(transporter);
			itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
			itemComp.set("mob", new NBTTagString("NONE"));
			nmsTransporter.setTag(itemComp);
			return CraftItemStack.asBukkitCopy(nmsTransporter);
		}
		
		((LivingEntity)entity).removePotionEffect(PotionEffectType.INVISIBILITY);
		entity.setInvulnerable(false);
		entity.setSilent(false);
		entity.setGravity(true);
		entity.teleport(loc);
		unfreezeEntity(entity);
		
		itemComp.set("mob", new NBTTagString("NONE"));
		if(!itemComp.hasKey("UUID"))
			itemComp.set("UUID", new NBTTagString(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);
		
		player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
		
		// Particles and sound play 10 ticks after release, at the release location, using the
		// configured effect names, volume and pitch.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() 
		{
			@Override
			public void run() 
			{
				player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
				player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")), plugin.getConfigManager().getSoundEffectVolume("released"), plugin.getConfigManager().getSoundEffectPitch("released"));
				
			}
		}, 10);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	@Override
	public Entity getMob(ItemStack transporter) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		String[] sLoc = itemComp.getString("loc").split(" ");
		Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]), Double.parseDouble(sLoc[2]));
		return getEntityByUniqueId(itemComp.getString("mobID"), loc);
	}
	@Override
	public Entity getEntityByUniqueId(String uniqueId, Location loc) 
	{
		Entity fEntity = null;
		Boolean unload = false;
		
		// The chunk is loaded only when needed and unloaded afterwards unless the mob was found
		// (it must stay in the world for placeMob), so loaded chunks stay as they were.
		if(!loc.getChunk().isLoaded())
		{
			loc.getChunk().load();
			unload = true;
		}
		for(Entity entity : loc.getChunk().getEntities())
			if(entity instanceof LivingEntity)
				if(entity.getUniqueId().toString().equals(uniqueId))
					fEntity = entity;
		if(unload && fEntity == null)
			loc.getChunk().unload();
		return fEntity;
	}

	@Override
	public ItemStack removeUsage(ItemStack transporter, int removeUsages) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("usages", new NBTTagInt(getUsages(transporter)-removeUsages));
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	@Override
	public ItemStack addUsage(ItemStack transporter, int addUsages) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int max = getMaxUsages(transporter);
		int usages = getUsages(transporter);
		if(usages + addUsages > max)
			itemComp.set("usages", new NBTTagInt(max));
		else
			itemComp.set("usages", new NBTTagInt(usages + addUsages));
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	@Override
	public int getUsages(ItemStack transporter) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		return itemComp.getInt("usages");
	}
	@Override
	public int getMaxUsages(ItemStack transporter) 
	{
		net.minecraft.server.v1_13_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		return itemComp.getInt("maxUsages");
	}

	@Override
	public void freezeEntity(Entity en) 
	{
	    net.minecraft.server.v1_13_R2.Entity nmsEn = ((CraftEntity) en).getHandle();
	    NBTTagCompound compound = new NBTTagCompound();
	    nmsEn.c(compound);
	    compound.setByte("NoAI", (byte)1);
	    nmsEn.f(compound);

	}

	@Override
	public void unfreezeEntity(Entity en) 
	{
		net.minecraft.server.v1_13_R2.Entity nmsEn = ((CraftEntity) en).getHandle();
	    NBTTagCompound compound = new NBTTagCompound();
	    nmsEn.c(compound);
	    compound.setByte("NoAI", (byte)0);
	    nmsEn.f(compound);
		
	}

	@Override
	public boolean isTransporterAllowed(String pWorld) 
	{
		for(String world : plugin.getConfigManager().getBlacklist())
			if(pWorld.equalsIgnoreCase(world))
				return false;
		return true;
	}
	
	@Override
	public boolean hasPermissionInProtectedZone(Player player, Location loc) 
	{
		
		if(player.isOp())
			return true;
		
		// Lands: inside a land, only players trusted in that land pass.
		if(plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null)
		{
			Land land = plugin.getLandsAddon().getLand(loc);
			if(land.getTrustedPlayers().contains(player.getUniqueId()))
				return true;
			return false;
		}	
		
		// BentoBox is consulted only through its BSkyblock addon; on an island, the owner or any
		// member passes.
		Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");
		if(bentoBox != null && bentoBox.isEnabled())
		{
			BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);
			AddonsManager aManager = bBox.getAddonsManager();
			Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);
			
			if(bSkyBlock != null)
			{	
				IslandsManager manager = bSkyBlock.getIslands();
				Island optional = manager.getIslandAt(loc).orElse(null);
				if(optional != null)
				{
					Island island = manager.getIslandAt(loc).get();
					if(player.getUniqueId().equals(island.getOwner()) || island.getMembers().containsKey(player.getUniqueId()))
						return true;
					return false;
				}
			}
		}

		Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");
		if(superiorSkyblock != null && superiorSkyblock.isEnabled())
		{
			// SuperiorSkyblock: on an island, the player must appear in the member list returned
			// by getIslandMembers(true).
			com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);
			if(island != null)
			{	
				for(SuperiorPlayer superiorPlayer : island.getIslandMembers(true))
					if(superiorPlayer.getUniqueId().equals(player.getUniqueId()))
						return true;
				return false;
			}
		}

		Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
		if(iridiumSkyblock != null && iridiumSkyblock.isEnabled())
		{
			// IridiumSkyblock: the island's owner passes first, then any listed member.
			com.iridium.iridiumskyblock.database.Island optional = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).orElse(null);
			if(optional != null)
			{
				com.iridium.iridiumskyblock.database.Island island = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).get();
				if(island.getOwner().getUuid().equals(player.getUniqueId()))
					return true;
				for(User user : island.getMembers())
					if(user.getUuid().equals(player.getUniqueId()))
						return true;
				return false;
			}
		}
		
		Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
		if(fabledSkyblock != null && fabledSkyblock.isEnabled())
		{
			// FabledSkyBlock: the player passes only when the island at loc is the player's own
			// island.
			com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
			com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);
			if(locIsland != null)
			{
				if(playerIsland != null && playerIsland.equals(locIsland))
					return true;
				return false;
			}
		}
		
		if(plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null)
		{
			Land land = plugin.getLandsAddon().getLand(loc);
			if(land.getTrustedPlayers().contains(player.getUniqueId()))
				return true;
			return false;
		}	
		
		Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
		if(towny != null && towny.isEnabled())
			return TownyMobTransporter.hasPermission(loc, player);
		
		Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
		if (griefPrevention != null && griefPrevention.isEnabled()) 
		{
			// GriefPrevention: a null result from allowContainers is taken as permission, so
			// container trust in the claim is what counts.
			Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
			if (claim != null) 
			{
				if(claim.allowContainers(player) == null)
					return true;
				return false;
			}
		}
		
		Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
		if (resPlug != null && resPlug.isEnabled()) 
		{
			ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
			if (res != null)
			{
				// Residence: the owner is matched by player name, ignoring case. Other players
				// need all four player flags, and the residence itself must have all three animal
				// flags set.
				if (res.getOwner().equalsIgnoreCase(player.getName()))
					return true;
				ResidencePermissions perms = res.getPermissions();
				if(perms.playerHas(player, Flags.animalkilling, true) && perms.playerHas(player, Flags.mobkilling, true) && perms.playerHas(player, Flags.leash, true) && perms.playerHas(player, Flags.use, true) && perms.has(Flags.animals, true) && perms.has(Flags.nanimals, true) && perms.has(Flags.sanimals, true))
					return true;
				return false;
			}
		}
		
		Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
		Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
		// Both WorldGuard and WorldEdit must be installed; their enabled state is not checked.
		if (wGPlugin != null && wEPlugin != null) 
		{
			RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
			LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
			RegionQuery query = container.createQuery();
			com.sk89q.worldedit.util.Location location =  BukkitAdapter.adapt(loc);
			// Only the first applicable region is checked
			for (ProtectedRegion reg : query.getApplicableRegions(location)) 
			{
				if(reg.hasMembersOrOwners())
				{
					// A region owner passes outright; everyone else, and any region without
					// members or owners, goes through checkFlags.
					if(reg.getOwners().getUniqueIds().contains(player.getUniqueId()))
						return true;
					return this.checkFlags(location, localPlayer, query);
				}else
					return this.checkFlags(location, localPlayer, query);
			}
		}
		return true;
	}
	
	private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query)
	{
		// All three flags must test as allowed for the player at that location; any one denied
		// means false.
		if (query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE))
			return true;
		return false;
	}

	@Override
	public boolean isNPCByCitizens(Entity entity) 
	{
		Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
		if(citPlug != null && citPlug.isEnabled())
		{
			NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
	        if (npc != null) 
	            return true;
	        return false;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	private void addTransporterRecipe()
	{
        // The recipe result is a fresh transporter built with the configured maximum usages, so
        // crafted items start full.
        final ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
        final ShapedRecipe tRecipe = new ShapedRecipe(recipeKey, transporter);
        // The three configured strings are the top, middle and bottom rows of the crafting grid
        // shape.
        tRecipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(), plugin.getConfigManager().getRecipeBottom());
        List<String> materials = plugin.getConfigManager().getMaterials();
        // Each entry is "<shape char>:<material name>"
        for(String material : materials) 
        {
            final String[] split = material.split(":");
            // The first character names the shape symbol and the rest names a Material; for
            // example, "D:DIAMOND" maps 'D' to DIAMOND.
            tRecipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));
        }
        plugin.getServer().addRecipe(tRecipe);
	}

	@Override
	public void updateRecipe() 
	{
		if(Bukkit.getRecipe(recipeKey) != null)
			plugin.getServer().removeRecipe(recipeKey);
		if(plugin.getConfigManager().isRecipeEnabled())
			addTransporterRecipe();
	}
}
