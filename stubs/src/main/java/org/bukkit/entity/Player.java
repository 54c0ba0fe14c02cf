// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
	boolean isSneaking();

	void setSneaking(boolean sneak);

	int getLevel();

	void setLevel(int level);

	float getExp();

	void setExp(float exp);

	void updateInventory();
}
