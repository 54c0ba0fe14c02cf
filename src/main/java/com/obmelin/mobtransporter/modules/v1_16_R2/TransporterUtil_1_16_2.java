/*
 * Creates and manages a "mob transporter" item on a 1.16 (v1_16_R2) server, keeping all of its
 * state in NBT tags: isMobTransporter, mob, mobID, loc, usages, maxUsages and UUID. Every tag read
 * or write converts the Bukkit stack to an NMS copy and back, so each method that changes tags
 * returns a new stack that the caller must use in place of the old one. setMob hides and freezes a
 * living mob, moves it below the world and records its id and position. placeMob later finds it in
 * that chunk through getMob and getEntityByUniqueId, then restores it at the target location.
 * hasPermissionInProtectedZone checks the installed protection plugins in a fixed order, and the
 * first one that covers the location decides the result.
 */
package com.obmelin.mobtransporter.modules.v1_16_R2;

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
import net.minecraft.server.v1_16_R2.NBTTagCompound;
import net.minecraft.server.v1_16_R2.NBTTagInt;
import net.minecraft.server.v1_16_R2.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R2.inventory.CraftItemStack;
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
 * Version-specific TransporterUtility that works on NMS ItemStack and Entity handles directly. Its
 * NBT key names must stay the same across all methods, because items are written by one method and
 * read by another.
 */
public class TransporterUtil_1_16_2 extends TransporterUtility{

    private Main plugin;
    /**
     * One key is used both to add and to remove the recipe, so updateRecipe can replace the recipe
     * registered here.
     */
    private NamespacedKey recipeKey;

    public TransporterUtil_1_16_2(Main plug) {
        this.plugin  = plug;
        this.recipeKey = new NamespacedKey(plugin, "mobtransporter");
        // The recipe result is built with getTransporter, so the config and message managers must
        // already be usable when this constructor runs.
        if(plugin.getConfigManager().isRecipeEnabled()) addTransporterRecipe();
    }

