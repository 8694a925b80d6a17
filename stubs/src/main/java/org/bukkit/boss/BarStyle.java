// Stand-in for the Paper server: a boss bar's style.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
