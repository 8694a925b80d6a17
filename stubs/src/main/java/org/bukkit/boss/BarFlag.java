// Stand-in for the Paper server: what a boss bar does to the sky and music of its players.
package org.bukkit.boss;

public enum BarFlag {
    PLAY_BOSS_MUSIC, CREATE_FOG, DARKEN_SKY
}
