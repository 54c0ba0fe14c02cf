// Stand-in for BentoBox's API (world.bentobox.bentobox), for tests and the console host; not BentoBox's code.
package world.bentobox.bentobox.database.objects;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

/**
 * An island: a centre and a protection range. The protected area is every spot (any height) with
 * centreX - range <= x < centreX + range and the same for z.
 */
public class Island {
	private static final int OWNER_RANK = 1000;
	private static final int MEMBER_RANK = 500;

	private final Location center;
	private int protectionRange;
	private UUID owner;
	/** Player to rank; the owner is in here too. */
	private final Map<UUID, Integer> members = new LinkedHashMap<>();

	public Island(Location location, UUID owner, int protectionRange) {
		this.center = location;
		this.protectionRange = protectionRange;
		this.owner = owner;
		if (owner != null) {
			members.put(owner, OWNER_RANK);
		}
	}

	public UUID getOwner() {
		return owner;
	}

	/** Everyone with a rank on the island, the owner included. */
	public Map<UUID, Integer> getMembers() {
		return members;
	}

	/** Adds the player as a member. */
	public void addMember(UUID playerUUID) {
		members.put(playerUUID, MEMBER_RANK);
	}

	public void setProtectionRange(int protectionRange) {
		this.protectionRange = protectionRange;
	}

	/** Whether the location is in this island's protected area. */
	public boolean onIsland(Location target) {
		if (target == null || target.getWorld() == null || center.getWorld() == null
				|| !target.getWorld().getName().equals(center.getWorld().getName())) {
			return false;
		}
		int x = target.getBlockX();
		int z = target.getBlockZ();
		return x >= center.getBlockX() - protectionRange && x < center.getBlockX() + protectionRange
				&& z >= center.getBlockZ() - protectionRange && z < center.getBlockZ() + protectionRange;
	}
}
