// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

/** The 1.8 servers' particle effects are named here; SPELL_MOB is not one of them. */
public enum Effect {
	SPELL, INSTANT_SPELL, WITCH_MAGIC, MOBSPAWNER_FLAMES
}
