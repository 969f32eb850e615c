/*
 * Maps a points string to a level from "1" to "6", with thresholds doubling from 1500 to 24000,
 * parsing leniently so decimal or unparsable points still yield a level.
 */
package com.quavovik.yydy.utils;

public class ScoreUtils {

    /**
     * 获取用户等级
     */
    public static String getLevel(String points) {
        String level = "1";

        if (android.text.TextUtils.isEmpty(points)) {
            return level;
        }
        int score = parseScore(points);
        // For example, "4500" falls in [3000, 6000) and gives "3"; negative or unparsable points
        // (parsed as 0) give "1"; 24000 and above give "6".
        if (score < 1500) {
            level = "1";
        } else if (score >= 1500 && score < 3000) {
            level = "2";
        } else if (score >= 3000 && score < 6000) {
            level = "3";
        } else if (score >= 6000 && score < 12000) {
            level = "4";
        } else if (score >= 12000 && score < 24000) {
            level = "5";
        } else {
            level = "6";
        }
        return level;
    }

    public static int parseScore(String pointsStr) {
        int points = 0;
        try {
            // Decimals fall back to float parsing and truncate: "4500.7" gives 4500; text that no
            // parser accepts gives 0.
            points = Integer.parseInt(pointsStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            try {
                points = (int) Float.parseFloat(pointsStr);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                try {
                    points = (int) Double.parseDouble(pointsStr);
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                    points = 0;
                }
            }
        }
        return points;
    }
}
