// Stand-in for the Paper server: the potion effects the plugin gives.
package org.bukkit.potion;

public enum PotionEffectType {
    SLOW_FALLING, STRENGTH, JUMP_BOOST, SPEED, REGENERATION, RESISTANCE, HUNGER, ABSORPTION
}
