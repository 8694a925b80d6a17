/*
 * Checks brutal mode through the plugin's maps and through what players can see. Each test writes
 * levels to bosses.txt, enables the plugin with brutal mode on, joins players and then ticks the
 * server. Zombies are already in plugin.zPP or plugin.ILZM straight after a join, while hiding,
 * boss bars, effects and following are checked after ticks. draw fixes the plugin's random
 * choices, so deaths and chat give the same result on every run.
 */
package io.tormelin.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

// Steve is zombified at level 10; Carl is bound to a hidden zombie at level 0
class BrutalModeTest extends PluginTest {
    /**
     * Set by steveAndCarl, or by a test itself when it needs only one of them.
     */
    Player steve, carl;

    /**
     * The levels must be on disk before start loads the plugin, so levels runs first. Each
     * argument is one "name: level" line.
     */
    void startBrutal(String... levels) throws Exception {
        levels(levels);
        start("brutal mode", "true");
    }

    /**
     * Steve and Carl join one block apart on x. Callers read their zombies from plugin.zPP and
     * plugin.ILZM right after this, so startBrutal must already have run.
     */
    void steveAndCarl() {
        steve = join("Steve", 1.5, 64, 0.5);
        carl = join("Carl", 2.5, 64, 0.5);
    }

    /**
     * Reads the amplifier of an effect the player must already have, so tests call it only after
     * ticks have given the effects.
     */
    int amplifier(Player p, PotionEffectType type) {
        return p.getPotionEffect(type).amplifier();
    }

    @Test
    void turningBrutalModeOffEndsIt() throws Exception {
        startBrutal("Steve: 10", "Carl: 0");
        Player alex = join("Alex", 0.5, 64, 0.5);
        steveAndCarl();
        // Taken before the switch because ILZM is emptied by it, and the zombie could then no
        // longer be looked up to check that it died.
        Zombie hidden = plugin.ILZM.get("Carl");
        server.tick(100);
        // Checked after 100 ticks, once the plugin's repeating work has hidden Steve from Alex.
        assertFalse(alex.canSee(steve));
        TDF in = inputs();
        // Brutal mode is switched off only in inputs.txt, so the plugin must notice the saved file
        // by itself within the 140 ticks that follow.
        in.set("brutal mode", "false");
        in.save();
        server.tick(140);
        assertTrue(plugin.zPP.isEmpty() && plugin.ILZM.isEmpty() && hidden.isDead());
        // Visibility comes back both ways, and also between the two players who were affected.
        assertTrue(alex.canSee(steve) && steve.canSee(alex) && steve.canSee(carl));
    }

    @Test
    void zombiesLeaveZombifiedPlayersAlone() throws Exception {
        startBrutal("Steve: 10");
        steve = join("Steve", 0.5, 64, 0.5);
        // The zombie spawns three blocks from Steve, so 40 ticks with no target shows that Steve
        // is skipped when targets are given.
        Zombie z = zombie(3.5, 64, 0.5);
        server.tick(40);
        assertNull(z.getTarget());
        // A target forced onto the zombie is cleared within 20 ticks, so Steve is dropped as a
        // target as well as skipped.
        z.setTarget(steve);
        server.tick(20);
        assertNull(z.getTarget());
    }

    @Test
    void joiningAndQuittingPlayersKeepTheirLevels() throws Exception {
        startBrutal("Steve: 10", "Carl: 0");
        Player alex = join("Alex", 0.5, 64, 0.5), bob = join("Bob", 0.5, 64, 2.5);
        // The hide that Alex set on Bob does not outlast Bob quitting and joining again.
        alex.hidePlayer(plugin, bob);
        server.removePlayer(bob);
        bob = join("Bob", 0.5, 64, 2.5);
        assertTrue(alex.canSee(bob));

        steveAndCarl();
        Zombie steveZ = plugin.zPP.get("Steve"), carlZ = plugin.ILZM.get("Carl");
        // Steve's level from bosses.txt is in plugin.phases as a long as soon as he joins.
        assertEquals(10L, plugin.phases.get("Steve"));
        // Carl's bound zombie already has no AI and is hidden from Alex at join, before any tick.
        assertFalse(carlZ.hasAI() || alex.canSee(carlZ));
        server.tick(120);
        // Kept in a local so its viewers can still be checked after Steve quits.
        BossBar bar = plugin.bb.get("Steve");
        assertFalse(alex.canSee(steve) || bar.getPlayers().isEmpty());
        // Quitting undoes everything without a tick: the zombie dies, the bar loses its viewers,
        // Alex sees Steve again and the zPP entry goes.
        server.removePlayer(steve);
        assertTrue(steveZ.isDead() && bar.getPlayers().isEmpty() && alex.canSee(steve));
        assertFalse(plugin.zPP.containsKey("Steve"));
        // A bound player who quits likewise takes the hidden zombie and its ILZM entry with him.
        server.removePlayer(carl);
        assertTrue(carlZ.isDead());
        assertFalse(plugin.ILZM.containsKey("Carl"));
    }

