// Stand-in for the Paper server: the materials of blocks and items that the plugin and its
// settings name.
package org.bukkit;

public enum Material {
    AIR(false, false), STONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_PLANKS, OAK_LEAVES, GLASS, OBSIDIAN,
    CRAFTING_TABLE, OAK_DOOR, TORCH(false, false), BEEF(false, true), COOKED_BEEF(false, true);

    private final boolean solid, edible;

    Material() {
        this(true, false);
    }

    Material(boolean solid, boolean edible) {
        this.solid = solid;
        this.edible = edible;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isEdible() {
        return edible;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase().replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
