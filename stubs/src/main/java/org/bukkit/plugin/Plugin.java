// Stand-in for the Paper server: a plugin the server enables and disables.
package org.bukkit.plugin;

public interface Plugin {
    void onEnable();

    void onDisable();
}
