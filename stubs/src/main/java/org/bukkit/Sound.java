// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

public enum Sound {
	ENTITY_EVOKER_CAST_SPELL, BLOCK_GRINDSTONE_USE, ENTITY_ILLUSIONER_CAST_SPELL, ENTITY_ITEM_PICKUP, BLOCK_LAVA_POP
}
