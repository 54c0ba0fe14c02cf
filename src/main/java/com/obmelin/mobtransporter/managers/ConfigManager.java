/*
 * Keeps the plugin's settings in the plugin config: the constructor writes a descriptive header
 * and a default for every setting, then saves, so a fresh or partial config file is filled in on
 * first load. Getters read straight from plugin.getConfig() on each call instead of caching, so
 * they follow reloadConfig and the setters without extra work. Each setter writes one key and
 * saves the file at once, so changes persist across restarts.
 */
package com.obmelin.mobtransporter.managers;

import com.obmelin.mobtransporter.Main;

import java.util.ArrayList;
import java.util.List;

public class ConfigManager {
	
	private Main plugin;
	/**
	 * loadConfig runs from the constructor, so defaults exist before any getter is called.
	 */
	public ConfigManager(Main plugin){
		this.plugin = plugin;
		loadConfig();
	}
	
	private void loadConfig(){
		// The header is saved as comment lines at the top of the file and documents the keys for
		// server owners; it has no effect on which keys are read.
		plugin.getConfig().options().header("Settings for MobTransporter - v" + plugin.getDescription().getVersion() + 
				
		"\n\nrecipe.enabled: If true, users can craft the mob transporter with the crafting recipe." + 
				
		"\n\ntransporter.material: Material of the mob transporter. (Note: If changed, existing mob transporters will change to this material when used)" + 
						
		"\n\ntransporter.max-usages: The number of max usages that a mob transporter will have when it is created." +
		
		"\n\ncharge.use-item: Whether or not the user needs a certain item to charge their mob transporter. (Note: If false, charges (items) and usages are disabled)" + 
						
		"\n\ncharge.item: The item that a player can use to charge their mob transporter." +
				
		"\n\ncharge.item-amount: The amount needed to charge a mob transporter." + 
				
		"\n\ncharge.usage-amount: The amount of usages that each charge will add to the mob transporter." + 
						
		"\n\nmaterials: The materials that are used in the crafting recipe." + 
				
		"\n\nworlds.blacklist: The worlds where the mob transporter is disabled." + 
						
		"\n\nuse-permissions: If true, players will need 'mobtransporter.capture' and 'mobtransporter.place' in order to use the transporter." + 
						
		"\n\nuse-permissions-per-mob: If true, players will need 'mobtransporter.mob.NAME' or 'mobtransporter.mob.*' in order to capture a certain mob." + 
						
		"\n\ncapture.citizens: If true, players are able to capture mobs from the plugin Citizens." + 
				
		"\n\ntransporter.particles: Particle effect that appears when capturing a mob."
				
		+ "\n\ntransporter.capture.sound: Sound that gets played when capturing a mob." + 
				
		"\n\ntransporter.charge.sound: Sound that gets played when charging the mob transporter."
				
		+ "\n\ntransporter.released.sound: Sound that gets played when releasing a mob." + 
						
		"\n\nexperience.required: Whether the mob transporter requires xp when used or not." + 
						
		"\n\nexperience.amount-per-use: Amount of xp required by the mob transporter." + 
						
		"\n\neconomy.required: Whether the mob transporter charges money when using or not." + 
						
		"\n\neconomy.cost-per-use: Amount of money required by the mob transporter." + 
						
		"\n\n\nUse https://hub.spigotmc.org/javadocs/spigot/org/bukkit/Sound.html or https://hub.spigotmc.org/javadocs/spigot/org/bukkit/Material.html when setting materials or sounds.");
		// addDefault only registers fallback values; a key already present in the file keeps its
		// value.
		plugin.getConfig().addDefault("recipe.enabled", true);
		// The three recipe rows are three characters each, one per crafting-grid column; spaces
		// are empty slots and letters refer to entries in the materials list.
		plugin.getConfig().addDefault("recipe.top", "ss ");
		plugin.getConfig().addDefault("recipe.middle", "se ");
		plugin.getConfig().addDefault("recipe.bottom", "  s");
		plugin.getConfig().addDefault("transporter.material", "LEAD");
		plugin.getConfig().addDefault("transporter.max-usages", 40);
		plugin.getConfig().addDefault("transporter.particles", "SPELL_MOB");
		
		plugin.getConfig().addDefault("transporter.capture.sound", "ENTITY_EVOKER_CAST_SPELL");
		// Volume and pitch are stored as whole numbers here but read back through getDouble and
		// cast to float, so decimal values written in the file also work.
		plugin.getConfig().addDefault("transporter.capture.volume", 5);
		plugin.getConfig().addDefault("transporter.capture.pitch", 5);
		
		plugin.getConfig().addDefault("transporter.charge.sound", "BLOCK_GRINDSTONE_USE");
		plugin.getConfig().addDefault("transporter.charge.volume", 5);
		plugin.getConfig().addDefault("transporter.charge.pitch", 5);
		
		plugin.getConfig().addDefault("transporter.released.sound", "ENTITY_ILLUSIONER_CAST_SPELL");
		plugin.getConfig().addDefault("transporter.released.volume", 5);
		plugin.getConfig().addDefault("transporter.released.pitch", 5);
		
		// OnUsage only runs the charging branch when this is true.
		plugin.getConfig().addDefault("charge.use-item", true);
		plugin.getConfig().addDefault("charge.item", "EMERALD");
		plugin.getConfig().addDefault("charge.item-amount", 1);
		// With these defaults one emerald adds one usage per charge.
		plugin.getConfig().addDefault("charge.usages-amount", 1);
		
		// When false, OnUsage skips the place permission check.
		plugin.getConfig().addDefault("use-permissions", false);
		plugin.getConfig().addDefault("use-permissions-per-mob", false);
		plugin.getConfig().addDefault("capture.citizens", false);
		
		plugin.getConfig().addDefault("experience.required", false);
		plugin.getConfig().addDefault("experience.amount-per-use", 40);
		
		plugin.getConfig().addDefault("economy.required", false);
		plugin.getConfig().addDefault("economy.cost-per-use", 100);
		
		// Each entry pairs a recipe letter with a Material name, separated by a colon, e.g.
		// s:STRING supplies every s in the recipe rows.
		List<String> materials = new ArrayList<String>();
		materials.add("s:STRING");
		materials.add("e:ENDER_PEARL");
		plugin.getConfig().addDefault("materials", materials);
		
		List<String> worlds = new ArrayList<String>();
		worlds.add("myworld");
		worlds.add("myworld_nether");
		worlds.add("myworld_the_end");
		plugin.getConfig().addDefault("worlds.blacklist", worlds);
		
		// copyDefaults(true) copies each missing default into the live config so saveConfig writes
		// it to the file; without it the defaults would apply in memory but never appear on disk.
		plugin.getConfig().options().copyDefaults(true);
		plugin.saveConfig();
	}
	
