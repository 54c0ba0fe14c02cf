/*
 * Builds the mob transporter item and keeps its state in the item's NBT tag for the 1_15_R1 server
 * internals: a marker, current and maximum usages, the captured mob's type and id, its parking
 * location and a random UUID. setMob captures a mob by freezing it, hiding it and moving it under
 * the world, then records where it went; placeMob finds it again through getMob and
 * getEntityByUniqueId and restores it at the target. Each method that writes the item's tag works
 * on an asNMSCopy and returns a new Bukkit copy, so callers must keep the returned stack. The
 * class also checks world blacklists, asks the installed protection plugins whether a player may
 * act at a location, detects Citizens NPCs and registers the crafting recipe.
 */
package com.obmelin.mobtransporter.modules.v1_15_R1;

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
import net.minecraft.server.v1_15_R1.NBTTagCompound;
import net.minecraft.server.v1_15_R1.NBTTagInt;
import net.minecraft.server.v1_15_R1.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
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

/*
 * Class for methods executed when the NMS version is 1.15
 * 
 */
public class TransporterUtil_1_15 extends TransporterUtility {
	private Main plugin;
	/**
	 * One key shared by addTransporterRecipe and updateRecipe, so the recipe registered at startup
	 * can later be found and removed.
	 */
	private NamespacedKey recipeKey;
	
	public TransporterUtil_1_15(Main plugin) {
		this.plugin = plugin;
		this.recipeKey = new NamespacedKey(plugin, "mobtransporter");
		// The recipe is only registered here when enabled; config changes later go through
		// updateRecipe.
		if(plugin.getConfigManager().isRecipeEnabled()) {
			addTransporterRecipe();
		}
	}
	
