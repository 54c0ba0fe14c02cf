// Stand-in for Vault's Economy API (net.milkbowl.vault), for tests and the console host; not Vault's code.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * An economy provider. Only the members the plug-in calls, plus deposit and has for setting up
 * balances, are declared.
 */
public interface Economy {
	double getBalance(OfflinePlayer player);

	boolean has(OfflinePlayer player, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
