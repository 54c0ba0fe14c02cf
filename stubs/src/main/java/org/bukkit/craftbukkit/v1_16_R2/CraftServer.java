// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit.v1_16_R2;

import java.io.File;

/** The server of revision v1_16_R2: its package names the revision. */
public class CraftServer extends org.bukkit.craftbukkit.StandInServer {
	public CraftServer(File root) {
		super(root);
	}
}