    @Test
    void zombifiedPlayersAreKeptEachSecond() throws Exception {
        startBrutal("Steve: 10", "Zed: 60", "Carl: 0");
        Player alex = join("Alex", 4.5, 64, 0.5), zed = join("Zed", 0.5, 64, 10.5);
        steveAndCarl();
        Zombie steveZ = plugin.zPP.get("Steve"), zedZ = plugin.zPP.get("Zed"), carlZ = plugin.ILZM.get("Carl");
        // Both zombies are moved 40 blocks away, so the next second shows which way each one
        // follows.
        steveZ.teleport(at(40.5, 64, 0.5));
        zedZ.teleport(at(40.5, 64, 10.5));
        server.tick(100);
        // Steve is hidden from Alex, Alex is hidden from Steve, and Steve's own zombie is hidden
        // from Steve.
        assertFalse(alex.canSee(steve) || steve.canSee(alex) || steve.canSee(steveZ));
        assertEquals(List.of(1, 2, 1, 1, 1, 3, 6), List.of(amplifier(steve, PotionEffectType.STRENGTH),
                amplifier(steve, PotionEffectType.JUMP_BOOST), amplifier(steve, PotionEffectType.SPEED),
                amplifier(steve, PotionEffectType.REGENERATION), amplifier(steve, PotionEffectType.RESISTANCE),
                amplifier(steve, PotionEffectType.HUNGER), amplifier(steve, PotionEffectType.ABSORPTION)));
        // At level 60 resistance rises to 2 and hunger to 13, against 1 and 3 for Steve at level
        // 10.
        assertEquals(List.of(2, 13), List.of(amplifier(zed, PotionEffectType.RESISTANCE),
                amplifier(zed, PotionEffectType.HUNGER)));
        // Up to level 20 the zombie comes to the player, past it the player goes to the zombie
        assertEquals(steve.getLocation(), steveZ.getLocation());
        assertEquals(at(40.5, 64, 10.5), zed.getLocation());
        // The hidden zombie is seen by zombified players only
        assertTrue(steve.canSee(carlZ));
        assertFalse(alex.canSee(carlZ) || carl.canSee(carlZ));
        // plugin.bosses holds the level as the text "10", while plugin.phases holds it as the long
        // 10.
        assertEquals("10", plugin.bosses.get("Steve"));

        BossBar bar = plugin.bb.get("Steve");
        // Name, level and health are run together with no space before "HP:"; 20.0 is Steve's full
        // health.
        assertEquals("Zombified Steve Lvl.10HP: 20.0", bar.getTitle());
        server.tick(40); // added a second later, and kept
        assertTrue(bar.getPlayers().contains(alex));
        // Four changes are made together and checked one second later: Alex goes 500 blocks out,
        // Steve loses 5 health, Carl moves away from his hidden zombie and Steve's zombie is
        // removed.
        alex.teleport(at(500.5, 64, 0.5));
        steve.damage(5);
        carl.teleport(at(9.5, 64, 9.5));
        steveZ.remove();
        server.tick(20);
        // Now far away, Alex is taken off the bar.
        assertFalse(bar.getPlayers().contains(alex));
        // Progress is health over full health: 20 minus 5 is 15, and 15 / 20 is 0.75.
        assertEquals(0.75, bar.getProgress());
        // The hidden zombie has been moved to Carl's new spot.
        assertEquals(carl.getLocation(), carlZ.getLocation());
        // The removed zombie is replaced by a new one under the same name.
        Zombie newZ = plugin.zPP.get("Steve");
        assertNotSame(steveZ, newZ);
        server.tick(20);
        // One second later the replacement is kept and not replaced again.
        assertSame(newZ, plugin.zPP.get("Steve"));
        // The three are Steve's replacement, Zed's zombie and Carl's hidden one; the removed
        // zombie is not counted.
        assertEquals(3, world.getEntities().stream().filter(e -> e instanceof Zombie).count());
    }

