/*
 * Decides whether a player may act at a location under Towny. Wilderness is open to everyone.
 * Otherwise the player passes as a resident or mayor of the town that owns the block, or through a
 * fawe.towny permission node. Any NotRegisteredException from the lookups ends in a denial.
 */
package com.obmelin.mobtransporter.utils;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.exceptions.NotRegisteredException;
import com.palmergames.bukkit.towny.object.Resident;
import com.palmergames.bukkit.towny.object.Town;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TownyMobTransporter {
    public static boolean hasPermission(Location loc, Player player) {
        if (TownyAPI.getInstance().isWilderness(loc)) {
            return true;
        }

        try {
            Town town = TownyAPI.getInstance().getTownBlock(loc).getTown();

            // Finds the player's resident record by scanning every resident and matching on UUID;
            // if none matches, resident stays null.
            List<Resident> residents = TownyAPI.getInstance().getDataSource().getResidents();
            Resident resident = null;
            for (Resident r : residents) {
                if (r.getUUID().equals(player.getUniqueId())) {
                    resident = r;
                    break;
                }
            }

            if (town.hasResident(resident)) {
                return true;
            }

            if (town.isMayor(resident)) {
                return true;
            }

            // The wildcard node grants access even in a town the player does not belong to.
            if (player.hasPermission("fawe.towny.*")) {
                return true;
            }

            // Each rank maps to its own node, e.g. rank "assistant" checks fawe.towny.assistant.
            // A player with no resident record has no ranks.
            if (resident != null) {
                for (String rank : resident.getTownRanks()) {
                    if (player.hasPermission("fawe.towny." + rank)) {
                        return true;
                    }
                }
            }
        } catch (NotRegisteredException ignored) {}
        // Reached when no check passes or a Towny lookup throws NotRegisteredException.
        return false;
    }
}