	@Override
	public ItemStack getTransporter(int maxUsages) {
		// The configured material name must match a Material constant exactly, since Enum.valueOf
		// throws on any other name.
		ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
		ItemMeta meta = transporter.getItemMeta();
		// Hides the Durability enchantment that setMob adds only to make a loaded transporter
		// glow.
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
		ArrayList<String> lore = new ArrayList<String>();		
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE", "", ""));
		// A new item is full, so with maxUsages 5 the usage line is filled with 5 and 5.
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUsages), Integer.toString(maxUsages)));
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// Tags are applied after the meta is set, and the copy returned here carries both.
		transporter = setUpNBTTags(transporter, maxUsages);
		return transporter;		
	}
	
	@Override
	public void updateTransporter(ItemStack transporter, Player player) {
		// Brings old items in line with the material currently set in the config.
		if(!(transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial())))) {
			transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));
		}
		net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        // An item without a tag is read from an empty compound instead of failing.
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int usages = itemComp.getInt("usages");
		ItemMeta meta = transporter.getItemMeta();
		List<String> lore = meta.getLore();
		// Assumes the lore has at least the two lines that getTransporter creates.
		lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", itemComp.getString("mob"), "", ""));
		// When charging is switched off the usage line is blanked but kept, so the mob line stays
		// at index 0.
		if(plugin.getConfigManager().needsItemToCharge()) {
			lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(usages), Integer.toString(itemComp.getInt("maxUsages"))));
		}else {
			lore.set(1, "");
		}
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// The held slot is emptied and then refilled with the updated stack, replacing whatever
		// the player holds in the main hand.
		player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));
		player.getInventory().setItemInMainHand(transporter);
	}
	
	
	@Override
	public boolean isMobTransporter(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
        if(nmsTransporter.hasTag()) {
			NBTTagCompound itemComp = nmsTransporter.getTag();
	        int isMobTransporter = itemComp.getInt("isMobTransporter");
	        // Only a marker of exactly 1 counts; a missing key or any other value means a plain
	        // item.
	        if (isMobTransporter == 1){
	        	return true;
	        }else {
	        	return false;
	        }
        }else {
        	return false;
        }
	}
	
	@Override
	public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages){
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        itemComp.set("maxUsages", NBTTagInt.a(maxUsages));
        itemComp.set("mob", NBTTagString.a("NONE"));
        itemComp.set("isMobTransporter", NBTTagInt.a(1));
        // Usages start equal to the maximum, so a new transporter is fully charged.
        itemComp.set("usages", NBTTagInt.a(maxUsages));
        // A fresh random UUID is written on every call, replacing any UUID the item already had.
        itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
        nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	
	@Override
	public ItemStack setMob(ItemStack transporter, Entity entity) {
		// The parked mob takes no damage, makes no sound and, with gravity off and downward speed
		// zeroed, does not keep falling.
		entity.setInvulnerable(true);
        entity.setSilent(true);
        entity.setGravity(false);
        if (entity.getVelocity().getY() < 0){
            entity.setVelocity(entity.getVelocity().setY(0));
        }
        freezeEntity(entity);
        ((LivingEntity) entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
        Location loc = entity.getLocation();
        // The offset is the current height plus 60, so any start lands at y = -60 in the same
        // column: from y 70, subtracting 130 gives -60.
        entity.teleport(entity.getLocation().subtract(0, loc.getY() + 60, 0));
		// The location is read again after the teleport so that the stored location is the parking
		// spot, which getMob searches later.
		loc = entity.getLocation();		
        // The enchantment is added before the NMS copy is taken, so the returned copy glows.
        transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        itemComp.set("mob", NBTTagString.a(entity.getType().name()));
        itemComp.set("mobID", NBTTagString.a(entity.getUniqueId().toString()));
        // Stored as "x y z world" separated by spaces; getMob splits it on spaces in the same
        // order.
        itemComp.set("loc", NBTTagString.a(loc.getX()+" "+loc.getY()+" "+loc.getZ()+" "+loc.getWorld().getName()));
        // An existing UUID is kept, so the item keeps its identity across captures.
        if(!itemComp.hasKey("UUID")) {
        	itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
        }
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
	}	
	
	
	@Override
	public boolean containsMob(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        // The stored mob is compared, ignoring case, with the stored NONE marker. A match means
        // the transporter is empty.
        if (!itemComp.getString("mob").equalsIgnoreCase("NONE")) {
        	return true;
		}else {
			return false;
		}
	}
	
	
	@Override
	public ItemStack placeMob(ItemStack transporter, Location loc, Player player) {	
		// The glow is removed before the copy is taken, so both branches return an item without
		// it.
		transporter.removeEnchantment(Enchantment.DURABILITY);				
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        // Null means the stored mob was not found in the chunk at its parking spot.
        Entity entity = getMob(transporter);        
		//If there is a mob in the transporter place it
		if(entity != null) {
			((LivingEntity) entity).removePotionEffect(PotionEffectType.INVISIBILITY);
        	entity.setInvulnerable(false);
            entity.setSilent(false);
            entity.setGravity(true);
            entity.teleport(loc);          
            unfreezeEntity(entity);
            itemComp.set("mob", NBTTagString.a("NONE"));
            if(!itemComp.hasKey("UUID")) {
            	itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
            }
            nmsTransporter.setTag(itemComp);
            player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
            // Effects run 10 ticks later on the main thread: 100 particles spread 0.5 blocks each
            // way, with the sound named by the "released" config entry.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(
	        		plugin,
	        		new Runnable() {
	        			@Override
	        			public void run() {
							player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
							player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")), plugin.getConfigManager().getSoundEffectVolume("released"), plugin.getConfigManager().getSoundEffectPitch("released"));
						}		        		
	        		}, 10L);              
            return CraftItemStack.asBukkitCopy(nmsTransporter);
		//If no mob is in the transporter, notify the player
		}else {
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));
			// The usage spent on this attempt is given back, capped at the maximum by addUsage.
			transporter = addUsage(transporter, 1);
			// addUsage returned a new stack, so the tag is read again; writing the earlier
			// itemComp would drop the added usage.
			nmsTransporter = CraftItemStack.asNMSCopy(transporter);
	        itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
			itemComp.set("mob", NBTTagString.a("NONE"));
			nmsTransporter.setTag(itemComp);
			return CraftItemStack.asBukkitCopy(nmsTransporter);
		}	
	}
	
	
	@Override
	public Entity getMob(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        // Needs a loc tag written by setMob; index 3 is the world name and indexes 0 to 2 are x, y
        // and z.
        String[] sLoc = itemComp.getString("loc").split(" ");
        Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]), Double.parseDouble(sLoc[2]));
		// The mob is looked up by the stored id only within the chunk at the parking location.
		return getEntityByUniqueId(itemComp.getString("mobID"), loc);		
	}
	
	
	@Override
	public Entity getEntityByUniqueId(String uniqueId, Location loc) {
		Entity fEntity = null;
		Boolean unload = false;
		// A chunk loaded here only for the lookup is unloaded again unless the mob was found there,
		// which placeMob still has to move. A chunk that was already loaded stays loaded.
		if(!loc.getChunk().isLoaded()) {
			loc.getChunk().load();
			unload = true;
		}
		// Only living entities in this one chunk are checked, and the one whose UUID string equals
		// the stored id is returned.
		for(Entity entity : loc.getChunk().getEntities()){
		    if(entity instanceof LivingEntity && entity.getUniqueId().toString().equals(uniqueId)){
		    	fEntity = entity;
		    }
		}
		if(unload && fEntity == null) {
			loc.getChunk().unload();
		}
		return fEntity;
	}
	
	
	@Override
	public ItemStack removeUsage(ItemStack transporter, int removeUsages) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        // No lower bound is applied here: 2 usages minus 3 stores -1.
        itemComp.set("usages", NBTTagInt.a(getUsages(transporter) - removeUsages));
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
	}

	@Override
	public ItemStack addUsage(ItemStack transporter, int addUsages) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int max = getMaxUsages(transporter);
		int usages = getUsages(transporter);
		// The sum is capped at the maximum: with max 5, usages 4 and 3 added, 7 is over 5 so 5 is
		// stored; adding 1 stores 5 as well.
		if (usages + addUsages > max) {
			itemComp.set("usages", NBTTagInt.a(max));	        
		}else {
			itemComp.set("usages", NBTTagInt.a(usages + addUsages));
		}
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	
	@Override
	public int getUsages(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// Reads 0 when the item has no usages key.
		return itemComp.getInt("usages");
	}
	
	
	@Override
	public int getMaxUsages(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		return itemComp.getInt("maxUsages");
	}
	
	@Override
	public void freezeEntity(Entity en) {
		net.minecraft.server.v1_15_R1.Entity nmsEn = ((CraftEntity)en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
		// The NoAI byte is set on a compound that is handed first to c and then to f;
		// unfreezeEntity does the same with 0.
		nmsEn.c(compound);
		compound.setByte("NoAI", (byte) 1);
		nmsEn.f(compound);
	}

	@Override
	public void unfreezeEntity(Entity en) {
		net.minecraft.server.v1_15_R1.Entity nmsEn = ((CraftEntity)en).getHandle();
		NBTTagCompound compound = new NBTTagCompound();
		nmsEn.c(compound);
		compound.setByte("NoAI", (byte) 0);
		nmsEn.f(compound);		
	}
	
	@Override
	public boolean isTransporterAllowed(String pWorld) {
		for(String world : plugin.getConfigManager().getBlacklist()) {
			// World names are compared ignoring case; one match with any blacklist entry blocks
			// the transporter.
			if (pWorld.equalsIgnoreCase(world)) {
				return false;
			}
		}
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean hasPermissionInProtectedZone(Player player, Location loc) {
		// Operators pass every check below.
		if(player.isOp()) {
			return true;
		}
		// Checks run in a fixed order and the first system that claims the location decides; a
		// location inside a land is allowed only to players the land trusts.
		if(plugin.getLandsAddon() != null) {
			if(plugin.getLandsAddon().getLand(loc) != null) {
				Land land = plugin.getLandsAddon().getLand(loc);
				if(land.getTrustedPlayers().contains(player.getUniqueId())) {
					return true;
				}else {
					return false;
				}
			}
		}		
		Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");
		if(bentoBox != null && bentoBox.isEnabled()) {
			BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);
			AddonsManager aManager = bBox.getAddonsManager();
			// Only islands of the BSkyblock addon are checked; the owner or any player in the
			// members map may act there.
			Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);
			if(bSkyBlock != null) {
				IslandsManager manager = bSkyBlock.getIslands();
				Island optional = manager.getIslandAt(loc).orElse(null);
				if(optional != null) {
					Island island = manager.getIslandAt(loc).get();
					if(player.getUniqueId().equals(island.getOwner()) || island.getMembers().containsKey(player.getUniqueId())) {
						return true;
					}else {
						return false;
					}
				}
			}
		}
		Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");
		if(superiorSkyblock != null && superiorSkyblock.isEnabled()) {
			com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);
			if(island != null) {
				// Membership comes from getIslandMembers(true); a player not in that list is
				// refused.
				for(SuperiorPlayer superiorPlayer : island.getIslandMembers(true)) {
					if(superiorPlayer.getUniqueId().equals(player.getUniqueId())) {
						return true;
					}	
				}
				return false;
			}			
		}
		Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
		if(iridiumSkyblock != null && iridiumSkyblock.isEnabled()) {
			com.iridium.iridiumskyblock.database.Island optional = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).orElse(null);
			if(optional != null) {
				com.iridium.iridiumskyblock.database.Island island = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).get();								
				// The island owner may act, otherwise the player must be among the island's
				// members.
				if(island.getOwner().getUuid().equals(player.getUniqueId())){
					return true;
				}else {
					for(User user : island.getMembers()) {
						if(user.getUuid().equals(player.getUniqueId())) {
							return true;
						}
					}
					return false;
				}									
			}
		}
		Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
		if(fabledSkyblock != null && fabledSkyblock.isEnabled()) {
			com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
			com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);
			// A location on an island is allowed only when it is the player's own island; a
			// location outside every island returns true at once, so the checks after this one are
			// not reached.
			if(locIsland != null) {
				if(playerIsland != null && playerIsland.equals(locIsland)) {
					return true;
				}else {
					return false;
				}	
			}else {
				return true;
			}
		}
		if(plugin.getLandsAddon() != null) {
			if(plugin.getLandsAddon().getLand(loc) != null) {
				Land land = plugin.getLandsAddon().getLand(loc);
				if(land.getTrustedPlayers().contains(player.getUniqueId())) {
					return true;
				}else {
					return false;
				}
			}
		}
		Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
		if(towny != null && towny.isEnabled()) {
			// When Towny is enabled its answer is final and the checks below it are skipped.
			return TownyMobTransporter.hasPermission(loc, player);
		}
		Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
		if(griefPrevention != null && griefPrevention.isEnabled()) {
			Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
			if(claim != null) {
				// A null result from allowContainers means container access is allowed in the
				// claim.
				if(claim.allowContainers(player) == null) {
						return true;
				}
				return false;
			}			
		}
		Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
		if(resPlug != null && resPlug.isEnabled()) {
			ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
			if(res != null) {
				// The owner is matched by player name ignoring case; anyone else needs four player
				// flags and three area flags, all allowing.
				if(res.getOwner().equalsIgnoreCase(player.getName())){
					return true;
				}else {
					ResidencePermissions perms = res.getPermissions();
					if(perms.playerHas(player, Flags.animalkilling, true) && perms.playerHas(player, Flags.mobkilling, true) && perms.playerHas(player, Flags.leash, true) &&
							perms.playerHas(player, Flags.use, true) && perms.has(Flags.animals, true) &&  perms.has(Flags.nanimals, true) &&  perms.has(Flags.sanimals, true)) {
						return true;
					}else {
						return false;
					}
				}	
			}			
		}
		Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
		Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");		
		// Both plugins only need to be found here; their enabled state is not checked.
		if(wGPlugin != null && wEPlugin != null) {
			RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
		    LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		    RegionQuery query = container.createQuery();
		    com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);		    		    
		    ApplicableRegionSet set = query.getApplicableRegions(location);
		    // Only the first applicable region decides
		    for(ProtectedRegion reg : set) {		    	
		    	// Region owners pass directly; members and everyone else must pass the flag check.
		    	if(reg.hasMembersOrOwners()) {
		    		if(reg.getOwners().getUniqueIds().contains(player.getUniqueId())) {	    			
		    			return true;
		    		}else {
		    			return checkFlags(location, localPlayer, query);		    			
		    		}
		    	}else {
		    		return checkFlags(location, localPlayer, query);
		    	}
		    	
		    }
		}
		// Reached when no protection system claimed the location, so the action is allowed.
		return true;
	}

	private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query) {
		// All three flags must allow the player at the location; one denial refuses.
		if(query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT) && query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE)) {		    			
			return true;
 		}
		return false;
	}

	@Override
	public boolean isNPCByCitizens(Entity entity) {
		Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
		if(citPlug != null && citPlug.isEnabled()) {
			// The Citizens registry returns an NPC only for entities it manages, so a non-null
			// result marks an NPC.
			NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
			if(npc != null) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}	
	
	private void addTransporterRecipe() {
		// The recipe result is a full transporter built with the configured maximum usages.
		ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
		ShapedRecipe tRecipe = new ShapedRecipe(recipeKey, transporter);
		tRecipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(), plugin.getConfigManager().getRecipeBottom());
		List<String> materials = plugin.getConfigManager().getMaterials();
		for(String material : materials) {
			// Each entry has the form key:MATERIAL; for "D:DIAMOND" the shape character 'D' is
			// mapped to Material.DIAMOND, and only the first character before the colon is used.
			String[] split = material.split(":");
			tRecipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));
		}	
		plugin.getServer().addRecipe(tRecipe);
	}

	@Override
	public void updateRecipe() {
		// Any recipe registered under the key is removed first, so a disabled recipe stops being
		// craftable and an enabled one is rebuilt from the current config.
		if(Bukkit.getRecipe(recipeKey) != null) {
			plugin.getServer().removeRecipe(recipeKey);
		}
		if(plugin.getConfigManager().isRecipeEnabled()) {
			addTransporterRecipe();	
		}
	}
}
