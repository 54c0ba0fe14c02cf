/*
 * Each test installs one protection plug-in, or two to show which one is asked, builds a zone with
 * Owner and Member, and drives captures and releases through TestServer clicks. forgetZones clears
 * those APIs' static zone registries after each test. A granted capture leaves the mob in the
 * transporter, and a granted release puts the mob on the clicked block and empties the
 * transporter. A refused action leaves both the held item and the mob where they were and sends
 * only the protected-zone message.
 */
package com.obmelin.mobtransporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collections;

import com.bekvon.bukkit.residence.Residence;
import com.bekvon.bukkit.residence.protection.FlagPermissions;
import com.bekvon.bukkit.residence.protection.FlagPermissions.FlagState;
import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.bgsoftware.superiorskyblock.api.island.StandInIsland;
import com.iridium.iridiumskyblock.IridiumSkyblock;
import com.iridium.iridiumskyblock.api.IridiumSkyblockAPI;
import com.iridium.iridiumskyblock.database.User;
import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownBlock;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.songoda.skyblock.api.SkyBlockAPI;
import com.wasteofplastic.askyblock.ASkyBlockAPI;

import me.angeschossen.lands.api.land.StandInLand;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.ClaimPermission;
import me.ryanhamshire.GriefPrevention.GriefPrevention;

import org.bukkit.Location;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInPlugin;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import world.bentobox.bentobox.BentoBox;
import world.bentobox.bskyblock.BSkyBlock;

/**
 * Protected zones: the first protection plug-in covering the spot decides, for a capture at the
 * mob's location and a release one block above the clicked block. Each test has an Owner, a
 * Member the plug-in allows and a Stranger it refuses.
 */
class ProtectionTest {
	@TempDir
	Path dir;
	TestServer t;
	StandInPlayer owner, member, stranger;

	@AfterEach
	void forgetZones() {
		// The zone registries are static, so they are cleared after each test to keep zones from
		// leaking into the next one.
		StandInLand.reset();
		StandInIsland.reset();
		IridiumSkyblockAPI.reset();
		SkyBlockAPI.reset();
		TownyAPI.reset();
		ASkyBlockAPI.reset();
	}

	/** Starts the server, installing plug-ins that must be there before this one loads. */
	private void start(String revision, String... installedFirst) throws Exception {
		StandInServer server = StandInServer.start(revision, dir.toFile());
		for (String name : installedFirst)
			server.getPluginManager().install(new StandInPlugin(), name);
		t = new TestServer(server);
		// Each of the three players gets a transporter with 40 usages in hand.
		owner = t.playerWithTransporter("Owner", 40);
		member = t.playerWithTransporter("Member", 40);
		stranger = t.playerWithTransporter("Stranger", 40);
	}

	private String msg(String key) {
		return t.plugin.getMsgManager().getMessage(key, true);
	}

	private boolean holdsMob(StandInPlayer player) {
		return t.plugin.getTransporterUtil().containsMob(t.hand(player));
	}

	private Location at(int x, int y, int z) {
		return new Location(t.world, x, y, z);
	}

	private Entity cow(int x, int z) {
		// Mobs stand at y 64, the same level the release clicks use as ground.
		return t.spawn(EntityType.COW, x, 64, z);
	}

	private void captures(StandInPlayer player, Entity mob) {
		t.rightClick(player, mob);
		assertTrue(holdsMob(player), player.getName() + " should hold the mob");
	}

	/** Releases onto block (x, 64, z): the mob stands at y 65. */
	private void releases(StandInPlayer player, Entity mob, int x, int z) {
		t.interact(player, Action.LEFT_CLICK_BLOCK, x, 64, z);
		assertEquals(at(x, 65, z), mob.getLocation());
		assertFalse(holdsMob(player));
	}

	/** Right-clicks the mob: only the protected-zone message, the item as it was. */
	private void refusedCapture(StandInPlayer player, Entity mob) {
		// A copy is taken, so a change made in place to the held item would still show as a
		// difference.
		ItemStack before = t.hand(player).clone();
		// Cleared so that only the messages from this click are compared.
		player.getMessages().clear();
		t.rightClick(player, mob);
		assertEquals(before, t.hand(player));
		assertEquals(Collections.singletonList(msg("Transporter.general.protected-zone")), player.getMessages());
	}

