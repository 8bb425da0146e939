// Bukkit API stand-in.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Declares no colour constants, unlike Bukkit's ChatColor.
 */
public enum ChatColor {
    ;

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return Pattern.compile(Pattern.quote("" + altColorChar) + "(?i)([0-9a-fk-orx])")
                .matcher(textToTranslate).replaceAll(code -> "§" + code.group(1).toLowerCase());
    }
}
