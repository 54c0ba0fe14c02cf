// Stand-in for Towny's API (com.palmergames.bukkit.towny), for tests and the console host; not Towny's code.
package com.palmergames.bukkit.towny.exceptions;

/** Thrown when something asked for is not registered, such as the town of an unowned town block. */
public class NotRegisteredException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotRegisteredException(String message) {
		super(message);
	}
}
