// Stand-in for the Paper server: an entity with health, AI and potion effects. Damage fires an
// event first; damage left uncancelled takes health, and health at 0 fires the death event.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    public static final double MAX_HEALTH = 20, ATTACK_DAMAGE = 3;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = MAX_HEALTH;
    private boolean ai = true;

    public LivingEntity(Location at) {
        super(at);
    }

    public void damage(double amount) {
        hurt(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount));
    }

    public void damage(double amount, Entity source) {
        hurt(new EntityDamageByEntityEvent(source, this, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    public void attack(Entity target) {
        if (target instanceof LivingEntity le)
            le.damage(ATTACK_DAMAGE, this);
    }

    private void hurt(EntityDamageEvent event) {
        if (isDead() || Bukkit.getPluginManager().callEvent(event).isCancelled())
            return;
        health = Math.max(0, health - event.getDamage());
        if (health == 0)
            die();
    }

    protected void die() {
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
        remove();
    }

    public double getHealth() {
        return health;
    }

    /**
     * No range check and no death at 0 here, unlike Bukkit, which throws outside 0 to max health
     * and kills at 0.
     */
    public void setHealth(double health) {
        this.health = health;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public boolean hasAI() {
        return ai;
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), effect);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }
}