	/**
	 * Rereads the file from disk; because the getters never cache, new values apply on their next
	 * call.
	 */
	public void reloadConfig(){
		plugin.reloadConfig();
	}
	
	public void saveConfig(){
		plugin.saveConfig();
	}
	
	public int getMaxUsages(){
		// getInt returns 0 when the key is missing or not a number.
		return plugin.getConfig().getInt("transporter.max-usages");
	}
	
	public String getRecipeTop(){
		return plugin.getConfig().getString("recipe.top");
	}
	
	public String getRecipeMiddle(){
		return plugin.getConfig().getString("recipe.middle");
	}
	
	public String getRecipeBottom(){
		return plugin.getConfig().getString("recipe.bottom");
	}
	
	public List<String> getMaterials(){
		// getStringList returns an empty list when the key is absent.
		return plugin.getConfig().getStringList("materials");
	}
	
	public String getChargeItem(){
		return plugin.getConfig().getString("charge.item");
	}
	
	public int getItemAmount(){
		return plugin.getConfig().getInt("charge.item-amount");
	}
	
	public int getUsagesAmount(){
		return plugin.getConfig().getInt("charge.usages-amount");
	}
	
	public List<String> getBlacklist(){
		return plugin.getConfig().getStringList("worlds.blacklist");
	}
	
	public boolean getUseofPerms(){
		return plugin.getConfig().getBoolean("use-permissions");
	}
	
	public boolean usePermsPerMob(){
		return plugin.getConfig().getBoolean("use-permissions-per-mob");
	}
	
	public boolean captureCitizens(){
		return plugin.getConfig().getBoolean("capture.citizens");
	}
	
	public String getParticlesEffect(){
		return plugin.getConfig().getString("transporter.particles");
	}
	
	/**
	 * option selects the sound group, e.g. charge reads transporter.charge.sound, which OnUsage
	 * passes to Sound.valueOf together with the matching volume and pitch.
	 */
	public String getSoundEffect(String option){
		return plugin.getConfig().getString("transporter." + option + ".sound");
	}
	
	public float getSoundEffectVolume(String option){
		return (float) plugin.getConfig().getDouble("transporter." + option + ".volume");
	}
	
	public float getSoundEffectPitch(String option){
		return (float) plugin.getConfig().getDouble("transporter." + option + ".pitch");
	}
	
	public String getTransporterMaterial(){
		return plugin.getConfig().getString("transporter.material");
	}
	
	public boolean isXPRequired(){
		return plugin.getConfig().getBoolean("experience.required");
	}
	
	public int getXPRequired(){
		return plugin.getConfig().getInt("experience.amount-per-use");
	}
	
	public boolean isMoneyRequired(){
		return plugin.getConfig().getBoolean("economy.required");
	}
	
	public int getMoneyRequired(){
		return plugin.getConfig().getInt("economy.cost-per-use");
	}
	
	public boolean needsItemToCharge(){
		return plugin.getConfig().getBoolean("charge.use-item");
	}
	
	public boolean isRecipeEnabled(){
		return plugin.getConfig().getBoolean("recipe.enabled");
	}
	
	/**
	 * Each setter saves straight after the change, so the file is rewritten once per call and hand
	 * edits made since the last reload are replaced by the in-memory values.
	 */
	public void setMaxUsages(int value){
		plugin.getConfig().set("transporter.max-usages", value);
		plugin.saveConfig();
	}
	
	public void setChargeItem(String item){
		plugin.getConfig().set("charge.item", item);
		plugin.saveConfig();
	}
	
	public void setChargeAmount(int value){
		plugin.getConfig().set("charge.item-amount", value);
		plugin.saveConfig();
	}
	
	public void setUsageAmount(int value){
		plugin.getConfig().set("charge.usages-amount", value);
		plugin.saveConfig();
	}
	
	public void setTransporterMaterial(String material){
		plugin.getConfig().set("transporter.material", material);
		plugin.saveConfig();
	}
	
	/**
	 * option takes the same group names as getSoundEffect, so a sound stored under charge is the
	 * one played when charging.
	 */
	public void setSound(String sound, String option){
		plugin.getConfig().set("transporter." + option + ".sound", sound);
		plugin.saveConfig();
	}
	
	public void setParticle(String particle){
		plugin.getConfig().set("transporter.particles", particle);
		plugin.saveConfig();
	}
}
