// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import org.bukkit.plugin.java.JavaPlugin;

/** An installed plug-in whose main class the project never names (Vault, Citizens, Lands, Towny, ...): only its name matters. */
public class StandInPlugin extends JavaPlugin {
}
