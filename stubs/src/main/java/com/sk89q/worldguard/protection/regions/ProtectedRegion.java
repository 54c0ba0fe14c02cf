// Stand-in for WorldGuard 7's API (com.sk89q.worldguard), for tests and the console host; not WorldGuard's code.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

/** A named region with owners, members and flag values. */
public abstract class ProtectedRegion {
	private final String id;
	private final DefaultDomain owners = new DefaultDomain();
	private final DefaultDomain members = new DefaultDomain();
	private final Map<Flag<?>, Object> flags = new HashMap<>();

	protected ProtectedRegion(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public DefaultDomain getOwners() {
		return owners;
	}

	public DefaultDomain getMembers() {
		return members;
	}

	public boolean hasMembersOrOwners() {
		return owners.size() > 0 || members.size() > 0;
	}

	/** The flag's value on this region, or null if not set here. */
	@SuppressWarnings("unchecked")
	public <T extends Flag<V>, V> V getFlag(T flag) {
		return (V) flags.get(flag);
	}

	/** Sets the flag on this region; null removes it. */
	public <T extends Flag<V>, V> void setFlag(T flag, V val) {
		if (val == null) {
			flags.remove(flag);
		} else {
			flags.put(flag, val);
		}
	}

	public abstract boolean contains(BlockVector3 pt);

	@Override
	public String toString() {
		return "ProtectedRegion{id='" + id + "'}";
	}
}
