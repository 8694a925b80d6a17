// Stand-in for the Paper server: handlers run from LOWEST to HIGHEST.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Paper also has MONITOR, run last.
     */
    LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