    @Test
    void boundPlayersWhoDieAreZombifiedOneTimeInFive() throws Exception {
        startBrutal("Carl: 0");
        Player alex = join("Alex", 0.5, 64, 0.5);
        carl = join("Carl", 2.5, 64, 0.5);
        Zombie first = plugin.ILZM.get("Carl");
        // A draw of 3 leaves a dying bound player bound: the old hidden zombie dies and a new
        // hidden, AI-less one takes its place.
        draw(3);
        carl.damage(100);
        Zombie second = plugin.ILZM.get("Carl");
        assertTrue(first.isDead());
        assertFalse(second.isDead() || second.hasAI() || alex.canSee(second));
        // A draw of 4 zombifies the player: the ILZM entry goes at death, but the zPP entry
        // appears only after 20 ticks.
        draw(4);
        carl.damage(100);
        assertFalse(plugin.ILZM.containsKey("Carl"));
        server.tick(20);
        assertTrue(plugin.zPP.containsKey("Carl"));
    }

    @Test
    void zombifiedDeathsResetAndKillingABoundZombieKillsItsPlayer() throws Exception {
        startBrutal("Steve: 10", "Carl: 10");
        Player alex = join("Alex", 0.5, 64, 0.5);
        steveAndCarl();
        server.tick(100);
        // Both players are zombified here, and a draw of 0 makes every death below leave the dead
        // player bound rather than zombified.
        draw(0);
        // Killing Carl's zombie kills Carl, who is no longer zombified
        Zombie carlZ = plugin.zPP.get("Carl");
        carlZ.setHealth(1);
        // Carl's zombie is left at 1 health so that one hit from Steve kills it, and Carl with it;
        // Carl then moves from zPP back to ILZM.
        steve.attack(carlZ);
        assertFalse(plugin.zPP.containsKey("Carl"));
        assertTrue(plugin.ILZM.containsKey("Carl"));

        Zombie steveZ = plugin.zPP.get("Steve");
        // Steve's own death ends his zombification at once: his zombie dies, visibility comes back
        // both ways, and his entries in zPP, bb and phases are removed.
        steve.damage(100);
        assertTrue(steveZ.isDead() && alex.canSee(steve) && steve.canSee(alex));
        assertFalse(plugin.zPP.containsKey("Steve") || plugin.bb.containsKey("Steve") || plugin.phases.containsKey("Steve"));
        // His level in bosses is reset to "0", and he is bound to a new hidden, AI-less zombie.
        assertEquals("0", plugin.bosses.get("Steve"));
        Zombie hidden = plugin.ILZM.get("Steve");
        assertFalse(hidden.hasAI() || alex.canSee(hidden));

        hidden.damage(100);
        assertNotSame(hidden, plugin.ILZM.get("Steve")); // Steve died, and is bound to a new one
    }

    @Test
    void damageGoesBetweenZombifiedPlayersAndTheirZombies() throws Exception {
        startBrutal("Steve: 10", "Carl: 0");
        Player alex = join("Alex", 0.5, 64, 0.5);
        steveAndCarl();
        // plain is an ordinary zombie, used to show that other zombies cannot hurt Steve.
        Zombie steveZ = plugin.zPP.get("Steve"), carlZ = plugin.ILZM.get("Carl"), plain = zombie(5.5, 64, 0.5);
        // Damage to Steve's zombie is copied to Steve: 20 minus 4 leaves both at 16.
        steveZ.damage(4);
        assertEquals(List.of(16.0, 16.0), List.of(steve.getHealth(), steveZ.getHealth()));
        // Alex's hit takes the same amount, 3 here, off both, and makes the zombie target Alex.
        alex.attack(steveZ);
        assertEquals(List.of(13.0, 13.0), List.of(steve.getHealth(), steveZ.getHealth()));
        assertEquals(alex, steveZ.getTarget());
        // Steve's hit on Carl's hidden zombie is passed on to Carl at 1.5 times the base attack
        // damage.
        steve.attack(carlZ);
        assertEquals(20 - 1.5 * LivingEntity.ATTACK_DAMAGE, carl.getHealth());
        // Neither attack changes anyone's health: a plain zombie does not hurt Steve, and Carl's
        // hidden zombie does not hurt Alex.
        plain.attack(steve);
        carlZ.attack(alex);
        assertEquals(List.of(13.0, 20.0), List.of(steve.getHealth(), alex.getHealth()));

        // Steve's zombie joins his fights, and he joins its
        LivingEntity cow = (LivingEntity) world.spawnEntity(at(9.5, 64, 0.5), EntityType.COW, SpawnReason.BREEDING);
        // The zombie is sent 30 blocks off, so the next check shows that it is brought back to
        // Steve when he fights.
        steveZ.teleport(at(30.5, 64, 0.5));
        steve.attack(cow);
        assertEquals(cow, steveZ.getTarget());
        assertEquals(steve.getLocation(), steveZ.getLocation());
        // Alex was still at full health, so the whole doubled damage comes from this one attack by
        // Steve's zombie.
        steveZ.attack(alex);
        assertEquals(20 - 2 * LivingEntity.ATTACK_DAMAGE, alex.getHealth());

        // A hit gives an AI-less zombie its AI back, unless it is a hidden bound one
        plain.setAI(false);
        alex.attack(plain);
        alex.attack(carlZ);
        assertTrue(plain.hasAI());
        assertFalse(carlZ.hasAI());
    }

