// Stand-in for Residence's API (com.bekvon.bukkit.residence), for tests and the console host; not Residence's code.
package com.bekvon.bukkit.residence.protection;

import java.util.HashMap;
import java.util.Map;

import com.bekvon.bukkit.residence.containers.Flags;

import org.bukkit.entity.Player;

/**
 * Flag values of an area: area flags, and player flags keyed by player name (ignoring case).
 * A flag that is not set answers with the caller's default.
 */
public class FlagPermissions {
	public enum FlagState {
		TRUE, FALSE, NEITHER, INVALID
	}

	private final Map<String, Boolean> areaFlags = new HashMap<>();
	private final Map<String, Map<String, Boolean>> playerFlags = new HashMap<>();

	/** Sets (TRUE/FALSE) or clears (NEITHER) an area flag; false for INVALID. */
	public boolean setFlag(String flag, FlagState state) {
		return apply(areaFlags, flag, state);
	}

	/** Sets (TRUE/FALSE) or clears (NEITHER) a flag for one player; false for INVALID. */
	public boolean setPlayerFlag(String player, String flag, FlagState state) {
		String key = player.toLowerCase();
		Map<String, Boolean> flags = playerFlags.get(key);
		if (flags == null) {
			flags = new HashMap<>();
			playerFlags.put(key, flags);
		}
		return apply(flags, flag, state);
	}

	private static boolean apply(Map<String, Boolean> flags, String flag, FlagState state) {
		String key = flag.toLowerCase();
		if (state == FlagState.TRUE) {
			flags.put(key, true);
		} else if (state == FlagState.FALSE) {
			flags.put(key, false);
		} else if (state == FlagState.NEITHER) {
			flags.remove(key);
		} else {
			return false;
		}
		return true;
	}

	/** The area flag's value, or def when it is not set. */
	public boolean has(Flags flag, boolean def) {
		Boolean value = areaFlags.get(flag.name().toLowerCase());
		return value == null ? def : value;
	}

	/** The player's own flag if set, else the area flag if set, else def. */
	public boolean playerHas(Player player, Flags flag, boolean def) {
		Map<String, Boolean> flags = playerFlags.get(player.getName().toLowerCase());
		Boolean value = flags == null ? null : flags.get(flag.name().toLowerCase());
		return value == null ? has(flag, def) : value;
	}
}
