// Replacement of mowlib's MowLibXpUtils, written from the mod's calls.
package com.ixlevio.mowlib.util;

import net.minecraft.world.entity.player.Player;

/** Experience in total points, on the vanilla level curve (level 30 = 1395 points). */
public final class MowLibXpUtils {
    private MowLibXpUtils() {}

    /** Points one level takes to go from {@code level} to {@code level + 1}. */
    private static int pointsInLevel(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /** Total points needed to reach {@code level} from zero. */
    public static int pointsForLevel(int level) {
        long l = Math.max(0, level);
        long total = l <= 16 ? l * l + 6 * l : l <= 31 ? (5 * l * l - 81 * l + 720) / 2 : (9 * l * l - 325 * l + 4440) / 2;
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /** The whole level reached with {@code points} total points. */
    public static int levelForPoints(int points) {
        int level = 0;
        while (pointsForLevel(level + 1) <= points && level < 21863) level++;
        return level;
    }

    public static int getPlayerExperience(Player player) {
        return pointsForLevel(player.experienceLevel)
                + Math.round(player.experienceProgress * pointsInLevel(player.experienceLevel));
    }

    public static void setPlayerExperience(Player player, int total) {
        total = Math.max(0, total);
        int level = levelForPoints(total);
        player.experienceLevel = level;
        player.experienceProgress = (total - pointsForLevel(level)) / (float) pointsInLevel(level);
        player.totalExperience = total;
    }

    public static void takePlayerExperience(Player player, int points) {
        setPlayerExperience(player, getPlayerExperience(player) - points);
    }
}
