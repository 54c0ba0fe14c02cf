/*
 * Turns a lead into a reusable item that can pick up a living mob and set it down elsewhere. It
 * also checks whether a player may use that item in a given world or protected area. All item
 * state sits in NBT tags on the item: the marker flag, mob type, mob UUID, stored block location,
 * usages, max usages and an item UUID. Every tag edit copies the Bukkit stack to a server-level
 * stack, changes that copy's tag and returns a new Bukkit copy, so callers must keep the returned
 * stack. setMob hides the entity far below the world and records where it went. placeMob later
 * finds it there by UUID and restores it at the target location.
 */
package com.obmelin.mobtransporter.utils;

import com.obmelin.mobtransporter.Main;
import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.containers.Flags;
import com.bekvon.bukkit.residence.protection.ClaimedResidence;
import com.bekvon.bukkit.residence.protection.ResidencePermissions;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.minecraft.server.v1_15_R1.NBTTagCompound;
import net.minecraft.server.v1_15_R1.NBTTagInt;
import net.minecraft.server.v1_15_R1.NBTTagString;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class TransporterUtil {

    /**
     * Supplies the message manager for item text, the config manager for the world blacklist, the
     * server for plugin lookups and the scheduler owner.
     */
    public Main plugin;

    public TransporterUtil(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds an empty transporter whose lore shows mob NONE and usages as maxUsages of maxUsages,
     * then attaches the tags. The tags must be written last because they live on a copy that
     * replaces the built stack.
     */
    public ItemStack getTransporter(int maxUsages) {
        ItemStack transporter = new ItemStack(Material.LEAD,1);
        ItemMeta meta = transporter.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.setDisplayName(plugin.getMsgManager().getMessage("Transporter.item.name",false));
        ArrayList<String> lore = new ArrayList<>();
        lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.mob","NONE","",""));
        // Lore index 1 is always the usage line and index 0 the mob line; updateTransporter
        // overwrites these two positions by index.
        lore.add(plugin.getMsgManager().getSpecialMessage("Transporter.item.usages","",Integer.toString(maxUsages),Integer.toString(maxUsages)));
        meta.setLore(lore);
        transporter.setItemMeta(meta);
        transporter = setUpNBTTags(transporter,maxUsages);
        return transporter;
    }

    /**
     * Rebuilds both lore lines from the current tags and puts the result in the player's held
     * slot. This expects lore with at least two entries, as getTransporter creates.
     */
    public void updateTransporter(ItemStack transporter, Player player) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        int usages = itemComp.getInt("usages");
        ItemMeta meta = transporter.getItemMeta();
        List<String> lore = meta.getLore();
        lore.set(0,plugin.getMsgManager().getSpecialMessage("Transporter.item.mob",itemComp.getString("mob"),"","")) ;
        lore.set(1,plugin.getMsgManager().getSpecialMessage("Transporter.item.usages","",Integer.toString(usages),Integer.toString(itemComp.getInt("maxUsages"))));
        meta.setLore(lore);
        transporter.setItemMeta(meta);
        // The held slot is cleared to air before the updated stack is placed in the main hand, so
        // the old stack in that slot is replaced.
        player.getInventory().setItem(player.getInventory().getHeldItemSlot(), new ItemStack(Material.AIR,1));
        player.getInventory().setItemInMainHand(transporter);
    }

    /**
     * Recognises a transporter only by the isMobTransporter tag being 1. An untagged item, or any
     * item without that key, yields false.
     */
    public boolean isMobTransporter(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(item);
        if(nmsTransporter.hasTag()) {
            NBTTagCompound itemComp = nmsTransporter.getTag();
            int isMobTransporter = itemComp.getInt("isMobTransporter");
            return isMobTransporter == 1;
        }else {
            return false;
        }
    }

    /**
     * Writes the starting tag set: usages begins equal to maxUsages, mob is NONE, and a random
     * UUID keeps otherwise identical transporters distinct.
     */
    private ItemStack setUpNBTTags(ItemStack transporter, int maxUsages) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        itemComp.set("maxUsages",NBTTagInt.a(maxUsages));
        itemComp.set("mob",NBTTagString.a("NONE"));
        itemComp.set("isMobTransporter",NBTTagInt.a(1));
        itemComp.set("usages",NBTTagInt.a(maxUsages));
        itemComp.set("UUID",NBTTagString.a(UUID.randomUUID().toString()));
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * Captures a mob by making it invulnerable, silent, gravity-free, AI-less and invisible. It
     * then moves the mob below the world and records that spot on the item. The cast at the
     * invisibility step requires a LivingEntity.
     */
    public ItemStack setMob(ItemStack transporter, Entity entity) {
        entity.setInvulnerable(true);
        entity.setSilent(true);
        entity.setGravity(false);
        // With gravity off, a leftover downward velocity is zeroed so the hidden mob does not keep
        // drifting.
        if(entity.getVelocity().getY() < 0)
            entity.setVelocity(entity.getVelocity().setY(0));
        freezeEntity(entity);
        ((LivingEntity)entity).addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY,Integer.MAX_VALUE,1,false,false));
        Location loc = entity.getLocation();
        // Subtracting Y plus 60 always lands at Y equal to -60. For example, a mob at Y 70 moves
        // down by 130.
        entity.teleport(entity.getLocation().subtract(0,(loc.getY() + 60),0));
        // The location is reread after teleporting so the stored position is the hiding spot,
        // which getMob searches later.
        loc = entity.getLocation();
        // The enchantment goes on the Bukkit stack before copying so the returned stack carries
        // it; placeMob removes it again.
        transporter.addUnsafeEnchantment(Enchantment.DURABILITY,1);
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        itemComp.set("mob",NBTTagString.a(entity.getType().name()));
        itemComp.set("mobID",NBTTagString.a(entity.getUniqueId().toString()));
        // Stored as block X, Y, Z and world name separated by spaces, for example "12 -60 -34
        // world". getMob splits on spaces and reads index 3 as the world.
        itemComp.set("loc",NBTTagString.a(loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ() + " " + loc.getWorld().getName()));
        if(!itemComp.hasKey("UUID"))
            itemComp.set("UUID",NBTTagString.a(UUID.randomUUID().toString()));
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * Reports a mob as held whenever the mob tag is anything other than NONE.
     */
    public boolean containsMob(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        return !itemComp.getString("mob").equals("NONE");
    }

    /**
     * Releases the stored mob at loc and returns the transporter with mob reset to NONE. If the
     * mob can no longer be found, one usage is refunded up to the maximum and the player is told.
     */
    public ItemStack placeMob(ItemStack transporter, Location loc, Player player) {
        transporter.removeEnchantment(Enchantment.DURABILITY);
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        Entity entity = getMob(transporter);
        if(entity == null) {
            player.sendMessage(plugin.getMsgManager().getMessage("Transporter.charge.no-items",true));
            // addUsage returns a new stack, so the tag is read again from that stack before mob is
            // reset. Otherwise the refund would be lost.
            transporter = addUsage(transporter,1);
            nmsTransporter = CraftItemStack.asNMSCopy(transporter);
            itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
            itemComp.set("mob",NBTTagString.a("NONE"));
            nmsTransporter.setTag(itemComp);
            return CraftItemStack.asBukkitCopy(nmsTransporter);
        }
        entity.setInvulnerable(false);
        entity.setSilent(false);
        entity.setGravity(true);
        entity.teleport(loc);
        // Invisibility is removed 10 server ticks after the teleport instead of at once, while the
        // other flags are restored immediately.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                ((LivingEntity)entity).removePotionEffect(PotionEffectType.INVISIBILITY);
            }
        }, 10);
        unfreezeEntity(entity);
        itemComp.set("mob",NBTTagString.a("NONE"));
        if(!itemComp.hasKey("UUID"))
            itemComp.set("UUID",NBTTagString.a(UUID.randomUUID().toString()));
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * Rebuilds the hiding location from the loc tag written by setMob, then searches that
     * location's chunk for the stored mob UUID.
     */
    private Entity getMob(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        String[] sLoc = itemComp.getString("loc").split(" ");
        Location loc = new Location(Bukkit.getWorld(sLoc[3]),Integer.parseInt(sLoc[0]),Integer.parseInt(sLoc[1]),Integer.parseInt(sLoc[2]));
        return getEntityByUniqueId(itemComp.getString("mobID"),loc);
    }

    private Entity getEntityByUniqueId(String uniqueId, Location loc) {
        Entity fEntity = null;
        Boolean unload = false;
        // A chunk this method loads is unloaded again afterwards unless the mob was found there
        // and still has to be moved. A chunk that was already loaded is left loaded.
        if(!(loc.getChunk().isLoaded())) {
            loc.getChunk().load();
            unload = true;
        }
        // Only living entities are compared. The loop does not stop early, so the last match in
        // the chunk wins.
        for(Entity entity : loc.getChunk().getEntities()) {
            if(entity instanceof LivingEntity) {
                if(entity.getUniqueId().toString().equals(uniqueId)) {
                    fEntity = entity;
                }
            }
        }
        if(unload && fEntity == null)
            loc.getChunk().unload();
        return fEntity;
    }

    /**
     * Subtracts from the current usages with no bound. For example, 5 usages with removeUsages 2
     * become 3.
     */
    public ItemStack removeUsage(ItemStack transporter, int removeUsages) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        itemComp.set("usages",NBTTagInt.a((getUsages(transporter) - removeUsages)));
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * Adds usages but clamps at maxUsages. For example, max 10, current 9 and add 3 store 10;
     * current 6 and add 3 store 9.
     */
    public ItemStack addUsage(ItemStack transporter, int addUsages) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        int max = getMaxUsages(transporter);
        int usages = getUsages(transporter);
        if(usages + addUsages > max)
            itemComp.set("usages",NBTTagInt.a(max));
        else
            itemComp.set("usages",NBTTagInt.a(usages + addUsages));
        nmsTransporter.setTag(itemComp);
        return CraftItemStack.asBukkitCopy(nmsTransporter);
    }

    /**
     * Returns 0 when the tag or key is absent, since the read goes through an empty compound.
     */
    public int getUsages(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        return itemComp.getInt("usages");
    }

    public int getMaxUsages(ItemStack transporter) {
        net.minecraft.server.v1_15_R1.ItemStack nmsTransporter = CraftItemStack.asNMSCopy(transporter);
        NBTTagCompound itemComp = nmsTransporter.hasTag() ? nmsTransporter.getTag() : new NBTTagCompound();
        return itemComp.getInt("maxUsages");
    }

    /**
     * Fills a fresh compound from the entity through one handle call, sets NoAI to 1 and passes
     * the compound back through the other. unfreezeEntity does the same with 0.
     */
    private void freezeEntity(Entity en) {
        net.minecraft.server.v1_15_R1.Entity nmsEn = ((CraftEntity)en).getHandle();
        NBTTagCompound compound = new NBTTagCompound();
        nmsEn.c(compound);
        compound.setByte("NoAI",(byte)1);
        nmsEn.f(compound);
    }

    private void unfreezeEntity(Entity en) {
        net.minecraft.server.v1_15_R1.Entity nmsEn = ((CraftEntity)en).getHandle();
        NBTTagCompound compound = new NBTTagCompound();
        nmsEn.c(compound);
        compound.setByte("NoAI",(byte)0);
        nmsEn.f(compound);
    }

    /**
     * Compares world names case-insensitively, so "World_Nether" matches a blacklist entry
     * "world_nether".
     */
    public boolean isTransporterAllowed(String pWorld) {
        for(String world : plugin.getConfigManager().getBlacklist()) {
            if(pWorld.equalsIgnoreCase(world))
                return false;
        }
        return true;
    }

    /**
     * Operators always pass. If Residence is enabled and loc lies in a residence, that plugin
     * alone decides. Otherwise WorldGuard is consulted when both WorldGuard and WorldEdit are
     * installed. If no region applies, or neither plugin is present, access is granted.
     */
    public boolean hasPermissionInProtectedZone(Player player, Location loc) {
        if(player.isOp()) {
            return true;
        }
        Plugin resPlug = plugin.getServer().getPluginManager().getPlugin("Residence");
        if(resPlug != null && resPlug.isEnabled()) {
            ClaimedResidence res = Residence.getInstance().getResidenceManager().getByLoc(loc);
            if(res != null) {
                // The owner is matched by player name, case-insensitively. Anyone else needs every
                // listed player flag and every listed area flag to be true, with true as each
                // flag's default.
                if (res.getOwner().equalsIgnoreCase(player.getName()))
                    return true;
                ResidencePermissions perms = res.getPermissions();
                if (perms.playerHas(player, Flags.animalkilling, true) && perms.playerHas(player, Flags.mobkilling, true) &&
                        perms.playerHas(player, Flags.leash, true) && perms.playerHas(player, Flags.use, true) &&
                        perms.has(Flags.animals, true) && perms.has(Flags.nanimals, true) && perms.has(Flags.sanimals, true)) {
                    return true;
                } else
                    return false;
            }
        }
        Plugin wEPlugin = plugin.getServer().getPluginManager().getPlugin("WorldEdit");
        Plugin wGPlugin = plugin.getServer().getPluginManager().getPlugin("WorldGuard");
        if(wGPlugin != null && wEPlugin != null) {
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
            RegionQuery query = container.createQuery();
            com.sk89q.worldedit.util.Location location = BukkitAdapter.adapt(loc);
            // Only the first applicable region is checked
            for(ProtectedRegion reg : query.getApplicableRegions(location)) {
                // A region owner passes outright. Members and non-members alike fall through to
                // the flag test, as do regions with no members or owners.
                if(reg.hasMembersOrOwners()) {
                    if(reg.getOwners().getUniqueIds().contains(player.getUniqueId()))
                        return true;
                    else {
                        return checkFlags(location,localPlayer,query);
                    }
                }
                return checkFlags(location,localPlayer,query);
            }
        }
        return true;
    }

    /**
     * Grants access only when mob spawning, interact and use all test as allowed for this player
     * at this location.
     */
    private boolean checkFlags(com.sk89q.worldedit.util.Location location, LocalPlayer localPlayer,RegionQuery query) {
        if(query.testState(location,localPlayer,com.sk89q.worldguard.protection.flags.Flags.MOB_SPAWNING) && query.testState(location,localPlayer,com.sk89q.worldguard.protection.flags.Flags.INTERACT) && query.testState(location,localPlayer,com.sk89q.worldguard.protection.flags.Flags.USE)) {
            return true;
        } else
            return false;
    }

    /**
     * Treats the entity as an NPC only when Citizens is enabled and its registry has an NPC for
     * it. Otherwise it returns false.
     */
    public boolean isNPCByCitizens(Entity entity) {
        Plugin citPlug = plugin.getServer().getPluginManager().getPlugin("Citizens");
        if(citPlug != null && citPlug.isEnabled()) {
            NPC npc = CitizensAPI.getNPCRegistry().getNPC(entity);
            return npc != null;
        }
        return false;
    }
}
