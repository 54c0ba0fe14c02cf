// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

public enum Particle {
	SPELL, SPELL_MOB, SPELL_WITCH, FLAME, HEART
}
