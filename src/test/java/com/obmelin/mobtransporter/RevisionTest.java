/*
 * Runs one full transporter cycle on each supported server revision and checks that the plugin
 * picks the matching TransporterUtil module. NMS and CraftBukkit classes for each revision are
 * reached by reflection from the revision string, so one test body serves every CSV row. The cycle
 * gets a transporter, captures a named zombie, brings the usages back up, releases the mob after
 * its chunk unloads, and then reloads a changed config. A second test calls the capture listener
 * directly with an entity whose getPassengers throws, as on a 1.8 server.
 */
package com.obmelin.mobtransporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.obmelin.mobtransporter.events.player.OnCapture;

import net.minecraft.server.StandInCompound;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInLivingEntity;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RevisionTest {
	@TempDir
	Path dir;

	/** The entity's NoAI flag as that revision's NMS entity saves it. */
	private static int noAI(String revision, Entity entity) throws Exception {
		// getHandle on that revision's CraftEntity gives the NMS entity, whose classes carry the
		// revision in their package.
		Object handle = Class.forName("org.bukkit.craftbukkit." + revision + ".entity.CraftEntity").getMethod("getHandle").invoke(entity);
		Class<?> compoundClass = Class.forName("net.minecraft.server." + revision + ".NBTTagCompound");
		Object compound = compoundClass.getDeclaredConstructor().newInstance();
		// The entity's save method is a_ on v1_16 revisions and c on the older ones.
		handle.getClass().getMethod(revision.startsWith("v1_16") ? "a_" : "c", compoundClass).invoke(handle, compound);
		return ((StandInCompound) compound).getInt("NoAI");
	}

	/** The item's custom tag, read through that revision's CraftItemStack. */
	private static StandInCompound tag(String revision, ItemStack item) throws Exception {
		// asNMSCopy is static, hence the null target.
		Object nms = Class.forName("org.bukkit.craftbukkit." + revision + ".inventory.CraftItemStack").getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
		return (StandInCompound) nms.getClass().getMethod("getTag").invoke(nms);
	}

	private static int transporterRecipes(TestServer t) {
		int count = 0;
		// Counts every registered recipe whose result the plugin sees as a transporter.
		for (Iterator<Recipe> it = t.server.recipeIterator(); it.hasNext();)
			if (t.plugin.getTransporterUtil().isMobTransporter(it.next().getResult()))
				count++;
		return count;
	}

	@ParameterizedTest
	@CsvSource({ "v1_8_R3, TransporterUtil_1_8", "v1_13_R1, TransporterUtil_1_13", "v1_13_R2, TransporterUtil_1_13_1",
			"v1_14_R1, TransporterUtil_1_14", "v1_15_R1, TransporterUtil_1_15", "v1_16_R1, TransporterUtil_1_16_1",
			"v1_16_R2, TransporterUtil_1_16_2", "v1_16_R3, TransporterUtil_1_16_4" })
	void everyRevisionRunsTheTransporter(String revision, String module) throws Exception {
		// The empty transporter's name is translated; the item still stores the marker NONE.
		File messages = new File(dir.toFile(), "plugins/MobTransporter/messages.yml");
		// Written before the server starts, so the plugin finds this file in its data folder when
		// it enables.
		messages.getParentFile().mkdirs();
		Files.write(messages.toPath(), "Mob-name:\n  NONE: Nichts\n".getBytes(StandardCharsets.UTF_8));
		TestServer t = new TestServer(revision, dir.toFile());
		// Each revision must load its own module, named in the second CSV column.
		assertEquals(module, t.plugin.getTransporterUtil().getClass().getSimpleName());
		StandInPlayer steve = t.join("Steve");
		steve.setOp(true);
		t.command(steve, "/atransporter get");
		assertEquals(40, t.usages(t.hand(steve)));

		LivingEntity zombie = (LivingEntity) t.spawn(EntityType.ZOMBIE, 10, 64, 10);
		zombie.setCustomName("Bob");
		t.rightClick(steve, zombie);
		// Capture moves the mob to y -60 at its own x and z and turns NoAI on.
		assertEquals(new Location(t.world, 10, -60, 10), zombie.getLocation());
		assertEquals(1, noAI(revision, zombie));
		// The tag stores the entity type, not the custom name Bob.
		assertEquals("ZOMBIE", tag(revision, t.hand(steve)).getString("mob"));
		// One capture costs one usage, taking 40 down to 39.
		assertEquals(39, t.usages(t.hand(steve)));

		steve.getInventory().addItem(new ItemStack(Material.EMERALD));
		steve.setSneaking(true);
		t.interact(steve, Action.RIGHT_CLICK_AIR, 0, 0, 0);
		// A sneaking right-click in air, with an emerald in the inventory, brings the usages back
		// to 40.
		assertEquals(40, t.usages(t.hand(steve)));
		steve.setSneaking(false);

		// The player went away and the chunk where the mob is hidden was unloaded.
		t.world.getChunkAt(0, 0).unload();
		t.interact(steve, Action.LEFT_CLICK_BLOCK, 20, 64, 20);
		// Ten ticks pass before the mob is checked, so the release may finish over later ticks.
		t.server.tick(10);
		assertEquals(new Location(t.world, 20, 65, 20), zombie.getLocation());
		// The release clears NoAI and leaves the mob without invisibility.
		assertEquals(0, noAI(revision, zombie));
		assertFalse(zombie.hasPotionEffect(PotionEffectType.INVISIBILITY));
		assertFalse(t.plugin.getTransporterUtil().containsMob(t.hand(steve)));
		assertTrue(steve.getMessages().contains(t.plugin.getMsgManager().getMessage("Transporter.usage.released", true)));

		t.plugin.getConfig().set("transporter.max-usages", 12);
		t.plugin.saveConfig();
		t.command(steve, "/atransporter reload");
		// Exactly one transporter recipe remains after reload, so reloading replaces the recipe
		// instead of adding another.
		assertEquals(1, transporterRecipes(t));
		// The crafted result takes the new 12 usages.
		assertEquals(12, t.usages(t.server.craft(TestServer.grid("ss se   s", Material.STRING, Material.ENDER_PEARL)).getResult()));
	}

	@Test
	void olderCaptureListenerRefusesAMountedMobOn1_8() throws Exception {
		TestServer t = new TestServer("v1_8_R3", dir.toFile());
		StandInPlayer steve = t.playerWithTransporter("Steve", 40);
		// An entity of the 1.8 API, which has getPassenger but no getPassengers.
		LivingEntity cow = new StandInLivingEntity(99, UUID.randomUUID(), EntityType.COW, new Location(t.world, 10, 64, 10)) {
			@Override
			public List<Entity> getPassengers() {
				// Fails the way this call would on a 1.8 server, so the mount has to be found
				// through getPassenger.
				throw new NoSuchMethodError("org.bukkit.entity.Entity.getPassengers()");
			}
		};
		cow.addPassenger(t.spawn(EntityType.PIG, 10, 64, 10));
		// The listener is built and called directly, without going through the event system.
		new OnCapture(t.plugin).onPlayerInteractEntityEvent(new PlayerInteractEntityEvent(steve, cow, EquipmentSlot.HAND));
		// The player gets only the mounted-mob message.
		assertEquals(Collections.singletonList(t.plugin.getMsgManager().getMessage("Transporter.general.mounted-mob", true)), steve.getMessages());
	}
}
