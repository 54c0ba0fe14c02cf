// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();

	boolean isOp();

	void setOp(boolean value);
}
