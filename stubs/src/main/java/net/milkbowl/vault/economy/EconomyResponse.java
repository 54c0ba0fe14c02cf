// Stand-in for Vault's Economy API (net.milkbowl.vault), for tests and the console host; not Vault's code.
package net.milkbowl.vault.economy;

/** The outcome of a deposit or withdrawal. */
public class EconomyResponse {
	public enum ResponseType {
		SUCCESS, FAILURE, NOT_IMPLEMENTED
	}

	/** The amount that was asked to move. */
	public final double amount;
	/** The player's balance after the call. */
	public final double balance;
	public final ResponseType type;
	/** Why the call failed; empty on success. */
	public final String errorMessage;

	public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
		this.amount = amount;
		this.balance = balance;
		this.type = type;
		this.errorMessage = errorMessage;
	}

	public boolean transactionSuccess() {
		return type == ResponseType.SUCCESS;
	}
}
