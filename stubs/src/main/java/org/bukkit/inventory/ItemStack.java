// Stand-in for the Paper server: an item, named after its material ("cooked beef").
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public Component displayName() {
        return Component.text(type.name().toLowerCase().replace('_', ' '));
    }
}