	/** Clicks block (x, 64, z) with a held mob: only the protected-zone message, the mob stays held. */
	private void refusedRelease(StandInPlayer player, Entity mob, int x, int z) {
		ItemStack before = t.hand(player).clone();
		// The held mob's hidden spot, which a refused release must leave unchanged.
		Location hidden = mob.getLocation();
		player.getMessages().clear();
		t.interact(player, Action.LEFT_CLICK_BLOCK, x, 64, z);
		assertEquals(before, t.hand(player));
		assertEquals(hidden, mob.getLocation());
		assertEquals(Collections.singletonList(msg("Transporter.general.protected-zone")), player.getMessages());
	}

	/** A GriefPrevention claim of the owner over x, z in [from, to]; only the owner and member trusted. */
	private void claim(int from, int to) {
		// Installs GriefPrevention only once, so a test can add several claims.
		if (t.server.getPluginManager().getPlugin("GriefPrevention") == null)
			t.server.getPluginManager().install(new GriefPrevention(), "GriefPrevention");
		// Heights 0 to 255 make the claim cover the whole column, including the y 64 and 65 used
		// here.
		Claim claim = new Claim(at(from, 0, from), at(to, 255, to), owner.getUniqueId(), Collections.emptyList(),
				Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), (long) from);
		// The member gets only the Inventory permission, which is enough to capture and release.
		claim.setPermission(member.getUniqueId().toString(), ClaimPermission.Inventory);
		GriefPrevention.instance.dataStore.addClaim(claim, false);
	}

	@Test
	void opPassesAClaimOfAnother() throws Exception {
		start("v1_16_R3");
		claim(0, 30);
		StandInPlayer admin = t.playerWithTransporter("Admin", 40);
		// Being op lets this player capture and release inside another player's claim without
		// being trusted.
		admin.setOp(true);
		Entity cow = cow(10, 10);
		captures(admin, cow);
		releases(admin, cow, 12, 12);
	}

	@Test
	void lands() throws Exception {
		start("v1_16_R3", "Lands");
		StandInLand land = StandInLand.create("Farm", owner.getUniqueId());
		// Chunk 0, 0 covers x and z 0 to 15, so the cow at 5, 5 and the release at 8, 8 fall
		// inside it, while the sheep at 20, 20 is outside.
		land.claimChunk(t.world, 0, 0);
		land.trustPlayer(member.getUniqueId());

		Entity cow = cow(5, 5);
		captures(member, cow);
		releases(member, cow, 8, 8);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 6, 64, 6));

		Entity sheep = t.spawn(EntityType.SHEEP, 20, 64, 20);
		captures(stranger, sheep);
		// Capturing outside a land does not allow releasing into it.
		refusedRelease(stranger, sheep, 10, 10);
	}

	@ParameterizedTest
	@ValueSource(strings = { "v1_8_R3", "v1_13_R1", "v1_13_R2", "v1_14_R1", "v1_15_R1", "v1_16_R1", "v1_16_R2", "v1_16_R3" })
	void bentoBox(String revision) throws Exception {
		// Runs once for each revision in the list, with the same island checks on each.
		start(revision);
		BentoBox bentoBox = t.server.getPluginManager().install(new BentoBox(), "BentoBox");
		BSkyBlock addon = new BSkyBlock();
		bentoBox.getAddonsManager().addAddon("BSkyBlock", addon);
		addon.getIslands().createIsland(at(0, 64, 0), owner.getUniqueId()).addMember(member.getUniqueId());

		Entity cow = cow(10, 10);
		captures(member, cow);
		// -10, -10 still counts as part of the island created around 0, 64, 0.
		releases(member, cow, -10, -10);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 12, 64, 12));
		// An island with no owner, such as the spawn island.
		addon.getIslands().createIsland(at(200, 64, 200), null);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 200, 64, 200));
		// At 100, 100 no island covers the spot, so anyone may capture.
		captures(stranger, cow(100, 100));
	}

	@Test
	void superiorSkyblock() throws Exception {
		start("v1_16_R3", "SuperiorSkyblock2");
		// Corners 0, 0 and 30, 30 bound the island, so 40, 40 lies outside it.
		StandInIsland.create(SuperiorSkyblockAPI.getPlayer(owner.getUniqueId()), at(0, 0, 0), at(30, 0, 30))
				.addMember(SuperiorSkyblockAPI.getPlayer(member.getUniqueId()));

		Entity cow = cow(10, 10);
		captures(member, cow);
		releases(member, cow, 20, 20);
		Entity pig = t.spawn(EntityType.PIG, 12, 64, 12);
		refusedCapture(stranger, pig);
		// The owner captures the pig that the stranger could not.
		captures(owner, pig);
		captures(stranger, cow(40, 40));
	}

	@Test
	void iridiumSkyblock() throws Exception {
		start("v1_16_R3");
		// Installed after start, unlike the plug-ins passed to it.
		t.server.getPluginManager().install(new IridiumSkyblock(), "IridiumSkyblock");
		com.iridium.iridiumskyblock.database.Island island = new com.iridium.iridiumskyblock.database.Island("Isle",
				new User(owner.getUniqueId(), "Owner"), at(0, 0, 0), at(30, 0, 30));
		island.addMember(new User(member.getUniqueId(), "Member"));
		IridiumSkyblockAPI.getInstance().addIsland(island);

		Entity cow = cow(10, 10);
		captures(member, cow);
		releases(member, cow, 20, 20);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 12, 64, 12));
		// 40, 40 is past the island's far corner at 30, 30.
		captures(stranger, cow(40, 40));
	}

	@Test
	void fabledSkyBlockDecidesWheneverEnabled() throws Exception {
		start("v1_16_R3", "FabledSkyBlock");
		com.songoda.skyblock.api.island.Island island = new com.songoda.skyblock.api.island.Island(owner.getUniqueId(), at(0, 64, 0), 20);
		island.addMember(member.getUniqueId());
		SkyBlockAPI.getIslandManager().addIsland(island);

		Entity cow = cow(10, 10);
		captures(member, cow);
		// -10, -10 still counts as part of the island set at 0, 64, 0.
		releases(member, cow, -10, -10);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 12, 64, 12));
		// No island at the spot allows it, so the GriefPrevention claim there is never asked.
		claim(40, 60);
		captures(stranger, cow(50, 50));
	}

	private Resident resident(String name, StandInPlayer player) {
		Resident resident = new Resident(name);
		resident.setUUID(player.getUniqueId());
		TownyAPI.getInstance().getDataSource().addResident(resident);
		return resident;
	}

	@Test
	void towny() throws Exception {
		start("v1_16_R3", "Towny");
		Town town = new Town("Oakvale");
		town.setMayor(resident("Owner", owner));
		town.addResident(resident("Member", member));
		Resident outsider = resident("Stranger", stranger);
		// The town block sits at town block coordinates 0, 0; the animals at 5, 5 to 8, 8 lie in
		// it, and 40, 40 does not.
		TownBlock block = new TownBlock(0, 0, t.world);
		block.setTown(town);
		TownyAPI.getInstance().addTownBlock(block);

		Entity cow = cow(5, 5);
		captures(member, cow);
		releases(member, cow, 10, 10);
		Entity pig = t.spawn(EntityType.PIG, 6, 64, 6);
		captures(owner, pig);
		Entity sheep = t.spawn(EntityType.SHEEP, 7, 64, 7);
		refusedCapture(stranger, sheep);

		// A builder rank together with fawe.towny.builder lets the outsider capture inside the
		// town.
		outsider.addTownRank("builder");
		stranger.setPermission("fawe.towny.builder", true);
		captures(stranger, sheep);
		// A player with no resident record.
		refusedCapture(t.playerWithTransporter("Visitor", 40), t.spawn(EntityType.PIG, 8, 64, 8));
		// A player with no resident record may still capture outside any town.
		captures(t.playerWithTransporter("Wanderer", 40), cow(40, 40));
	}

	@Test
	void griefPrevention() throws Exception {
		start("v1_16_R3");
		claim(0, 30);

		Entity cow = cow(10, 10);
		captures(member, cow);
		// The release at 20, 20 is inside the claim, which runs to 30.
		releases(member, cow, 20, 20);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 12, 64, 12));

		Entity sheep = t.spawn(EntityType.SHEEP, 40, 64, 40);
		captures(stranger, sheep);
		// Capturing outside the claim does not allow a stranger to release into it.
		refusedRelease(stranger, sheep, 15, 15);
	}

	@Test
	void residence() throws Exception {
		start("v1_16_R3");
		t.server.getPluginManager().install(new Residence(), "Residence");
		// The owner is matched by name, ignoring case.
		Residence.getInstance().getResidenceManager().addResidence("home", "owner", at(0, 0, 0), at(30, 255, 30));
		FlagPermissions flags = Residence.getInstance().getResidenceManager().getByName("home").getPermissions();
		// use is denied to everyone, then the member gets it back along with leash and the two
		// killing flags, and the three animal flags are allowed for all.
		flags.setFlag("use", FlagState.FALSE);
		for (String flag : new String[] { "animalkilling", "mobkilling", "leash", "use" })
			flags.setPlayerFlag("Member", flag, FlagState.TRUE);
		for (String flag : new String[] { "animals", "nanimals", "sanimals" })
			flags.setFlag(flag, FlagState.TRUE);

		Entity cow = cow(10, 10);
		captures(member, cow);
		releases(member, cow, 20, 20);
		Entity pig = t.spawn(EntityType.PIG, 12, 64, 12);
		refusedCapture(stranger, pig);
		// The owner passes even though use is denied to everyone.
		captures(owner, pig);
		captures(stranger, cow(40, 40));
	}

	@Test
	void worldGuardAfterAnUnclaimedGriefPreventionSpot() throws Exception {
		// WorldEdit is installed before the plugin loads, while WorldGuard goes in after start.
		start("v1_16_R3", "WorldEdit");
		t.server.getPluginManager().install(new WorldGuardPlugin(), "WorldGuard");
		ProtectedCuboidRegion region = new ProtectedCuboidRegion("farm", BlockVector3.at(0, 0, 0), BlockVector3.at(30, 255, 30));
		region.getOwners().addPlayer(owner.getUniqueId());
		WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(t.world)).addRegion(region);
		// This claim lies far from the spots used, so at 10, 10 GriefPrevention finds no claim and
		// the WorldGuard region decides.
		claim(100, 110);

		Entity cow = cow(10, 10);
		captures(owner, cow);
		releases(owner, cow, 20, 20);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 12, 64, 12));
		// At 40, 40, outside the region, a stranger captures freely.
		captures(stranger, cow(40, 40));
	}

	@Test
	void aSkyBlockOn1_8AfterBentoBoxWithNoIslandThere() throws Exception {
		start("v1_8_R3", "ASkyBlock");
		BentoBox bentoBox = t.server.getPluginManager().install(new BentoBox(), "BentoBox");
		BSkyBlock addon = new BSkyBlock();
		bentoBox.getAddonsManager().addAddon("BSkyBlock", addon);
		// The BentoBox island is far off at 500, so near the origin the ASkyBlock island decides.
		addon.getIslands().createIsland(at(500, 64, 500), owner.getUniqueId());
		com.wasteofplastic.askyblock.Island island = new com.wasteofplastic.askyblock.Island(at(0, 64, 0), 100, owner.getUniqueId());
		island.addMember(member.getUniqueId());
		ASkyBlockAPI.getInstance().addIsland(island);

		Entity cow = cow(10, 10);
		captures(member, cow);
		releases(member, cow, -10, -10);
		refusedCapture(stranger, t.spawn(EntityType.PIG, 12, 64, 12));
		// An island with no owner, such as the spawn island.
		ASkyBlockAPI.getInstance().addIsland(new com.wasteofplastic.askyblock.Island(at(300, 64, 300), 100, null));
		// An island with no owner refuses a stranger just as an owned one does.
		refusedCapture(stranger, t.spawn(EntityType.PIG, 300, 64, 300));
		captures(stranger, cow(100, 100));
	}

	@Test
	void olderIridiumSkyblockOn1_8() throws Exception {
		start("v1_8_R3");
		t.server.getPluginManager().install(new IridiumSkyblock(), "IridiumSkyblock");
		// On the 1.8 revision this uses the older Island class and the static getIslandManager.
		com.iridium.iridiumskyblock.Island island = new com.iridium.iridiumskyblock.Island(owner.getUniqueId(), at(0, 0, 0), at(30, 0, 30));
		island.addMember(member.getUniqueId());
		IridiumSkyblock.getIslandManager().addIsland(island);

		Entity cow = cow(10, 10);
		captures(member, cow);
		releases(member, cow, 20, 20);
		Entity pig = t.spawn(EntityType.PIG, 12, 64, 12);
		refusedCapture(stranger, pig);
		captures(owner, pig);
		// 40, 40 lies beyond the island's corner at 30, 30.
		captures(stranger, cow(40, 40));
	}
}
