package com.obmelin.mobtransporter.utils;

import org.bukkit.entity.Player;

/**
 * Reads and changes a player's experience in points, which the game keeps as a level plus the
 * progress towards the next one.
 */
public class ExperienceUtil {

	/**
	 * The points a player holds: every point of the levels below the current one, plus the
	 * progress into it. Level 5 with no progress holds 55 points.
	 */
	public int getPlayerExp(Player player) {
		int level = player.getLevel();
		int points = 0;
		for (int x = 0; x < level; x++) {
			points += getExpToLevelUp(x);
		}
		return points + Math.round(player.getExp() * getExpToLevelUp(level));
	}

	/**
	 * Adds the amount, or removes it when negative, never going below 0 points, and sets the
	 * level and progress to match. 55 points less 40 leaves level 1 with progress 8/9.
	 */
	public void changePlayerExp(Player player, int amount) {
		int points = Math.max(0, getPlayerExp(player) + amount);
		int level = 0;
		while (points >= getExpToLevelUp(level)) {
			points -= getExpToLevelUp(level);
			level++;
		}
		player.setLevel(level);
		player.setExp((float) points / getExpToLevelUp(level));
	}

	/**
	 * The points from one level to the next, by the game's curve.
	 */
	private int getExpToLevelUp(int level) {
		if (level <= 15) {
			return 2 * level + 7;
		} else if (level <= 30) {
			return 5 * level - 38;
		}
		return 9 * level - 158;
	}
}
