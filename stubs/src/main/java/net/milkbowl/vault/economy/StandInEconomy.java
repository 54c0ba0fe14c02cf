// Stand-in for Vault's Economy API (net.milkbowl.vault), for tests and the console host; not Vault's code.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

/**
 * An economy provider that keeps one balance per player UUID, starting at 0. A withdrawal that is
 * negative or larger than the balance fails and changes nothing; so does a negative deposit.
 */
public class StandInEconomy implements Economy {
	private final Map<UUID, Double> balances = new HashMap<>();

	@Override
	public double getBalance(OfflinePlayer player) {
		Double balance = balances.get(player.getUniqueId());
		return balance == null ? 0 : balance;
	}

	@Override
	public boolean has(OfflinePlayer player, double amount) {
		return getBalance(player) >= amount;
	}

	@Override
	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		double balance = getBalance(player);
		if (amount < 0) {
			return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE,
					"Cannot withdraw a negative amount");
		}
		if (balance < amount) {
			return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
		}
		balances.put(player.getUniqueId(), balance - amount);
		return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, "");
	}

	@Override
	public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
		double balance = getBalance(player);
		if (amount < 0) {
			return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE,
					"Cannot deposit a negative amount");
		}
		balances.put(player.getUniqueId(), balance + amount);
		return new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, "");
	}
}