    @Test
    void zombifiedPlayersCannotEatCookedFood() throws Exception {
        startBrutal("Steve: 10");
        steve = join("Steve", 0.5, 64, 0.5);
        // Cooked beef is refused: the event is cancelled and the red line is Steve's only message.
        PlayerItemConsumeEvent cooked = new PlayerItemConsumeEvent(steve, new ItemStack(Material.COOKED_BEEF));
        assertTrue(server.getPluginManager().callEvent(cooked).isCancelled());
        assertEquals(List.of(Component.text("Food feels like desert sand in your mouth").color(TextColor.color(255, 0, 0))),
                steve.getMessages());
        // Raw beef is eaten: it costs Steve 2 health, from 20 to 18, and raises his level from 10
        // to 11.
        PlayerItemConsumeEvent raw = new PlayerItemConsumeEvent(steve, new ItemStack(Material.BEEF));
        assertFalse(server.getPluginManager().callEvent(raw).isCancelled());
        assertEquals(18.0, steve.getHealth());
        assertEquals(11L, plugin.phases.get("Steve"));
        // At level 50, another raw meal leaves the level where it is.
        plugin.phases.put("Steve", 50L);
        server.getPluginManager().callEvent(raw);
        assertEquals(50L, plugin.phases.get("Steve"));
    }

    @Test
    void clickingBlocksHurtsZombifiedPlayers() throws Exception {
        startBrutal("Steve: 10");
        Player alex = join("Alex", 0.5, 64, 0.5);
        steve = join("Steve", 0.5, 64, 0.5);
        // The two clicks together take 4 health from Steve, from 20 to 16, while Alex's click
        // takes none.
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK));
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK));
        server.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.LEFT_CLICK_BLOCK));
        assertEquals(List.of(16.0, 20.0), List.of(steve.getHealth(), alex.getHealth()));
    }

    @Test
    void zombifiedPlayersChatInFalseMessages() throws Exception {
        startBrutal("Steve: 10");
        Player alex = join("Alex", 0.5, 64, 0.5);
        steve = join("Steve", 0.5, 64, 0.5);
        // The draw picks which false line Steve's chat turns into, here "Hi".
        draw(0);
        // Steve sees what he typed, while Alex sees the false line under Steve's name.
        steve.chat("brains");
        assertEquals(List.of(Component.text("<Steve> brains")), steve.getMessages());
        assertEquals(List.of(Component.text("<Steve> Hi")), alex.getMessages());
        // Alex still holds only the false line, so his own chat does not come back to him, while
        // Steve gets it as his second message.
        alex.chat("Hi");
        assertEquals(List.of(Component.text("<Steve> Hi")), alex.getMessages());
        assertEquals(Component.text("<Alex> Hi"), steve.getMessages().get(1));
    }

    @Test
    void disablingSavesLevelsAndRemovesHiddenZombies() throws Exception {
        startBrutal("Steve: 10", "Carl: 0");
        steveAndCarl();
        Zombie hidden = plugin.ILZM.get("Carl");
        // Raw beef raises Steve from 10 to 11, so the saved file shows a level that changed during
        // play.
        server.getPluginManager().callEvent(new PlayerItemConsumeEvent(steve, new ItemStack(Material.BEEF)));
        server.tick(100);
        // Disabling writes bosses.txt, which is read back through TDF, with Steve's new 11 and
        // Carl's unchanged 0, and it kills the hidden zombie.
        server.getPluginManager().disablePlugin(plugin);
        TDF saved = new TDF(new File(dir, "bosses.txt"));
        assertEquals(List.of("11", "0"), List.of(saved.get("Steve"), saved.get("Carl")));
        assertTrue(hidden.isDead());
    }
}
