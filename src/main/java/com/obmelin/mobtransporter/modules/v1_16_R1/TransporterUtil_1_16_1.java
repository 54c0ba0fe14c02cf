package com.obmelin.mobtransporter.modules.v1_16_R1;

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
import java.util.List;
import java.util.UUID;

import me.angeschossen.lands.api.land.Land;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagInt;
import net.minecraft.server.v1_16_R1.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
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
 * Transporter for the v1_16_R1 server internals. All transporter state lives in item NBT:
 * isMobTransporter, usages, maxUsages, mob, mobID, loc and UUID. Methods that edit NBT work on a
 * copy and return a new stack, so callers must use the returned item.
 */
public class TransporterUtil_1_16_1 extends TransporterUtility {

	private Main plugin;
	private NamespacedKey recipeKey;
	
	public TransporterUtil_1_16_1(Main plugin) {
		this.plugin = plugin;
		// This key is shared by addTransporterRecipe and updateRecipe so the recipe can be found
		// and replaced later.
		this.recipeKey = new NamespacedKey(plugin, "mobtransporter");
		if(plugin.getConfigManager().isRecipeEnabled()) this.addTransporterRecipe();
	}
	
	/**
	 * Return a new ItemStack of the Mob-Transporter
	 * @param maxUses Max of the transporter usages
	 * @return ItemStack of the mob-transporter
	 */
	@SuppressWarnings("deprecation")
	public ItemStack getTransporter(int maxUses) {
		ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
		ItemMeta meta = transporter.getItemMeta();
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE", "", ""));
		// The usages line shows maxUses for both the current and the maximum count.
		lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUses), Integer.toString(maxUses)));
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// The NBT is written last and onto a copy. The meta must already be set so the copy
		// carries it, and the returned stack replaces the local one.
		transporter = setUpNBTTags(transporter, maxUses);
		return transporter;
	}
	
	/**
	 * Updates the Transporter item
	 * @param transporter Item to update
	 */
	@SuppressWarnings("deprecation")
	public void updateTransporter(ItemStack transporter, Player player) {
		//If the transporter does not match the material put on the config, then change it
		if(!transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()))) transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int usages = itemComp.getInt("usages");
		ItemMeta meta = transporter.getItemMeta();
		List<String> lore = meta.getLore();
		// Lore line 0 is the mob and line 1 is the usages, in the order getTransporter builds
		// them. When charging is off, line 1 is blanked rather than removed so the indexes stay
		// fixed.
		lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", itemComp.getString("mob"), "", ""));
		if(plugin.getConfigManager().needsItemToCharge()) {
			lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(usages), Integer.toString(itemComp.getInt("maxUsages"))));
		}else {
			lore.set(1, "");
		}
		meta.setLore(lore);
		transporter.setItemMeta(meta);
		// The result always goes to the held slot, so the item passed in is expected to be the one
		// in the main hand.
		player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));
		player.getInventory().setItemInMainHand(transporter);
	}
	
	/**
	 * Checks if item is a Mob Transporter
	 * @param item ItemStack to check
	 * @return True if it is the Mob Transporter, false is it is not
	 */
	public boolean isMobTransporter(ItemStack item) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
		if(nmsTransporter.hasTag()) {
			NBTTagCompound itemComp = nmsTransporter.getTag();
			int isMobTransporter = itemComp.getInt("isMobTransporter");
			// Only the marker value 1 counts. A missing key reads as 0.
			if(isMobTransporter == 1) return true;
			return false;
		}
		return false;
	}
	
	/**
	 * Set up the NBTag of the item
	 * @param transporter ItemStack to add the NBTags
	 * @param maxUsages Max number of usages
	 * @return The item with all the NBTags added
	 */
	public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("maxUsages", NBTTagInt.a(maxUsages));
		itemComp.set("mob", NBTTagString.a("NONE"));
		itemComp.set("isMobTransporter", NBTTagInt.a(1));
		// A new transporter starts full, with usages equal to maxUsages.
		itemComp.set("usages", NBTTagInt.a(maxUsages));
		// Each new transporter gets its own random UUID. Items whose NBT differs do not stack, so
		// two fresh transporters stay separate.
		itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	
	/**
	 * Adds the mob to the Transporter item
	 * @param transporter ItemStack to put the mob
	 * @param entity Mob to add
	 * @return The item modified with the Mob added
	 */
	public ItemStack setMob(ItemStack transporter, Entity entity) {
		entity.setInvulnerable(true);
		entity.setSilent(true);
		// Gravity is off and any downward velocity is cleared so the hidden mob stays where it is
		// put.
		entity.setGravity(false);
		if(entity.getVelocity().getY() < 0) entity.setVelocity(entity.getVelocity().setY(0));//Stops the falling of the mob
		freezeEntity(entity);
		((LivingEntity) entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
		Location loc = entity.getLocation();
		// The offset is the mob's own Y plus 60, so it always lands at Y -60 in the same X and Z;
		// from Y 70 it moves down 130. The position is read again after the teleport, so "loc"
		// stores the hidden spot, and getMob searches that chunk.
		entity.teleport(entity.getLocation().subtract(0, loc.getY()+60, 0));//Remove the mob from the world
		loc = entity.getLocation();
		// With HIDE_ENCHANTS set, this enchantment shows only as the glint that marks a full
		// transporter. placeMob removes it.
		transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		itemComp.set("mob", NBTTagString.a(entity.getType().name()));
		itemComp.set("mobID", NBTTagString.a(entity.getUniqueId().toString()));
		itemComp.set("loc", NBTTagString.a(loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getWorld().getName()));
		if(!itemComp.hasKey("UUID")) itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);

	}
	
	/**
	 * Checks if the Transporter item has a mob inside
	 * @param transporter
	 * @return True if has a mob inside, false if not
	 */
	public boolean containsMob(ItemStack transporter) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// The mob tag is compared, ignoring case, with the stored NONE marker.
		return !itemComp.getString("mob").equalsIgnoreCase("NONE");
	}
	
	/**
	 * Place the Mob on the specified loc
	 * @param transporter
	 * @param loc Location to place the mob
	 * @return Item With no mob inside
	 */
	public ItemStack placeMob(ItemStack transporter, Location loc, Player player) {
		transporter.removeEnchantment(Enchantment.DURABILITY);
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		Entity entity = getMob(transporter);
		// The stored mob is gone, so one usage is given back and the item is reset to NONE. The
		// glint was already removed above, so this stack comes back plain too.
		if(entity == null)  {
			player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));
			transporter = addUsage(transporter, 1);
			nmsTransporter = CraftItemStack.asNMSCopy(transporter);
			itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
			itemComp.set("mob", NBTTagString.a("NONE"));
			nmsTransporter.setTag(itemComp);
			return CraftItemStack.asBukkitCopy(nmsTransporter);
		}
		((LivingEntity) entity).removePotionEffect(PotionEffectType.INVISIBILITY);
		entity.setInvulnerable(false);
		entity.setSilent(false);
		entity.setGravity(true);
		entity.teleport(loc);
		unfreezeEntity(entity);//Release the mob from the transporter
		itemComp.set("mob", NBTTagString.a("NONE"));
		if(!itemComp.hasKey("UUID")) itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
		nmsTransporter.setTag(itemComp);
		player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
		// The effects run 10 ticks later, which is half a second at 20 ticks per second.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			@Override
			public void run() {
				player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
	    		player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")), plugin.getConfigManager().getSoundEffectVolume("released"), plugin.getConfigManager().getSoundEffectPitch("released"));
			}
		}, 10);//Spawn effects
		return CraftItemStack.asBukkitCopy(nmsTransporter);

	}
	
	/**
	 * Gives the desired mob by the transporter
	 * @param transporter
	 * @return Mob
	 */
	public Entity getMob(ItemStack transporter) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		String[] sLoc = itemComp.getString("loc").split(" ");
		// "loc" is stored as "x y z world" with single spaces, so indexes 0 to 2 are the
		// coordinates and index 3 is the world name.
		Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]), Double.parseDouble(sLoc[2]));
		return getEntityByUniqueId(itemComp.getString("mobID"), loc);
	}
	
	/**
	 * Returns the entity with the unique id and loc
	 * @param uniqueId
	 * @param loc
	 * @return Entity with the uniqueId on the loc
	 */
    public Entity getEntityByUniqueId(String uniqueId, Location loc) {
    	
        // Only the chunk at loc is searched, and only living entities count. The last match wins,
        // and the result is null if none is found.
        Entity fEntity = null;
        Boolean unload = false;
        if(!loc.getChunk().isLoaded()) {//Load the chunk before search
        	loc.getChunk().load();
        	unload = true;
        }
        for (Entity entity : loc.getChunk().getEntities()) {
            if (entity instanceof LivingEntity && entity.getUniqueId().toString().equals(uniqueId)) {
                fEntity = entity;
            }
        }
        // The chunk is unloaded only if this method loaded it and found no mob, so chunks that were
        // already loaded stay as they were and a found mob can still be moved.
        if(unload && fEntity == null) loc.getChunk().unload();//Unloads the chunk again
        return fEntity;
        
    }
	
	/**
	 * Removes usages from the Transporter item
	 * @param transporter Itemstack
	 * @param removeUsages Amount of usages to remove
	 * @return The modified ItemStack
	 */
	public ItemStack removeUsage(ItemStack transporter, int removeUsages) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		// The new value is the current usages minus removeUsages, so 5 minus 1 gives 4.
		itemComp.set("usages", NBTTagInt.a(getUsages(transporter) - removeUsages));
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	
	/**
	 * Add usages to the transporter itemstack
	 * @param transporter
	 * @param addUsages
	 * @return New ItemStack edited with the new amount of usages
	 */
	public ItemStack addUsage(ItemStack transporter, int addUsages) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		int max = getMaxUsages(transporter);
		int usages = getUsages(transporter);
		// The result is capped at maxUsages. With max 10, usages 9 and 3 added, the result is 10.
		if(usages + addUsages > max) itemComp.set("usages", NBTTagInt.a(max));
			else itemComp.set("usages", NBTTagInt.a(usages+addUsages));
		nmsTransporter.setTag(itemComp);
		return CraftItemStack.asBukkitCopy(nmsTransporter);
	}
	
	/**
	 * Return the number of usages left
	 * @param transporter
	 * @return Return usages
	 */
	public int getUsages(ItemStack transporter) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		return itemComp.getInt("usages");
	}
	
	/**
	 * Return the max of usages the Transporter item has
	 * @param transporter
	 * @return Max of usages
	 */
	public int getMaxUsages(ItemStack transporter) {
		net.minecraft.server.v1_16_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
		NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
		return itemComp.getInt("maxUsages");
	}
	
	/**
	 * Freezes the entity by disabling its AI
	 * @param entity
	 */
    public void freezeEntity(Entity entity) {
        net.minecraft.server.v1_16_R1.Entity nmsEn = ((CraftEntity) entity).getHandle();
        NBTTagCompound compound = new NBTTagCompound();
        nmsEn.a_(compound);
        // NoAI 1 keeps the mob still while it is held. unfreezeEntity writes 0 to release it.
        compound.setByte("NoAI", (byte) 1);
        nmsEn.load(compound);
    }
    
    /**
     * Unfreezes the entity by enabling its AI again
     * @param entity
     */
    public void unfreezeEntity(Entity entity) {
        net.minecraft.server.v1_16_R1.Entity nmsEn = ((CraftEntity) entity).getHandle();
        NBTTagCompound compound = new NBTTagCompound();
        nmsEn.a_(compound);
        compound.setByte("NoAI", (byte) 0);
        nmsEn.load(compound);
    }
    
    /**
     * Checks if the world is allowed to use the transporter or not
     * @param worldName
     * @return False if the world is blacklisted, true otherwise
     */
    public boolean isTransporterAllowed(String worldName) {
    	List<String> blacklist = plugin.getConfigManager().getBlacklist();
    	for(String world : blacklist) {
    		// World names are matched ignoring case.
    		if(worldName.equalsIgnoreCase(world)) return false;
    	}
    	return true;
    }
    
    /**
     * Checks if the player has permission in this zone
     * @param player
     * @param loc
     * @return True if can, false if don't
     */
    public boolean hasPermissionInProtectedZone(Player player, Location loc) {
    	
    	//Checks for OP permissions first
    	if(player.isOp()) return true;
    	
    	//Lands compatibility
    	if(plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null) {
			Land land = plugin.getLandsAddon().getLand(loc);
			// Only trusted players of the land pass.
			if(land.getTrustedPlayers().contains(player.getUniqueId())) return true;
			return false;
		}
    	
    	//BentoBox
    	Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");
    	if(bentoBox != null && bentoBox.isEnabled()) {
    		BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);
        	AddonsManager aManager = bBox.getAddonsManager();
        	// Only the BSkyblock addon is consulted. The owner and any player in the members map
        	// pass.
        	Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);
        	if(bSkyBlock != null) {
        		IslandsManager manager = bSkyBlock.getIslands();
        		Island optional = manager.getIslandAt(loc).orElse(null);
        		if(optional != null) {
        			Island island = manager.getIslandAt(loc).get();
        			if(player.getUniqueId().equals(island.getOwner()) || island.getMembers().containsKey(player.getUniqueId())) return true;
        			return false;
        		}
        	}
    	}
    	
    	//SuperiorSkyBlock
    	Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");
    	if(superiorSkyblock != null && superiorSkyblock.isEnabled()) {
    		com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);
    		if(island != null) {
    			for(SuperiorPlayer superiorPlayer : island.getIslandMembers(true)) if(superiorPlayer.getUniqueId().equals(player.getUniqueId())) return true;
    			return false;
    		}
    	}
    	
    	//IridiumSkyblock
    	Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
    	if(iridiumSkyblock != null && iridiumSkyblock.isEnabled()) {
    		com.iridium.iridiumskyblock.database.Island optional = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).orElse(null);
    		if(optional != null) {
    			com.iridium.iridiumskyblock.database.Island island = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).get();
    			if(island.getOwner().getUuid().equals(player.getUniqueId())) return true;
    			for(User user : island.getMembers()) if(user.getUuid().equals(player.getUniqueId())) return true;
    			return false;
    		}
    	}
    	
    	//FabledSkyblock
    	Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
    	if(fabledSkyblock != null && fabledSkyblock.isEnabled()) {
    		com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
    		com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);
    		// When FabledSkyBlock is enabled, a location with no island returns true right away,
    		// and the Towny, GriefPrevention, Residence and WorldGuard checks are skipped.
    		if(locIsland != null) {
    			if(playerIsland != null && playerIsland.equals(locIsland)) return true;
    			return false;
    		}
    		return true;
    	}
    	
    	//Lands addon compatibility
		if(plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null) {
			Land land = plugin.getLandsAddon().getLand(loc);
			if(land.getTrustedPlayers().contains(player.getUniqueId())) return true;
			return false;
		}
    	
    	//Towny Compatibility
    	Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
    	if(towny != null && towny.isEnabled()) return TownyMobTransporter.hasPermission(loc, player);
    	
    	//GriefPrevention Compatibility
    	Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
    	if(griefPrevention != null && griefPrevention.isEnabled()) {
    		Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
    		if(claim != null) {
    			// GriefPrevention returns a null denial reason when container access is allowed.
    			if(claim.allowContainers(player) == null) return true;
    			return false;
    		}
    	}
    	
    	//Residence Compatibility
    	Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
    	if(resPlug != null && resPlug.isEnabled()) {
    		ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
        	if(res != null) {
        		// The owner is matched by player name, ignoring case. Anyone else needs all four
        		// player flags and all three area flags.
        		if(res.getOwner().equalsIgnoreCase(player.getName())) return true;
        		ResidencePermissions perms = res.getPermissions();
        		if(perms.playerHas(player, Flags.animalkilling, true)
        				&& perms.playerHas(player, Flags.mobkilling, true) 
        				&& perms.playerHas(player, Flags.leash, true)
        				&& perms.playerHas(player, Flags.use, true)
        				&& perms.has(Flags.animals, true)
        				&& perms.has(Flags.nanimals, true)
        				&& perms.has(Flags.sanimals, true)
        				) return true;
        		return false;
        	}
    	}
    	
    	//WorldGuard Compatibility
    	Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
    	Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
    	// This requires WorldGuard and WorldEdit to be installed, but it does not check whether
    	// they are enabled.
    	if(wGPlugin != null && wEPlugin != null) {
    		RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
    		LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
    		RegionQuery query = container.createQuery();
    		com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);
    		//Only the first applicable region is checked
    		for(ProtectedRegion reg : query.getApplicableRegions(location)) {
    			if(reg.hasMembersOrOwners()) {
    				// Owners always pass. Members get no bypass and, like everyone else, pass only
    				// through checkFlags.
    				if(reg.getOwners().getUniqueIds().contains(player.getUniqueId())) return true;
    				return checkFlags(location, localPlayer, query);
    			}else return checkFlags(location, localPlayer, query);
    		}
    	}
    	
    	// A location that no supported plugin claims is allowed.
    	return true;
    }
    
    private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query) {
    	// MOB_SPAWNING, INTERACT and USE must all be allowed for the player at this location.
    	if(query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING)
				&& query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT)
				&& query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE)) return true;
		return false;
    }
    
    /**
     * Check if the entity is a NPC managed by Citizen or not
     * @param entity
     * @return True if is NPC, false if not
     */
    public boolean isNPCByCitizens(Entity entity) {
    	Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
    	if(citPlug != null && citPlug.isEnabled()) {
    		NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity); 
    		// When Citizens is not enabled, no entity counts as an NPC.
    		if(npc != null) return true;
    		return false;
    	}
    	return false;
    }
    
    /**
     * Add and register the recipe to the server
     */
    @SuppressWarnings("deprecation")
	private void addTransporterRecipe() {
    	// The recipe result is built once, when the recipe is registered.
    	ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
    	ShapedRecipe tRecipe = new ShapedRecipe(recipeKey, transporter);
    	tRecipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(), plugin.getConfigManager().getRecipeBottom());
    	List<String> materials = plugin.getConfigManager().getMaterials();
    	for(String material : materials) {
    		// Each entry has the form "key:MATERIAL", for example "D:DIAMOND". Only the first
    		// character of the key is used as the shape symbol, and an unknown material name makes
    		// Material.valueOf throw.
    		String[] split = material.split(":");
    		tRecipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));
    	}
    	plugin.getServer().addRecipe(tRecipe);
    }
    
    /**
     * Removes the old recipe and add a new one
     */
    public void updateRecipe() {
    	// The same key is used again, so the old recipe is removed before a new one is added under
    	// it.
    	if(Bukkit.getRecipe(recipeKey) != null) {
    		plugin.getServer().removeRecipe(recipeKey);
    	}
    	if(plugin.getConfigManager().isRecipeEnabled()) addTransporterRecipe();
    }

}
