// Stand-in for the Paper server: a player's game mode.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, SPECTATOR
}