    /**
     * The lore is built in a fixed order: index 0 holds the mob line and index 1 the usages line,
     * because updateTransporter overwrites exactly those two indexes. With maxUsages 5, the usages
     * line is filled with "5" and "5" and the tags start at usages 5 of 5.
     */
    public ItemStack getTransporter(int maxUsages){
        // Material.valueOf throws IllegalArgumentException if the configured name is not an exact
        // Material constant.
        ItemStack transporter = new ItemStack(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()), 1);
        ItemMeta meta = transporter.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name", false));
        ArrayList<String> lore = new ArrayList<>();
        lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", "NONE","",""));
        lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(maxUsages), Integer.toString(maxUsages)));
        meta.setLore(lore);
        transporter.setItemMeta(meta);
        // setUpNBTTags returns a separate stack, so the reassignment is what keeps the tags.
        transporter = setUpNBTTags(transporter, maxUsages);
        return transporter;
    }

    /**
     * Rebuilds lore indexes 0 and 1 from the tags, so the item's lore must already have at least
     * two entries. When charging is off, the usages line is replaced with an empty string instead
     * of being removed, which keeps the index layout intact.
     */
    public void updateTransporter(ItemStack transporter, Player player){
        // Converts items created under an earlier configured material to the current one.
        if(!transporter.getType().equals(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()))){
            transporter.setType(Material.valueOf(plugin.getConfigManager().getTransporterMaterial()));
        }
        // Reads from a copy, so the tag values used here reflect the stack as passed in, including
        // the type change above.
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
        int usages = itemComp.getInt("usages");
        ItemMeta meta = transporter.getItemMeta();
        List<String> lore = meta.getLore();
        lore.set(0, plugin.getMsgManager().getSpecialMessage("Transporter.item.mob", itemComp.getString("mob"),"",""));
        if(plugin.getConfigManager().needsItemToCharge()) {
            lore.set(1, plugin.getMsgManager().getSpecialMessage("Transporter.item.usages", "", Integer.toString(usages),
                    Integer.toString(itemComp.getInt("maxUsages"))));
        }else{
            lore.set(1, "");
        }
        meta.setLore(lore);
        transporter.setItemMeta(meta);

        // The held slot is the main-hand slot, so it is emptied before the updated stack is
        // written back into it.
        player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR, 1));
        player.getInventory().setItemInMainHand(transporter);

    }

    /**
     * Returns true only when the isMobTransporter tag reads exactly 1. A missing tag reads as 0,
     * and an item with no tag compound returns false straight away.
     */
    public boolean isMobTransporter(ItemStack item){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
        if(nmsTransporter.hasTag()){
            NBTTagCompound itemComp = nmsTransporter.getTag();
            int isMobTransporter =  itemComp.getInt("isMobTransporter");
            if(isMobTransporter==1){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Resets the item to an empty state: mob NONE and usages equal to maxUsages. It also writes a
     * fresh random UUID, so each item built here carries a distinct tag value, and items whose
     * tags differ do not stack.
     */
    public ItemStack setUpNBTTags(ItemStack transporter, int maxUsages){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
        itemComp.set("maxUsages", NBTTagInt.a(maxUsages));
        itemComp.set("mob", NBTTagString.a("NONE"));
        itemComp.set("isMobTransporter", NBTTagInt.a(1));
        itemComp.set("usages", NBTTagInt.a(maxUsages));
        itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));

        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * The entity is cast to LivingEntity, so anything else throws ClassCastException. The item's
     * mob, mobID and loc tags record the entity's position after the teleport, because that is
     * where getMob later looks for it.
     */
    public ItemStack setMob(ItemStack transporter, Entity entity){
        //PREVENT MOB FROM ATTACKING YOU ETC
        entity.setInvulnerable(true);
        entity.setSilent(true);
        entity.setGravity(false);

        // Only downward motion is cleared, so that with gravity off the mob does not keep falling
        // after it is stored.
        if (entity.getVelocity().getY() < 0) {
            entity.setVelocity(entity.getVelocity().setY(0));
        }
        //Disable the mob's AI while it is stored
        freezeEntity(entity);


        ((LivingEntity) entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1, false, false));
        // The move sets Y to exactly -60 wherever the mob stood. For example, at y 70 the code
        // subtracts 70 + 60 = 130, giving -60.
        Location loc = entity.getLocation();
        entity.teleport(entity.getLocation().subtract(0,loc.getY() + 60, 0));
        // Read again after the teleport so the stored coordinates, and therefore the chunk
        // searched later, match where the mob now is.
        loc = entity.getLocation();

        // Added to the Bukkit stack before the NMS copy is taken, so the enchantment is carried
        // into the returned stack. HIDE_ENCHANTS from getTransporter hides its name while the item
        // still shows the enchanted glint.
        transporter.addUnsafeEnchantment(Enchantment.DURABILITY, 1);

        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
        itemComp.set("mob", NBTTagString.a(entity.getType().name()));
        itemComp.set("mobID", NBTTagString.a(entity.getUniqueId().toString()));
        // Stored as "x y z world" separated by spaces, which is the order getMob splits and
        // parses.
        itemComp.set("loc", NBTTagString.a(loc.getX() + " " + loc.getY() + " " + loc.getZ() + " " + loc.getWorld().getName()));
        // An existing UUID is kept, so the item's identity tag does not change when it picks up a
        // mob.
        if(!itemComp.hasKey("UUID")){
            itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
        }
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    public boolean containsMob(ItemStack transporter){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
        return !itemComp.getString("mob").equalsIgnoreCase("NONE");
    }

    /**
     * The enchantment is removed before the NMS copy is taken, so both the success and the failure
     * result lose the glint. The copy taken here keeps the stored mob tags until they are reset
     * below.
     */
    public ItemStack placeMob(ItemStack transporter, Location loc, Player player){
        transporter.removeEnchantment(Enchantment.DURABILITY);
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();

        Entity entity = getMob(transporter);

        // The mob could not be found in its stored chunk. The usage is refunded (addUsage caps it
        // at maxUsages) and the item is reset to hold no mob.
        if(entity == null){
            player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.no-mob", true));
            transporter = addUsage(transporter, 1);
            // addUsage returned a new stack, so the NMS copy and compound are taken again from it;
            // editing the earlier compound would drop the refunded usage.
            nmsTransporter = CraftItemStack.asNMSCopy(transporter);
            itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
            itemComp.set("mob", NBTTagString.a("NONE"));
            nmsTransporter.setTag(itemComp);
            return CraftItemStack.asBukkitCopy(nmsTransporter);
        }

        ((LivingEntity) entity).removePotionEffect(PotionEffectType.INVISIBILITY);
        entity.setInvulnerable(false);
        entity.setSilent(false);
        entity.setGravity(true);
        entity.teleport(loc);
        unfreezeEntity(entity);

        itemComp.set("mob", NBTTagString.a("NONE"));
        if(!itemComp.hasKey("UUID")){
            itemComp.set("UUID", NBTTagString.a(UUID.randomUUID().toString()));
        }

        nmsTransporter.setTag(itemComp);
        player.sendMessage(plugin.getMsgManager().getMessage("Transporter.usage.released", true));
        // The particles and sound play 10 ticks after release (half a second at 20 ticks per
        // second), at the target location. Their names come from config through valueOf, which
        // throws on an unknown name when the task runs.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                player.getWorld().spawnParticle(Particle.valueOf(plugin.getConfigManager().getParticlesEffect()), loc, 100, 0.5, 0.5, 0.5);
                player.getWorld().playSound(loc, Sound.valueOf(plugin.getConfigManager().getSoundEffect("released")),
                        plugin.getConfigManager().getSoundEffectVolume("released"), plugin.getConfigManager().getSoundEffectPitch("released"));
            }
        }, 10L);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * Parses the loc tag as x, y, z at indexes 0 to 2 and the world name at index 3. It then looks
     * up the stored mobID in that location's chunk and returns null if no living entity there has
     * that id.
     */
    public Entity getMob(ItemStack transporter){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
        String[] sLoc = itemComp.getString("loc").split(" ");
        Location loc = new Location(Bukkit.getWorld(sLoc[3]), Double.parseDouble(sLoc[0]), Double.parseDouble(sLoc[1]), Double.parseDouble(sLoc[2]));
        return getEntityByUniqueId(itemComp.getString("mobID"), loc);
    }

    /**
     * Compares UUIDs as strings against every entity in one chunk and skips non-living entities.
     * If several entities matched, the last one in iteration order would be returned.
     */
    public Entity getEntityByUniqueId(String uniqueId, Location loc){
        Entity fEntity = null;
        Boolean unload = false;
        // A chunk's entities are only reachable while it is loaded, so it is loaded for the lookup
        // and unloaded afterwards only if this method loaded it and found no mob to move.
        if(!loc.getChunk().isLoaded()){
            loc.getChunk().load();
            unload = true;
        }
        for(Entity entity : loc.getChunk().getEntities()){
            if(entity instanceof LivingEntity && entity.getUniqueId().toString().equals(uniqueId)){
                fEntity = entity;
            }
        }
        // A chunk that was already loaded is never unloaded here. A chunk loaded by this method
        // stays loaded when the mob is found, so placeMob can then teleport it.
        if(unload && fEntity == null) loc.getChunk().unload();
        return fEntity;
    }

    /**
     * Subtracts from the current count read through getUsages; for example, usages 5 with
     * removeUsages 1 stores 4.
     */
    public ItemStack removeUsage(ItemStack transporter, int removeUsages){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();

        itemComp.set("usages", NBTTagInt.a(getUsages(transporter)-removeUsages));
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * Caps the result at maxUsages. With max 5, usages 4 and addUsages 3, the sum 7 is over 5, so
     * 5 is stored; with addUsages 1, 5 is stored as well, because the cap applies only when the
     * sum exceeds the max.
     */
    public ItemStack addUsage(ItemStack transporter, int addUsages){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();

        int max = getMaxUsages(transporter);
        int usages = getUsages(transporter);

        if(usages+addUsages>max){
            itemComp.set("usages", NBTTagInt.a(max));
        }else{
            itemComp.set("usages", NBTTagInt.a(usages+addUsages));
        }
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * A stack with no tag compound, or no usages key, reads as 0.
     */
    public int getUsages(ItemStack transporter){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
        return itemComp.getInt("usages");
    }

    /**
     * Reads 0 when the maxUsages key is absent, which also makes addUsage cap any item without it
     * at 0.
     */
    public int getMaxUsages(ItemStack transporter){
        net.minecraft.server.v1_16_R2.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = (nmsTransporter.hasTag()) ? nmsTransporter.getTag() : new NBTTagCompound();
        return itemComp.getInt("maxUsages");
    }


    /**
     * Sets the NoAI byte to 1 in a compound and loads that compound into the entity's server-side
     * handle, which stops the mob from moving on its own while it is stored.
     */
    public void freezeEntity(Entity en){
        net.minecraft.server.v1_16_R2.Entity nmsEn = ((CraftEntity) en).getHandle();
        NBTTagCompound compound = new NBTTagCompound();
        nmsEn.a_(compound);
        compound.setByte("NoAI", (byte) 1);
        nmsEn.load(compound);
    }

    /**
     * Same procedure as freezeEntity with NoAI set to 0. placeMob calls it after teleporting the
     * mob to its target.
     */
    public void unfreezeEntity(Entity en){
        net.minecraft.server.v1_16_R2.Entity nmsEn = ((CraftEntity) en).getHandle();
        NBTTagCompound compound = new NBTTagCompound();
        nmsEn.a_(compound);
        compound.setByte("NoAI", (byte) 0);
        nmsEn.load(compound);
    }

    /**
     * World names are compared case-insensitively. An empty blacklist allows every world.
     */
    public boolean isTransporterAllowed(String pWorld){
        for(String world : plugin.getConfigManager().getBlacklist()){
            if(pWorld.equalsIgnoreCase(world)){
                return false;
            }
        }
        return true;
    }

    /**
     * Operators always pass. Otherwise each protection plugin in turn returns a result only if it
     * covers the location, and the method returns true when none of them does. When FabledSkyBlock
     * is enabled it decides for every location, and so does Towny when it is reached, so the
     * checks after either one are then never used.
     */
    public boolean hasPermissionInProtectedZone(Player player, Location loc){
        if(player.isOp()) return true;

        //LANDS
        if(plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null){
            Land land = plugin.getLandsAddon().getLand(loc);
            if(land.getTrustedPlayers().contains(player.getUniqueId())){
                return true;
            }else
                return false;
        }

        //BENTOBOX
        Plugin bentoBox = plugin.getServer().getPluginManager().getPlugin("BentoBox");
        if (bentoBox != null && bentoBox.isEnabled()) {
            BentoBox bBox = JavaPlugin.getPlugin(BentoBox.class);
            AddonsManager aManager = bBox.getAddonsManager();
            // Only the BSkyblock addon's islands are checked. Without that addon, BentoBox falls
            // through to the next plugin.
            Addon bSkyBlock = aManager.getAddonByName("BSkyblock").orElse(null);
            if (bSkyBlock != null) {
                IslandsManager manager = bSkyBlock.getIslands();
                Island optional = manager.getIslandAt(loc).orElse(null);
                if (optional != null) {
                    Island island = manager.getIslandAt(loc).get();
                    // The island owner or any key in the island's members map is allowed; everyone
                    // else on the island is refused.
                    if (player.getUniqueId().equals(island.getOwner()) || island.getMembers().containsKey(player.getUniqueId())) {
                        return true;
                    }
                    return false;
                }
            }
        }

        //SuperiorSkyblock2
        Plugin superiorSkyblock = plugin.getServer().getPluginManager().getPlugin("SuperiorSkyblock2");
        if (superiorSkyblock != null && superiorSkyblock.isEnabled()) {
            com.bgsoftware.superiorskyblock.api.island.Island island = SuperiorSkyblockAPI.getIslandAt(loc);
            if (island != null) {
                // Matches the player's UUID against the island's member list; an island where the
                // player is not listed refuses.
                for (SuperiorPlayer superiorPlayer : island.getIslandMembers(true)) {
                    if (superiorPlayer.getUniqueId().equals(player.getUniqueId())) {
                        return true;
                    }
                }
                return false;
            }
        }

        //IridiumSkyblock
        Plugin iridiumSkyblock = plugin.getServer().getPluginManager().getPlugin("IridiumSkyblock");
        if (iridiumSkyblock != null && iridiumSkyblock.isEnabled()) {
            com.iridium.iridiumskyblock.database.Island optional = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).orElse(null);
            if (optional != null) {
                com.iridium.iridiumskyblock.database.Island island = IridiumSkyblockAPI.getInstance().getIslandViaLocation(loc).get();
                // The owner is checked first, then each member by UUID.
                if (island.getOwner().getUuid().equals(player.getUniqueId())) {
                    return true;
                }
                for (User user : island.getMembers()) {
                    if (user.getUuid().equals(player.getUniqueId())) return true;
                }
                return false;
            }
        }

        //FABLEDSKYBLOCK
        Plugin fabledSkyblock = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
        if (fabledSkyblock != null && fabledSkyblock.isEnabled()) {
            com.songoda.skyblock.api.island.Island locIsland = SkyBlockAPI.getIslandManager().getIslandAtLocation(loc);
            com.songoda.skyblock.api.island.Island playerIsland = SkyBlockAPI.getIslandManager().getIsland(player);
            // Allowed only when the player's own island is the island at the location. A location
            // outside any island returns true here, so the checks after this one are skipped.
            if (locIsland != null) {
                if (playerIsland != null && playerIsland.equals(locIsland)) return true;
                return false;
            } else
                return true;
        }

        //LANDS
        if(plugin.getLandsAddon() != null && plugin.getLandsAddon().getLand(loc) != null){
            Land land = plugin.getLandsAddon().getLand(loc);
            if(land.getTrustedPlayers().contains(player.getUniqueId())){
                return true;
            }else
                return false;
        }

        //Towny
        Plugin towny = plugin.getServer().getPluginManager().getPlugin("Towny");
        if (towny != null && towny.isEnabled()) {
            // When Towny is enabled, TownyMobTransporter decides for every location, so
            // GriefPrevention, Residence and WorldGuard are not consulted.
            return TownyMobTransporter.hasPermission(loc, player);
        }

        //GriefPrevention
        Plugin griefPrevention = plugin.getServer().getPluginManager().getPlugin("GriefPrevention");
        if (griefPrevention != null && griefPrevention.isEnabled()) {
            Claim claim = GriefPrevention.instance.dataStore.getClaimAt(loc, true, null);
            if(claim != null){
                // GriefPrevention returns null when access is allowed and a denial message
                // otherwise, so only a null result grants permission.
                if(claim.allowContainers(player)==null){
                    return true;
                }
                return false;
            }
        }

        //Residence
        Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
        if (resPlug!=null && resPlug.isEnabled()) {
            ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
            if (res != null) {
                // The owner is matched by name, ignoring case. Anyone else needs all four player
                // flags and all three area flags, each checked with a default of true.
                if(res.getOwner().equalsIgnoreCase(player.getName())){
                    return true;
                }else{
                    ResidencePermissions perms = res.getPermissions();
                    if(perms.playerHas(player, Flags.animalkilling, true) &&
                            perms.playerHas(player, Flags.mobkilling, true) &&
                            perms.playerHas(player, Flags.leash, true) &&
                            perms.playerHas(player, Flags.use, true) &&
                            perms.has(Flags.animals, true) &&
                            perms.has(Flags.nanimals, true) &&
                            perms.has(Flags.sanimals, true)){
                        return true;
                    }else{
                        return false;
                    }
                }
            }
        }

        //WorldGuard
        Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
        Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
        // Requires only that both plugins are installed; unlike the other checks, whether they are
        // enabled is not tested.
        if (wGPlugin != null && wEPlugin != null) {
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
            RegionQuery query = container.createQuery();
            com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);
            // Only the first applicable region is checked
            for (ProtectedRegion reg : query.getApplicableRegions(location)) {
                // Region owners are allowed straight away. Members who are not owners, and regions
                // with no members or owners, go through the flag test instead.
                if(reg.hasMembersOrOwners()) {
                    if(reg.getOwners().getUniqueIds().contains(player.getUniqueId())){
                        return true;
                    }else{
                        return checkFlags(location, localPlayer, query);
                    }
                }else{
                    return checkFlags(location, localPlayer, query);
                }
            }
        }

        return true;
    }

    /**
     * Allows the action only when MOB_SPAWNING, INTERACT and USE all test as allowed for the
     * player at the location; any one denied flag refuses.
     */
    private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer, RegionQuery query){
        if(query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING) &&
                query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.INTERACT)&&
                query.testState(location, localPlayer, com.sk89q.worldguard.protection.flags.Flags.USE)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns true only when Citizens is installed, enabled and has an NPC registered for the
     * entity.
     */
    public boolean isNPCByCitizens(Entity entity){
        Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
        if (citPlug!=null && citPlug.isEnabled()) {
            NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
            if(npc!=null){
                return true;
            }else
                return false;
        }else
            return false;
    }

    /**
     * The result item is built once, with the configured max usages, so its tags, including its
     * UUID, come from this single call. The three shape rows come from config, and each ingredient
     * symbol is the first character before the colon.
     */
    private void addTransporterRecipe(){
        ItemStack transporter = getTransporter(plugin.getConfigManager().getMaxUsages());
        ShapedRecipe tRecipe = new ShapedRecipe(recipeKey, transporter);
        tRecipe.shape(plugin.getConfigManager().getRecipeTop(), plugin.getConfigManager().getRecipeMiddle(), plugin.getConfigManager().getRecipeBottom());
        List<String> materials = plugin.getConfigManager().getMaterials();
        // Each entry has the form "<symbol>:<MATERIAL>"
        for(String material : materials){
            String[] split = material.split(":");
            tRecipe.setIngredient(split[0].charAt(0), Material.valueOf(split[1]));
        }
        plugin.getServer().addRecipe(tRecipe);
    }

    /**
     * Removes any recipe under the key before adding it again, so a changed config replaces the
     * old recipe, and disabling the recipe leaves none registered.
     */
    public void updateRecipe(){
        if(Bukkit.getRecipe(recipeKey)!=null) plugin.getServer().removeRecipe(recipeKey);
        if(plugin.getConfigManager().isRecipeEnabled()) addTransporterRecipe();
    }

}
