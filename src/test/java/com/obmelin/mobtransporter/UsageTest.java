/*
 * Drives the plug-in's transporter through events on a fresh server per test, then checks the
 * item's stored data, lore and usages, the held mob's state, the player's messages and the world's
 * played effects. A right-click on an entity captures it, block clicks release it and sneaking
 * clicks charge the item. Other tests cover experience and Vault money costs, explosion cancelling
 * and each refusal path. Configuration is changed with set while the server runs, so each
 * assertion after a set depends on the plug-in reading that value at event time.
 */
package com.obmelin.mobtransporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.StandInNPCRegistry;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.StandInEconomy;
import net.minecraft.server.v1_16_R3.NBTTagCompound;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInPlugin;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsageTest {
	@TempDir
	Path dir;
	TestServer t;

	@BeforeEach
	void start() throws Exception {
		// The revision matches the v1_16_R3 classes used by noAI and tag; a new server in a new
		// temporary directory per test keeps plug-in state from carrying over.
		t = new TestServer("v1_16_R3", dir.toFile());
	}

	@AfterEach
	void forgetNpcs() {
		// The NPC registry is reached through a static accessor, so an NPC registered in one test
		// would otherwise stay registered in the next.
		CitizensAPI.getNPCRegistry().deregisterAll();
	}

	private String msg(String key) {
		// Passing true gives the text as players receive it; with false, as
		// experienceIsTakenForACapture shows, the bracketed plug-in prefix is left out.
		return t.plugin.getMsgManager().getMessage(key, true);
	}

	private static int noAI(Entity entity) {
		// The entity is saved through its handle into an empty compound, and the NoAI entry read
		// from it is 1 while the mob is held and 0 after release.
		NBTTagCompound compound = new NBTTagCompound();
		((CraftEntity) entity).getHandle().a_(compound);
		return compound.getInt("NoAI");
	}

	private NBTTagCompound tag(ItemStack item) {
		// The NMS copy's tag is where the transporter keeps the mob, mobID and loc entries read by
		// the tests.
		return CraftItemStack.asNMSCopy(item).getTag();
	}

	private boolean holdsMob(StandInPlayer player) {
		return t.plugin.getTransporterUtil().containsMob(t.hand(player));
	}

	private void set(String path, Object value) {
		t.plugin.getConfig().set(path, value);
	}

	@Test
	void captureStoresAndHidesTheMob() {
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		LivingEntity cow = (LivingEntity) t.spawn(EntityType.COW, 10, 64, 10);
		t.rightClick(steve, cow);

		assertTrue(cow.isInvulnerable() && cow.isSilent() && !cow.hasGravity());
		assertEquals(1, noAI(cow));
		assertTrue(cow.hasPotionEffect(PotionEffectType.INVISIBILITY));
		// Capture keeps the mob in the world but moves it straight down to y -60 at the same x and
		// z, while the effects play at its old spot at y 64.
		assertEquals(new Location(t.world, 10, -60, 10), cow.getLocation());
		ItemStack item = t.hand(steve);
		assertEquals("COW", tag(item).getString("mob"));
		assertEquals(cow.getUniqueId().toString(), tag(item).getString("mobID"));
		assertEquals("10.0 -60.0 10.0 world", tag(item).getString("loc"));
		// One capture costs one usage: 40 becomes 39, and the lore shows it as 39/40.
		assertEquals(39, t.usages(item));
		assertEquals(Arrays.asList("§7Mob: §bCow", "§7Usages: §e39/40"), item.getItemMeta().getLore());
		// The durability enchantment is present while a mob is held;
		// releaseBringsTheMobBackAboveTheBlock checks that it is gone after release.
		assertTrue(item.containsEnchantment(Enchantment.DURABILITY));
		assertEquals(Collections.singletonList("§7[§5Mob§bTransporter§7] §7You have captured a §eCow§7."), steve.getMessages());
		assertEquals(Arrays.asList("particle SPELL_MOB at 10.0 64.0 10.0 x100",
				"sound ENTITY_EVOKER_CAST_SPELL at 10.0 64.0 10.0 volume 5.0 pitch 5.0"), t.world.getPlayed());
	}

	@Test
	void releaseBringsTheMobBackAboveTheBlock() {
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		LivingEntity cow = (LivingEntity) t.spawn(EntityType.COW, 10, 64, 10);
		t.rightClick(steve, cow);
		steve.getMessages().clear();
		t.world.getPlayed().clear();

		t.interact(steve, Action.LEFT_CLICK_BLOCK, 20, 64, 20);
		// Clicking the block at y 64 puts the mob at y 65, one above it, and the release leaves
		// usages at 39.
		assertEquals(new Location(t.world, 20, 65, 20), cow.getLocation());
		assertFalse(cow.isInvulnerable() || cow.isSilent() || cow.hasPotionEffect(PotionEffectType.INVISIBILITY));
		assertEquals(0, noAI(cow));
		ItemStack item = t.hand(steve);
		assertEquals(Arrays.asList("§7Mob: §bNone", "§7Usages: §e39/40"), item.getItemMeta().getLore());
		assertFalse(item.containsEnchantment(Enchantment.DURABILITY));
		assertEquals(Collections.singletonList(msg("Transporter.usage.released")), steve.getMessages());
		// The release effects are not played at once; they appear only after ten ticks have run.
		assertTrue(t.world.getPlayed().isEmpty());
		t.server.tick(10);
		assertEquals(Arrays.asList("particle SPELL_MOB at 20.0 65.0 20.0 x100",
				"sound ENTITY_ILLUSIONER_CAST_SPELL at 20.0 65.0 20.0 volume 5.0 pitch 5.0"), t.world.getPlayed());
	}

	@Test
	void chargeTakesItemsAndAddsUsages() {
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		// Removing 2 usages leaves 38 of 40, so two charges fit before the limit.
		steve.getInventory().setItemInMainHand(t.plugin.getTransporterUtil().removeUsage(t.hand(steve), 2));
		steve.getInventory().addItem(new ItemStack(Material.EMERALD, 3));
		steve.setSneaking(true);

		t.interact(steve, Action.RIGHT_CLICK_AIR, 0, 0, 0);
		// One charge adds one usage and takes one emerald: 38 becomes 39 and three emeralds become
		// two.
		assertEquals(39, t.usages(t.hand(steve)));
		assertTrue(steve.getInventory().contains(Material.EMERALD, 2) && !steve.getInventory().contains(Material.EMERALD, 3));
		assertEquals(Collections.singletonList(msg("Transporter.charge.success")), steve.getMessages());
		assertEquals(Collections.singletonList("sound BLOCK_GRINDSTONE_USE at 0.0 64.0 0.0 volume 5.0 pitch 5.0"), t.world.getPlayed());

		t.interact(steve, Action.RIGHT_CLICK_BLOCK, 5, 63, 5);
		assertEquals(40, t.usages(t.hand(steve)));
		t.interact(steve, Action.RIGHT_CLICK_AIR, 0, 0, 0);
		// A block click charges too, so the list holds two successes and the limit message is the
		// third entry, with one emerald left untaken.
		assertEquals(msg("Transporter.charge.limit"), steve.getMessages().get(2));
		assertTrue(steve.getInventory().contains(Material.EMERALD, 1));
	}

	@Test
	void chargeRefusals() {
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		steve.getInventory().setItemInMainHand(t.plugin.getTransporterUtil().removeUsage(t.hand(steve), 1));
		steve.setSneaking(true);
		t.interact(steve, Action.RIGHT_CLICK_AIR, 0, 0, 0);
		// With no emerald the usage stays at 39 and only the requirement message is sent.
		assertEquals(Collections.singletonList("§7[§5Mob§bTransporter§7] §7You need x1 of EMERALD in your inventory in order to charge the mob transporter."), steve.getMessages());
		assertEquals(39, t.usages(t.hand(steve)));

		steve.getMessages().clear();
		steve.getInventory().addItem(new ItemStack(Material.EMERALD, 1));
		set("charge.use-item", false);
		// With charge.use-item off and an emerald present, a sneaking click neither charges nor
		// answers.
		t.interact(steve, Action.RIGHT_CLICK_AIR, 0, 0, 0);
		assertTrue(steve.getMessages().isEmpty());
		assertEquals(39, t.usages(t.hand(steve)));
	}

	@Test
	void experienceIsTakenForACapture() {
		set("experience.required", true);
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		steve.setLevel(5);
		t.rightClick(steve, t.spawn(EntityType.COW, 10, 64, 10));
		// Up to level 16 a level L totals L*L + 6L points, so level 5 is 55; taking 40 leaves 15,
		// which is level 1 (7 points) plus 8 of the 9 needed for level 2, hence 8/9.
		assertEquals(1, steve.getLevel());
		assertEquals(8f / 9, steve.getExp(), 1e-6);
		assertEquals(msg("Transporter.capture.xp-charge"), steve.getMessages().get(0));
		assertEquals("§e40 §7xp were deducted for using the the mob transporter.", t.plugin.getMsgManager().getMessage("Transporter.capture.xp-charge", false));

		StandInPlayer alex = t.playerWithTransporter("Alex", 40);
		alex.setLevel(2);
		// Level 2 is only 16 points, below the 40 a capture costs, so the capture is refused and
		// the level is left as it was.
		t.rightClick(alex, t.spawn(EntityType.COW, 30, 64, 30));
		assertEquals(Collections.singletonList(msg("Transporter.capture.no-xp")), alex.getMessages());
		assertFalse(holdsMob(alex));
		assertEquals(2, alex.getLevel());
	}

	@Test
	void experienceCurve() {
		StandInPlayer steve = t.join("Steve");
		com.obmelin.mobtransporter.utils.ExperienceUtil exp = new com.obmelin.mobtransporter.utils.ExperienceUtil();
		steve.setLevel(20);
		steve.setExp(0.5f);
		// Level 20 is 550 points, and half of the 62 needed for level 21 adds 31.
		assertEquals(550 + 31, exp.getPlayerExp(steve));
		steve.setLevel(32);
		steve.setExp(0);
		// Level 32 with no progress is 1628 points.
		assertEquals(1628, exp.getPlayerExp(steve));
		// This leaves 357 points: level 16 takes 352, and the 5 left over are 5 of the 42 that
		// level 17 needs.
		exp.changePlayerExp(steve, -1628 + 352 + 5);
		assertEquals(16, steve.getLevel());
		assertEquals(5f / 42, steve.getExp(), 1e-6);
		// Removing more points than the player has stops at level 0 with no progress rather than
		// going negative.
		exp.changePlayerExp(steve, -10000);
		assertEquals(0, steve.getLevel());
		assertEquals(0f, steve.getExp());
	}

	@Test
	void moneyIsWithdrawnThroughVault() {
		set("economy.required", true);
		set("experience.required", true);
		StandInPlayer free = t.playerWithTransporter("Free", 40);
		free.setLevel(5);
		// With economy.required set but no Economy service registered, the capture still goes
		// through.
		t.rightClick(free, t.spawn(EntityType.COW, 40, 64, 40));
		assertTrue(holdsMob(free));

		StandInEconomy economy = new StandInEconomy();
		// Vault is installed as a plug-in and the Economy registered under it before the next
		// capture.
		t.server.getServicesManager().register(Economy.class, economy, t.server.getPluginManager().install(new StandInPlugin(), "Vault"), ServicePriority.Normal);
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		steve.setLevel(5);
		economy.depositPlayer(steve, 150);
		t.rightClick(steve, t.spawn(EntityType.COW, 10, 64, 10));
		// A capture costs 100 here: 150 becomes 50, and the money message comes first in the
		// player's messages.
		assertEquals(50, economy.getBalance(steve), 1e-9);
		assertEquals(msg("Transporter.capture.money-charge"), steve.getMessages().get(0));
		assertTrue(holdsMob(steve));

		StandInPlayer poor = t.playerWithTransporter("Poor", 40);
		poor.setLevel(5);
		economy.depositPlayer(poor, 50);
		t.rightClick(poor, t.spawn(EntityType.COW, 20, 64, 20));
		// With 50, below the 100 a capture costs, the capture is refused and neither experience
		// nor money is taken: level 5 and balance 50 are unchanged.
		assertEquals(Collections.singletonList(msg("Transporter.capture.no-money")), poor.getMessages());
		assertFalse(holdsMob(poor));
		assertEquals(5, poor.getLevel());
		assertEquals(50, economy.getBalance(poor), 1e-9);
	}

	@Test
	void explosionOfAHeldMobIsCancelled() {
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		Entity held = t.spawn(EntityType.CREEPER, 10, 64, 10);
		// The creeper is named before capture; captureRefusals shows that unnamed zombies and
		// slimes are refused.
		held.setCustomName("Boom");
		t.rightClick(steve, held);
		EntityExplodeEvent fromHeld = new EntityExplodeEvent(held, held.getLocation(), new ArrayList<>(), 1f);
		t.server.getPluginManager().callEvent(fromHeld);
		// An explosion whose source is the held mob is cancelled, while one from a creeper that
		// was never captured goes ahead.
		assertTrue(fromHeld.isCancelled());

		Entity free = t.spawn(EntityType.CREEPER, 20, 64, 20);
		EntityExplodeEvent fromFree = new EntityExplodeEvent(free, free.getLocation(), new ArrayList<>(), 1f);
		t.server.getPluginManager().callEvent(fromFree);
		assertFalse(fromFree.isCancelled());
	}

	/** Right-clicks the cow and checks the item is as it was and the player got only that message. */
	private void refused(StandInPlayer player, Entity entity, String key) {
		// The hand is cloned first so that equality afterwards proves the click left the item as
		// it was.
		ItemStack before = t.hand(player).clone();
		player.getMessages().clear();
		t.rightClick(player, entity);
		assertEquals(before, t.hand(player));
		assertEquals(Collections.singletonList(msg(key)), player.getMessages());
	}

	@Test
	void captureRefusals() {
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		Entity cow = t.spawn(EntityType.COW, 10, 64, 10);

		// Each refusal below is set up on its own and undone afterwards, so the next check reaches
		// its own reason; here a stack of two transporters is refused.
		t.hand(steve).setAmount(2);
		refused(steve, cow, "Transporter.usage.stacked");
		t.hand(steve).setAmount(1);

		t.server.getPluginManager().install(new StandInPlugin(), "Citizens");
		((StandInNPCRegistry) CitizensAPI.getNPCRegistry()).register(cow);
		// With the Citizens plug-in installed and the cow in its NPC registry, the cow is refused
		// as an NPC; the registry is emptied again so later checks are not affected.
		refused(steve, cow, "Transporter.general.citizens-npc");
		CitizensAPI.getNPCRegistry().deregisterAll();

		Entity rider = t.spawn(EntityType.PIG, 10, 64, 10);
		cow.addPassenger(rider);
		// The pig riding the cow makes it a mounted mob, which is refused.
		refused(steve, cow, "Transporter.general.mounted-mob");

		Entity sheep = t.spawn(EntityType.SHEEP, 11, 64, 11);
		set("use-permissions", true);
		// With use-permissions on and no permission granted, the capture itself is refused.
		refused(steve, sheep, "Transporter.capture.no-perms");
		set("use-permissions", false);

		set("use-permissions-per-mob", true);
		refused(steve, sheep, "Transporter.capture.specific-mob");
		// The per-mob permission node ends in the entity type's name, here SHEEP; once it is
		// granted the capture succeeds.
		steve.setPermission("mobtransporter.mob.SHEEP", true);
		t.rightClick(steve, sheep);
		assertTrue(holdsMob(steve));
		set("use-permissions-per-mob", false);

		// The transporter already holds the sheep, so a second capture is refused.
		refused(steve, t.spawn(EntityType.PIG, 12, 64, 12), "Transporter.capture.contains-mob");

		StandInPlayer empty = t.playerWithTransporter("Empty", 40);
		// Taking all 40 usages leaves 0, and a capture is then refused.
		empty.getInventory().setItemInMainHand(t.plugin.getTransporterUtil().removeUsage(t.hand(empty), 40));
		refused(empty, t.spawn(EntityType.PIG, 13, 64, 13), "Transporter.capture.no-usages");

		StandInPlayer alex = t.playerWithTransporter("Alex", 40);
		Entity zombie = t.spawn(EntityType.ZOMBIE, 14, 64, 14);
		// Zombie and slime are refused while unnamed; once the zombie has a custom name it is
		// captured.
		refused(alex, zombie, "Transporter.capture.no-nametag");
		refused(alex, t.spawn(EntityType.SLIME, 14, 64, 14), "Transporter.capture.no-nametag");
		zombie.setCustomName("Bob");
		t.rightClick(alex, zombie);
		assertEquals("ZOMBIE", tag(t.hand(alex)).getString("mob"));

		StandInPlayer amy = t.playerWithTransporter("Amy", 40);
		ItemStack before = t.hand(amy).clone();
		// Right-clicking another player changes nothing and sends no message.
		t.rightClick(amy, t.join("Other"));
		assertEquals(before, t.hand(amy));
		assertTrue(amy.getMessages().isEmpty());
	}

	@Test
	void blacklistedWorldRefusesUnlessBypassed() {
		// The player joins myworld, where the plug-in refuses use, instead of the default world;
		// get is run without a usage count.
		StandInPlayer steve = t.server.join("Steve", "myworld");
		steve.setOp(true);
		t.server.dispatchCommand(steve, "atransporter get");
		steve.setOp(false);
		Entity cow = t.server.world("myworld").spawnEntity(new Location(t.server.world("myworld"), 3, 64, 3), EntityType.COW);
		refused(steve, cow, "Transporter.general.prohibited-world");

		// The bypass permission allows capture there; once it is revoked, releasing in the same
		// world is refused too and the mob stays held.
		steve.setPermission("mobtransporter.blacklist-bypass", true);
		t.rightClick(steve, cow);
		assertTrue(holdsMob(steve));
		steve.setPermission("mobtransporter.blacklist-bypass", false);
		steve.getMessages().clear();
		t.interact(steve, Action.LEFT_CLICK_BLOCK, 5, 64, 5);
		assertEquals(Collections.singletonList(msg("Transporter.general.prohibited-world")), steve.getMessages());
		assertTrue(holdsMob(steve));
	}

	@Test
	void releaseRefusals() {
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		Entity cow = t.spawn(EntityType.COW, 10, 64, 10);
		t.rightClick(steve, cow);
		steve.getMessages().clear();

		set("use-permissions", true);
		// Release checks use-permissions as well, with its own no-perms message, and the mob stays
		// held.
		t.interact(steve, Action.LEFT_CLICK_BLOCK, 20, 64, 20);
		assertEquals(Collections.singletonList(msg("Transporter.usage.no-perms")), steve.getMessages());
		assertTrue(holdsMob(steve));
		set("use-permissions", false);

		t.hand(steve).setAmount(2);
		steve.getMessages().clear();
		t.interact(steve, Action.LEFT_CLICK_BLOCK, 20, 64, 20);
		// With a stack of two, both a block click and a non-sneaking air click answer with the
		// stacked message.
		t.interact(steve, Action.RIGHT_CLICK_AIR, 0, 0, 0);
		assertEquals(Arrays.asList(msg("Transporter.usage.stacked"), msg("Transporter.usage.stacked")), steve.getMessages());
		t.hand(steve).setAmount(1);

		// With the held mob removed from the world, release fails with no-mob; the transporter is
		// emptied and its usage refunded, 39 back to 40.
		cow.remove();
		steve.getMessages().clear();
		t.interact(steve, Action.LEFT_CLICK_BLOCK, 20, 64, 20);
		assertEquals(Collections.singletonList(msg("Transporter.usage.no-mob")), steve.getMessages());
		assertEquals(40, t.usages(t.hand(steve)));
		assertFalse(holdsMob(steve));
	}
}
