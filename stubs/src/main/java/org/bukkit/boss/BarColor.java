// Stand-in for the Paper server: a boss bar's colour.
package org.bukkit.boss;

public enum BarColor {
    BLUE
}
