/*
 * Runs a zombie survival game on one configured world as a Paper plugin. onEnable reads
 * inputs.txt, picks the active world and the material sets, and then schedules repeating tasks:
 * one refreshes a shared list of loaded zombies, one gives those zombies player targets, one makes
 * them dig and build toward their targets, and one applies queued block changes at a set rate. In
 * brutal mode a player can become zombified, which ties them to a companion zombie in zPP and a
 * level in phases, or can be bound to a hidden AI-less zombie in ILZM. Event handlers pass damage,
 * deaths, chat and food between players and those zombies. Levels are written into bosses and read
 * back when a player joins. Every task is synchronous, so the tasks and handlers share the maps,
 * the zombies list and the block queue without locking.
 */
package io.tormelin.zombieapocalypse;

import com.destroystokyo.paper.entity.Pathfinder;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public final class main extends JavaPlugin implements Listener {
    /**
     * Shared source of chance for the four-in-five rolls in entityDeath and MonsterSpawn, and for
     * picking a false message.
     */
    Random r = new Random();
    /**
     * Pending block changes keyed by block location. A LinkedHashMap keeps insertion order, so the
     * per-tick drain applies the oldest request first, and setBlockSafely ignores a second request
     * for a location that is still waiting.
     */
    Map<Location, Material> queue = new LinkedHashMap<>();
    /**
     * Read at startup and on every reload. The drain task spreads it over 20 ticks, so zero or a
     * negative value sets no blocks at all.
     */
    int bsr = 20; // blocks set per second
    /**
     * One-element array, so the reload task and the lambdas can swap the active world. It is null
     * until onEnable resolves it, and MonsterSpawn reads it for every monster spawn.
     */
    World[] world = new World[]{null};
    /**
     * Checked by nearly every task and handler. Its value at the end of onEnable also decides
     * whether the brutal-mode tasks are scheduled; reloads only change the later checks.
     */
    Boolean brutalMode = false;
    /**
     * Keyed by player name. The brutal-mode task respawns a missing or dead zombie for each key.
     * Entries are dropped on death or on quit, and all of them are cleared every 60 ticks while
     * brutal mode is off.
     */
    Map<String, Zombie> zPP = new HashMap<>(); // Zombified players and their zombies
    /**
     * Entries are added when a zombified player dies or when a player joins with a saved level of
     * 0 or below. Each zombie is hidden from everyone except zombified players.
     */
    Map<String, Zombie> ILZM = new HashMap<>(); // Hidden AI-less zombies bound to players
    /**
     * Raised by 1 for each raw food eaten, up to 50, and removed when a zombified player dies. The
     * brutal-mode task writes it to bosses every 20 ticks, and playerJoin can load any saved value
     * back.
     */
    Map<String, Long> phases = new HashMap<>(); // Zombification level per player
    /**
     * Fake chat lines sent for zombified players. onEnable always leaves at least one entry, which
     * randomMessage needs.
     */
    List<String> falseMsg = new ArrayList<>();
    /**
     * One boss bar per zombified player name, created once their level reaches 5. The per-tick
     * task updates each bar's title and progress and drops the bars of offline players.
     */
    Map<String, BossBar> bb = new HashMap<>();
    /**
     * Set in onEnable. It serves as the plugin handle for show and hide calls and for disabling
     * the plugin from the reload task.
     */
    public static JavaPlugin PLUGIN = null;
    /**
     * Level store loaded from bosses.txt. get, set, update and save are called on it with player
     * names as keys and levels as string values.
     */
    TDF bosses;

    /**
     * The order matters here. Listeners are registered first, the config is then loaded with early
     * returns on a missing resource, file, world or pursue distance, and the repeating tasks are
     * scheduled only after every setting is read. An early return leaves the event handlers
     * registered but no task running. The tasks below capture the one-element arrays and the two
     * local sets, and the reload task refills them in place, so they must not be reassigned.
     */
    @Override
    public void onEnable() {
        // Plugin startup logic
        PLUGIN = this;
        getServer().getPluginManager().registerEvents(this, this);
        // solidMaterials holds the blocks zombies may not break unless brutal mode is on.
        // targetMaterial holds the blocks turned into dirt around chasing zombies.
        HashSet<Material> solidMaterials = new HashSet<>();
        HashSet<Material> targetMaterial = new HashSet<>();
        // Arrays of length one act as mutable holders that the anonymous reload task and the
        // lambdas are allowed to write to.
        double[] pursueDistance = new double[]{0};
        boolean[] ignoreWall = new boolean[]{true};
        // Relative paths resolve against the server's working directory.
        File pDirectory = new File("./plugins/ZombieApocalypse");
        File inputs = new File("./plugins/ZombieApocalypse/inputs.txt");
        if (!(pDirectory.exists()))
            if (pDirectory.mkdir())
                getLogger().info("Created ZombieApocalypse plugin's directory");
        // Check if essential files exist
        InputStream resource = getResource("input.txt");
        if (resource == null) {
            getLogger().info("Failed to get resource input.txt. Terminate the plugin\n");
            return;
        }
        // The template is copied line by line only when inputs.txt does not exist yet, so later
        // edits to that file survive restarts.
        if (!(inputs.exists()))
            try {
                if (inputs.createNewFile()) {
                    getLogger().info("Succeeded to save inputs.txt for ZA plugin");
                    PrintWriter out = new PrintWriter(inputs);
                    // The template resource is opened a second time here; the stream fetched above
                    // is used only for the null check.
                    Scanner in = new Scanner(Objects.requireNonNull(getResource("input.txt")));
                    while (in.hasNextLine()) {
                        out.append(in.nextLine().concat("\n"));
                    }
                    in.close();
                    out.flush();
                    out.close();
                    getLogger().info("Succeeded to copy resource into input.txt");
                }
            } catch (Exception e) {
                getLogger().info("Failed to save inputs.txt. Shutting ZA plugin down\n");
                return;
            }
        // Every later setting is read from this object. The reload task calls updateFF on it
        // before reading the keys again.
        TDF inputsTDF = new TDF(inputs);

        // bosses.txt may start empty. A failure to create it is only logged, and loading goes on.
        File bf = new File("./plugins/ZombieApocalypse/bosses.txt");
        if (!bf.exists()) {
            try {
                if (bf.createNewFile()) {
                    getLogger().info("Successfully create bosses.txt");
                }
            } catch (Exception e) {
                getLogger().info(e.getMessage());
            }
        }
        bosses = new TDF(bf);
        // Each line of the false messages value becomes one trimmed entry. A missing key falls
        // back to four built-in lines.
        String fm = inputsTDF.get("false messages");
        if (fm != null) {
            for (String m : fm.split("\n")) {
                m = m.trim();
                falseMsg.add(m);
            }
        } else {
            falseMsg.add("Hi");
            falseMsg.add("tp to me pls");
            falseMsg.add("Whera you?");
            falseMsg.add("can I tp to you");
        }

        // Get block set rate
        {
            // A missing or non-numeric value keeps the default of 20.
            String lbsr = inputsTDF.get("block set rate");
            if (lbsr == null)
                getLogger().info("Failed to retrieved block set rate. Use default value of 20");
            else
                try {
                    bsr = Integer.parseInt(lbsr);
                } catch (Exception e) {
                    getLogger().info("Invalid value for block set rate" + lbsr + " use default of 20");
                }
        }
        // An already loaded world is used as it is; otherwise createWorld loads or generates the
        // world by name. A missing key or any exception stops enabling before any task is
        // scheduled.
        try {
            String worldName = inputsTDF.get("active world");
            if (worldName == null) {
                getLogger().info("Could not specify active world . Turn down the plugin.");
                return;
            }
            world[0] = this.getServer().getWorld(worldName);
            if (world[0] == null) {
                getLogger().info("Creating or loading world named " + worldName);
                world[0] = Bukkit.createWorld(WorldCreator.name(worldName));
            }
            this.getLogger().info("Successfully retrieved active world");
        } catch (Exception e) {
            e.printStackTrace(System.out);
            getLogger().info("Could not specify active world. Turn down the plugin.");
            return;
        }

        try {
            // A missing or unparsable pursue distance stops enabling. The value is compared with a
            // zombie's block distance to a player; for example, 30 allows a zombie 30 blocks away
            // to be assigned.
            String lpursueDistance = inputsTDF.get("pursue distance");
            if (lpursueDistance == null) {
                getLogger().info("Could not specify pursue distance [" + Arrays.toString(pursueDistance)
                        + "]. Turn down the plugin.");
                return;
            }
            pursueDistance[0] = Double.parseDouble(lpursueDistance);
            this.getLogger().info("Successfully retrieved pursue distance");

            // Get ignore wall
            ignoreWall[0] = Boolean.parseBoolean(inputsTDF.get("ignore wall"));
        } catch (Exception e) {
            e.printStackTrace(System.out);
            getLogger().info("Could not specify pursue distance. Turn down the plugin.");
            return;
        }

        // Handle Solid Materials and Soft materials
        {
            // When soft materials is present it wins: every material not in the soft list becomes
            // solid, and solid materials is read only when soft materials is absent. With neither
            // key the solid set stays empty, so zombies may break any solid block.
            String llsfm = inputsTDF.get("soft materials");
            if (llsfm == null) {
                String llsm = inputsTDF.get("solid materials");
                if (llsm == null)
                    getLogger().info("Failed to get solid materials. Use default");
                else {
                    int count = 0;
                    for (String entry : llsm.split("\n")) {
                        Material m = Material.matchMaterial(entry.trim().toUpperCase());
                        if (m != null) {
                            this.getLogger().info("Loaded " + entry + " as a solid material");
                            solidMaterials.add(m);
                            count++;
                        }
                    }
                    this.getLogger().info("Loaded " + count + " solid materials");
                }
            } else {
                int count = 0;
                List<Material> softMaterials = new ArrayList<>();
                for (String entry : llsfm.split("\n")) {
                    entry = entry.trim();
                    // For example, @glass adds every material whose name contains GLASS, including
                    // GLASS_PANE.
                    if (entry.startsWith("@")) { // Loads all materials that contains arbitrary keyword
                        for (Material m : Material.values())
                            if (m.name().toLowerCase().contains(entry.substring(1).toLowerCase())) {
                                softMaterials.add(m);
                                count++;
                            }
                    } else {
                        Material m = Material.matchMaterial(entry.trim().toUpperCase());
                        if (m != null) {
                            softMaterials.add(m);
                            count++;
                        }
                    }
                }
                this.getLogger().info("Loaded " + count + " soft materials");
                // The solid set is the complement of the soft list across all Material values.
                for (Material m : Material.values()) {
                    if (!softMaterials.contains(m)) {
                        solidMaterials.add(m);
                    }
                }
            }
        }

        // Get Target Material
        // Materials replaced with dirt around a pursuing zombie
        {
            // When this key is missing the set stays empty, and the replacement sweep in the
            // movement task changes nothing.
            String ltm = inputsTDF.get("target materials");
            if (ltm == null)
                getLogger().info("Failed to get target materials. Ignore");
            else {
                int count = 0;
                for (String lm : ltm.split("\n")) {
                    lm = lm.trim();
                    // Same @ substring rule as soft materials. Plain names go through
                    // Material.matchMaterial, and names it cannot resolve are logged and skipped.
                    if (lm.startsWith("@")) {
                        lm = lm.substring(1).toLowerCase();
                        for (Material m : Material.values())
                            if (m.name().toLowerCase().contains(lm)) {
                                count++;
                                targetMaterial.add(m);
                            }
                    } else {
                        Material m = Material.matchMaterial(lm);
                        if (m != null) {
                            targetMaterial.add(m);
                            count++;
                        } else
                            getLogger().info("Cannot resolve target material: " + lm + " . Ignore");
                    }
                }
                getLogger().info("Loaded " + count + " target materials.");
            }
        }

        // Get brutal mode
        try {
            // A missing key keeps brutal mode off, and any value other than true also turns it
            // off.
            String lbm = inputsTDF.get("brutal mode");
            if (lbm != null)
                brutalMode = Boolean.parseBoolean(lbm);
        } catch (Exception e) {
            getLogger().info(e.getMessage());
        }
        // Re-applies each setting on every run. Unlike at startup, a missing key keeps the current
        // value, except for ignore wall and brutal mode, which parseBoolean turns to false.
        BukkitRunnable reloadTask = new BukkitRunnable() {
            public void run() {
                inputsTDF.updateFF();
                try {
                    // Fetch world
                    String worldName = inputsTDF.get("active world");
                    if (worldName != null) {
                        // Only an already loaded world is accepted here. If the named world is not
                        // loaded, the whole plugin is disabled and this task cancels itself.
                        world[0] = getServer().getWorld(worldName);
                        if (world[0] == null) {
                            Bukkit.getPluginManager().disablePlugin(PLUGIN);
                            cancel(); // Shut down task once plugin is disabled
                            return;
                        }
                    }
                } catch (Exception e) {
                    getLogger().info(e.getMessage());
                }

                // Fetch pursue distance
                try {
                    // Both settings share one try block, so a bad pursue distance also skips the
                    // ignore wall update.
                    String lpursueDistance = inputsTDF.get("pursue distance");
                    if (lpursueDistance != null)
                        pursueDistance[0] = Double.parseDouble(lpursueDistance);

                    // Fetch ignore wall setting
                    ignoreWall[0] = Boolean.parseBoolean(inputsTDF.get("ignore wall"));
                } catch (Exception e) {
                    getLogger().info(e.getMessage());
                }

                // Fetch Solid | Soft materials
                String llsfm = inputsTDF.get("soft materials");
                if (llsfm == null) {
                    String llsm = inputsTDF.get("solid materials");
                    if (llsm != null) {
                        // Cleared and refilled in place, because the movement task holds this same
                        // set.
                        solidMaterials.clear();
                        for (String entry : llsm.split("\n")) {
                            Material m = Material.matchMaterial(entry.trim().toUpperCase());
                            if (m != null)
                                solidMaterials.add(m);
                        }
                    }
                } else {
                    List<Material> softMaterials = new ArrayList<>();
                    for (String entry : llsfm.split("\n")) {
                        entry = entry.trim();
                        if (entry.startsWith("@")) { // Loads all materials that contains arbitrary keyword
                            for (Material m : Material.values())
                                if (m.name().toLowerCase().contains(entry.substring(1).toLowerCase()))
                                    softMaterials.add(m);
                        } else {
                            Material m = Material.matchMaterial(entry.trim().toUpperCase());
                            if (m != null)
                                softMaterials.add(m);
                        }
                    }
                    // The same complement rule as at startup, rebuilt inside the shared set.
                    solidMaterials.clear();
                    for (Material m : Material.values()) {
                        if (!softMaterials.contains(m)) {
                            solidMaterials.add(m);
                        }
                    }
                }

                // Get block set rate
                String lbsr = inputsTDF.get("block set rate");
                if (lbsr != null) {
                    try {
                        bsr = Integer.parseInt(lbsr);
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }
                }

                // Get brutal mode
                String bms = inputsTDF.get("brutal mode");
                // A flip is logged, and the refresh task and most handlers follow the new value.
                // The brutal-mode tasks are neither started nor stopped here.
                try {
                    boolean nbms = Boolean.parseBoolean(bms);
                    if (nbms != brutalMode) {
                        getLogger().info("Set brutal mode to " + nbms);
                    }
                    brutalMode = nbms;
                } catch (Exception e) {
                    getLogger().info(e.getMessage());
                }
            }
        };

        // Rereads inputs.txt every 100 ticks on the server thread, where the other tasks read the
        // same fields and sets.
        reloadTask.runTaskTimer(this, 100, 100);
        // True zombies AI handling
        List<Zombie> zombies = new ArrayList<>();
        // Every 60 ticks from tick 0, rebuilds the shared zombies list from every loaded chunk of
        // the active world. While brutal mode is off it first undoes brutal-mode state: every pair
        // of online players is made visible to each other, zPP is cleared, and every ILZM zombie
        // is removed from the world.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            if (!brutalMode) {
                for (Player p : this.getServer().getOnlinePlayers()) {
                    for (Player plr : this.getServer().getOnlinePlayers()) {
                        if (p != plr) {
                            if (!p.canSee(plr))
                                p.showPlayer(PLUGIN, plr);
                            if (!plr.canSee(p))
                                plr.showPlayer(PLUGIN, p);
                        }
                    }
                }
                zPP.clear();
                for (Zombie z : ILZM.values())
                    z.remove();
                ILZM.clear();
            }
            zombies.clear();
            assert world[0] != null;
            for (Chunk lc : world[0].getLoadedChunks()) {
                for (Entity e : lc.getEntities()) {
                    if (e instanceof LivingEntity) {
                        if (e instanceof Zombie z) {
                            // In brutal mode, ILZM zombies stay out of the list, so they are never
                            // assigned targets and never dig or build.
                            if (brutalMode && ILZM.values().stream().anyMatch(s -> s.getUniqueId().equals(z.getUniqueId())))
                                continue;
                            zombies.add(z);
                        }
                    }
                }
            }
        }, 0, 60);

        // Scheduled only when ignore wall was true at startup. Later reloads change ignoreWall[0]
        // but do not start or stop this task.
        if (ignoreWall[0]) {
            // Assign nearby zombies to players as targets
            Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
                // Runs every 60 ticks, 40 ticks after each refresh. Each eligible player claims
                // zombies within pursue distance from the shared list.
                List<Player> players = new ArrayList<>(this.getServer().getOnlinePlayers());
                if (!players.isEmpty())
                    for (Player player : players) {
                        Chunk c = player.getChunk();
                        if (!c.isLoaded())
                            continue;
                        GameMode pMode = player.getGameMode();
                        // Creative and spectator players are skipped, and so are zombified players
                        // while brutal mode is on.
                        if (pMode != GameMode.CREATIVE && pMode != GameMode.SPECTATOR && !(brutalMode && zPP.containsKey(player.getName()))) {
                            // share is recomputed for each player from the shrinking list and
                            // counts every online player. For example, 10 zombies and 3 players
                            // give the first player up to 3, then 7 / 3 = 2 for the second. With
                            // fewer zombies than players, share is 0 and the check below still
                            // stops after one assignment.
                            int share = zombies.size() / players.size(),
                                    assign = 0;
                            int cap = zombies.size();
                            // i moves on only past zombies that are too far away. An assigned
                            // zombie is removed, so the next one shifts into index i, and time
                            // caps the loop at 1000 passes.
                            for (int i = 0, time = 0; i < cap && time < 1000; time++) {
                                Zombie zombie = zombies.get(i);
                                if (zombie == null)
                                    break;
                                Location playerLoc = player.getLocation();
                                Location zomLoc = zombie.getLocation();
                                int zX = zomLoc.getBlockX(),
                                        zY = zomLoc.getBlockY(),
                                        zZ = zomLoc.getBlockZ(),
                                        pX = playerLoc.getBlockX(),
                                        pY = playerLoc.getBlockY(),
                                        pZ = playerLoc.getBlockZ();
                                // Straight-line distance in three dimensions between block
                                // coordinates.
                                double distance = Math.sqrt(Math.pow(zX - pX, 2) + Math.pow(zY
                                        - pY, 2) + Math.pow(zZ - pZ, 2));
                                if (distance <= pursueDistance[0]) {
                                    zombie.setTarget(player);
                                    // Assigned zombies leave the shared list, so the movement task
                                    // no longer visits them until the next refresh adds them back.
                                    zombies.remove(i);
                                    cap--;
                                    if (++assign >= share)
                                        break;
                                } else
                                    i++;
                            }
                        }
                    }
        }, 40, 60);
    }
        // Every 13 ticks from tick 60, steers each live zombie in the shared list that has a live
        // target. The zombie digs or builds toward its target when the target is more than 20
        // blocks away horizontally or its path cannot reach it. It also turns nearby target
        // materials into dirt and attacks nearby animals. Every block edit goes through
        // setBlockSafely, so the changes land later in the queue drain rather than at once.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            if (!this.getServer().getOnlinePlayers().isEmpty())
                for (Zombie zombie : zombies) {
                if (zombie.isDead())
                    continue;
                LivingEntity target = zombie.getTarget();
                if (target == null || target.isDead())
                    continue;
                if (target instanceof Player p) {
                    if (zPP.containsKey(p.getName())) { // Zombies leave zombified players alone
                        zombie.setTarget(null);
                        continue;
                    }
                }
                Location zomLoc = zombie.getLocation();
                Location tgLoc = target.getLocation();
                int zX = zomLoc.getBlockX(),
                        zZ = zomLoc.getBlockZ(),
                        zY = zomLoc.getBlockY(),
                        tgX = tgLoc.getBlockX(),
                        tgZ = tgLoc.getBlockZ(),
                        tgY = tgLoc.getBlockY();
                // Each difference is zombie minus target: yMod > 0 means the target is lower, and
                // yMod < 0 means it is higher.
                int xMod = zX - tgX,
                        zMod = zZ - tgZ,
                        yMod = zY - tgY;
                // xC and zC are one-block steps toward the target on each axis, or 0 when already
                // aligned. For example, a zombie at x 10 and a target at x 4 give xMod 6 and xC
                // -1.
                int xC = 0,
                        zC = 0;
                double distance2D = Math.sqrt(Math.pow(zX - tgX, 2) + Math.pow(zZ - tgZ, 2));
                // AI that the climb below switched off comes back once the zombie is more than 5
                // or less than 2.5 blocks away horizontally.
                if ((distance2D > 5 || distance2D < 2.5) && !zombie.hasAI())
                    zombie.setAI(true);
                if (xMod > 0) xC = -1;
                else if (xMod < 0) xC = 1;
                if (zMod > 0) zC = -1;
                else if (zMod < 0) zC = 1;
                boolean horizontalC = false;
                Pathfinder.PathResult pr = zombie.getPathfinder().findPath(target);
                boolean interaction = false;
                // A null path counts as unreachable.
                if (pr == null) interaction = true;
                else interaction = !pr.canReachFinalPoint();
                // Digging runs whenever the target is over 20 blocks away, or closer than that
                // when the path cannot reach it.
                if ((distance2D > 20 || (interaction && (distance2D <= 20)))) {
                    // The first sweep covers the slab one step ahead on x (offset xC), spanning z
                    // -1 to 1 and heights -1 to 3. A solid block is cleared unless its material is
                    // in solidMaterials and brutal mode is off. When the target is higher, the y
                    // -1 row is not cleared; its air blocks are filled with dirt instead, giving
                    // the zombie a floor.
                    for (int zM = -1; zM <= 1; zM++) {
                        for (int y = -1; y <= 3; y++) {
                            Block b = zomLoc.getBlock().getRelative(xC, y, zM);
                            if (!(y == -1 && yMod < 0)) {
                                if (b.isSolid() && (!solidMaterials.contains(b.getType()) || brutalMode)) {
                                    setBlockSafely(b, Material.AIR);
                                    horizontalC = true;
                                }
                            } else if (b.getType().isAir())
                                setBlockSafely(b, Material.DIRT);
                        }
                    }
                    // The second sweep does the same one step ahead on z (offset zC), spanning x
                    // -1 to 1. When xC or zC is 0, the slab passes through the zombie's own
                    // column.
                    for (int xM = -1; xM <= 1; xM++) {
                        for (int y = -1; y <= 3; y++) {
                            Block b = zomLoc.getBlock().getRelative(xM, y, zC);
                            if (!(y == -1 && yMod < 0)) {
                                if (b.isSolid() && (!solidMaterials.contains(b.getType()) || brutalMode)) {
                                    setBlockSafely(b, Material.AIR);
                                    horizontalC = true;
                                }
                            } else if (b.getType().isAir())
                                setBlockSafely(b, Material.DIRT);
                        }
                    }
                    // Vertical moves happen only when neither sweep cleared a block.
                    if (!horizontalC) {
                        if (yMod > 0) {
                            // When the target is lower, the zombie gets slow falling for 100 ticks
                            // and up to yMod / 3 + 1 blocks straight below it are cleared; yMod 9
                            // clears y -1 to -4. The first protected block ends the dig.
                            zombie.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 100, 1));
                            vert:
                            {
                                for (int y = 1; y < yMod / 3 + 2; y++) {
                                    Block b = zomLoc.getBlock().getRelative(0, -y, 0);
                                    if (b.isSolid()) {
                                        if (solidMaterials.contains(b.getType()) && !brutalMode)
                                            break vert;
                                        setBlockSafely(b, Material.AIR);
                                    }
                                }
                            }
                        }
                        if (yMod < 0) {
                            // When the target is higher and within 5 blocks horizontally, AI goes
                            // off so the zombie is not pulled aside. Blocks above are cleared, and
                            // the zombie is lifted.
                            if (distance2D <= 5) {
                                // Make the path of Zombie linear in vertical direction
                                zombie.setAI(false);
                                int y;
                                upward:
                                {
                                    // y ends at the first height that was not cleared. That is
                                    // abs(yMod) / 3 + 2 when the loop finishes, or the height of
                                    // the protected block that broke it. For example, yMod -6
                                    // gives y 4, so the zombie is placed at zY + 3 with dirt
                                    // queued at zY + 2.
                                    for (y = 1; y < Math.abs(yMod) / 3 + 2; y++) {
                                        Block b = zomLoc.getBlock().getRelative(0, y, 0);
                                        if (b.isSolid()) {
                                            if (solidMaterials.contains(b.getType()) && !brutalMode)
                                                break upward;
                                            setBlockSafely(b, Material.AIR);
                                        }
                                    }
                                }
                                // The 0.3 offset on x and z takes the sign of each coordinate. The
                                // teleport happens at once, while the cleared blocks and the dirt
                                // step wait in the queue.
                                Location tdL = new Location(world[0], zX + Math.copySign(.3f, zX), zY + y - 1, zZ + Math
                                        .copySign(.3f, zZ));
                                zombie.teleport(tdL);
                                setBlockSafely(tdL.getBlock().getRelative(0, -1, 0), Material.DIRT); // Block to stand on
                            }
                        }
                    }
                }
                // The box is 11 blocks wide on x and z and 6 high (y -2 to 3), which makes 726
                // block lookups per zombie on every run.
                for (int x = -5; x <= 5; x++) { // Replacing blocks around
                    for (int z = -5; z <= 5; z++) {
                        for (int y = -2; y <= 3; y++) {
                            Block b = zomLoc.getBlock().getRelative(x, y, z);
                            // Every block of a target material in the box is replaced; other
                            // blocks are passed over.
                            if (!targetMaterial.contains(b.getType()))
                                continue;
                            setBlockSafely(b, Material.DIRT);
                        }
                    }
                }
                // Every animal within 10 blocks on each axis is attacked, on every run of this
                // task.
                List<Entity> nearbyE = zombie.getNearbyEntities(10, 10, 10);
                for (Entity e : nearbyE)
                    if (e instanceof Animals animal)
                            zombie.attack(animal);
            }
        }, 60, 13);
        // Tick counter for the drain task, kept in an array so the lambda can increment it.
        long[] tick = new long[]{0};
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            // Runs every tick and applies this tick's share of bsr blocks a second: 20 gives 1
            // block per tick, 40 gives 2, and 10 gives 1 every other tick.
            long t = tick[0]++;
            // The count is the difference of two floored running totals, so fractions carry over.
            // With bsr 30, t 0 gives 30/20 - 0 = 1 block and t 1 gives 60/20 - 30/20 = 2, so runs
            // alternate between 1 and 2. The loop also stops once the queue is empty.
            for (int i = 0; i < (t + 1) * bsr / 20 - t * bsr / 20 && !queue.isEmpty(); i++) {
                // findFirst on the LinkedHashMap key set yields the oldest pending location.
                Location loc = queue.keySet().stream().findFirst().get();
                Material m = queue.get(loc);
                if (m != null) {
                    // The false flag sets the block without applying physics updates to its
                    // neighbours.
                    loc.getBlock().setType(m, false);
                }
                queue.remove(loc);
            }
        }, 0, 1);
        // These tasks exist only if brutal mode was on at startup, and they never check brutalMode
        // themselves.
        if (brutalMode) {
            // The server view distance is in chunks; multiplying by 16 gives blocks, so 10 chunks
            // become 160.
            int viewDistance = this.getServer().getViewDistance() * 16;
            // Every 20 ticks from tick 100, this task works through each zombified player. It
            // hides the player from every other online player and those players from them, and
            // shows the player's boss bar to anyone within view distance. It also keeps the
            // companion zombie alive and near the player and renews effects scaled by level.
            Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
                List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
                for (String pName : zPP.keySet()) {
                    Player p = getServer().getPlayer(pName);
                    if (p == null) continue;
                    Location pLoc = p.getLocation();

                    // This guarantees that phases.get below never returns null for this player.
                    phases.putIfAbsent(p.getName(), 0L); // Default to 0
                    for (Player plr : players) {
                        if (plr.getName().equals(pName)) continue;
                        if (plr.canSee(p)) plr.hidePlayer(this, p);
                        if (p.canSee(plr)) p.hidePlayer(this, plr);
                        Location oLoc = plr.getLocation();
                        int pX = pLoc.getBlockX(),
                                pY = pLoc.getBlockY(),
                                pZ = pLoc.getBlockZ(),
                                oX = oLoc.getBlockX(),
                                oY = oLoc.getBlockY(),
                                oZ = oLoc.getBlockZ();
                        double distance = Math.sqrt(Math.pow(pX - oX, 2) + Math.pow(pY - oY, 2) + Math.pow(pZ - oZ, 2));
                        // Players join or leave the bar's audience as their distance crosses
                        // viewDistance. The bar exists only once the level has reached 5.
                        if (bb.get(pName) != null) {
                            if (distance <= viewDistance && !bb.get(pName).getPlayers().contains(plr)) // Make fog
                                bb.get(pName).addPlayer(plr);
                            else if (distance > viewDistance && bb.get(pName).getPlayers().contains(plr))
                                bb.get(pName).removePlayer(plr);
                        }
                    }
                    Zombie zp = zPP.get(pName);
                    // A missing or dead companion zombie is respawned and stored back in zPP
                    if (zp == null)
                        zp = (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
                    else if (zp.isDead())
                        zp = (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
                    zPP.put(pName, zp);
                    // The companion is hidden from its own player only.
                    if (p.canSee(zp))
                        p.hideEntity(this, zp);
                    Location zLoc = zp.getLocation();
                    int pX = pLoc.getBlockX(),
                            pY = pLoc.getBlockY(),
                            pZ = pLoc.getBlockZ(),
                            zX = zLoc.getBlockX(),
                            zY = zLoc.getBlockY(),
                            zZ = zLoc.getBlockZ();
                    double distance = Math.sqrt(Math.pow(pX - zX, 2) + Math.pow(pY - zY, 2) + Math.pow(pZ - zZ, 2));
                    // Beyond 15 blocks the two are pulled together: up to level 20 the zombie goes
                    // to the player, and above that the player is dragged to the zombie.
                    if (distance > 15) {
                        if (phases.get(pName) <= 20)
                            zp.teleport(p);
                        else p.teleport(zp);
                    }
                    long phase = phases.get(p.getName());
                    // The effects last 40 ticks and are renewed every 20, so they do not run out
                    // while the player stays zombified.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 40, 1));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, 40, 2));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 40, 1));
                    // Resistance and hunger grow with the zombification level
                    p.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, Math.min(1 + (int) (phase >
                            40 ? (phase - 40) / 20 : 0), 4)));
                    // Resistance stays at 1 up to level 40, then rises by 1 per 20 levels to a cap
                    // of 4, so level 60 gives 2. Hunger stays at 3 up to level 20, then rises by 1
                    // per 4 levels to a cap of 100, so level 40 gives 8.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.HUNGER, 40, Math.min(100, 3 + (int) (phase >
                            20 ? (phase - 20) / 4 : 0))));
                    // From level 5 on, a boss bar is created once, and absorption grows by 1 per
                    // level: level 5 gives amplifier 1, level 50 gives 46, and the cap is 200.
                    if (phase >= 5) {
                        bb.putIfAbsent(pName, Bukkit.createBossBar(pName, BarColor.BLUE, BarStyle.SOLID, BarFlag.PLAY_BOSS_MUSIC, BarFlag.CREATE_FOG, BarFlag.DARKEN_SKY));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 60, Math.min(200, (int) (1 + phase - 5))));
                    }
                }
                // Every level in phases is set in bosses, with update called after each entry.
                // playerJoin reads these values back.
                for (Map.Entry<String, Long> entry : phases.entrySet()) {
                    bosses.set(entry.getKey(), String.valueOf(entry.getValue()));
                    bosses.update();
                }
                // For each ILZM zombie with an online owner, the zombie is hidden from the owner,
                // kept without AI and shown only to zombified players. The owner and every
                // zombified player are hidden from each other.
                for (Map.Entry<String, Zombie> ilzm : ILZM.entrySet()) {
                    Zombie Z = ilzm.getValue();
                    Player player = Bukkit.getPlayer(ilzm.getKey());
                    if (Z == null || Z.isDead() || player == null) continue;
                    if (player.canSee(Z)) player.hideEntity(this, Z);
                    if (Z.hasAI()) Z.setAI(false);
                    for (Player plr : Bukkit.getOnlinePlayers()) {
                        if (!zPP.containsKey(plr.getName())) {
                            if (plr.canSee(Z)) plr.hideEntity(this, Z);
                        } else {
                            if (!plr.canSee(Z)) plr.showEntity(this, Z);
                            if (player.canSee(plr)) player.hidePlayer(this, plr);
                            if (plr.canSee(player)) plr.hidePlayer(this, player);
                        }
                    }
                }
            }, 100, 20);
            // Every tick from tick 100, ILZM zombies are teleported onto their owners, and boss
            // bars get a fresh title and progress.
            Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
                for (Map.Entry<String, Zombie> e : ILZM.entrySet()) {
                    Player p = Bukkit.getPlayer(e.getKey());
                    if (p != null) {
                        Zombie z = e.getValue();
                        if (z != null) z.teleport(p);
                    }
                }
                for (Map.Entry<String, BossBar> entry : bb.entrySet()) {
                    String pName = entry.getKey();
                    Player p = Bukkit.getPlayer(pName);
                    BossBar b = entry.getValue();
                    // The bar of an offline player is dropped, and the loop then stops, leaving
                    // any other bars for the next tick.
                    if (p == null) {
                        bb.remove(pName);
                        break;
                    }
                    b.setTitle("Zombified " + pName + " Lvl." + phases.get(pName) + "HP: " + p.getHealth());
                    // Progress is health divided by health scale, capped at 1.0; 10 health with a
                    // scale of 20 shows half a bar.
                    b.setProgress(Math.min(1.0, p.getHealth() / p.getHealthScale()));
                }
            }, 100, 1);
        }
    }

    /**
     * Saves the levels held in bosses and removes every ILZM zombie from the world. Companion
     * zombies in zPP are not removed here.
     */
    @Override
    public void onDisable() {
        // Plugin shutdown logic
        bosses.save();  // Save bosses that may have changed
        for (Zombie Z : ILZM.values())
            Z.remove();
    }

    /**
     * Acts only in brutal mode. When a zombified player dies, zombification ends: the companion is
     * removed and the player becomes visible again to non-zombified players. Their level and bar
     * are reset, 0 is stored in bosses, and a hidden AI-less zombie is bound to them in ILZM. When
     * an ILZM player dies, the roll below either binds a fresh hidden zombie or makes the player
     * zombified.
     */
    @EventHandler
    public void entityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (brutalMode) {
            if (entity instanceof Player p) {
                String pName = p.getName();
                if (zPP.containsKey(pName)) {
                    Entity e = zPP.get(pName);
                    if (e != null)
                        e.remove();
                    for (Player plr : Bukkit.getOnlinePlayers()) {
                        if (zPP.containsKey(plr.getName()))
                            continue;
                        plr.showPlayer(this, p);
                        p.showPlayer(this, plr);
                    }
                    // Reset phases and zPP list
                    phases.remove(pName);
                    zPP.remove(pName);
                    BossBar boss = bb.get(pName);
                    if (boss != null)
                        boss.removeAll();
                    bb.remove(pName);
                    // Storing 0 makes playerJoin bind an ILZM zombie again on the next join
                    // instead of restoring zombification.
                    bosses.set(pName, "0");
                    bosses.update();
                    Zombie Z = (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
                    Z.setAI(false);
                    Z.setShouldBurnInDay(false);
                    for (Player plr : Bukkit.getOnlinePlayers()) {
                        if (zPP.containsKey(plr.getName()))
                            continue;
                        plr.hideEntity(this, Z);
                    }
                    // The dying player is no longer zombified, so the other ILZM zombies are
                    // hidden from them.
                    for (Zombie Z2 : ILZM.values()) {
                        if (p.canSee(Z2))
                            p.hideEntity(this, Z2);
                    }
                    ILZM.put(pName, Z);
                } else if (ILZM.containsKey(pName)) {
                    Zombie Z = ILZM.get(pName);
                    if (Z != null)
                        Z.remove();
                    // nextInt(5) gives 0 to 4, so the values 0 to 3 rebind a hidden zombie four
                    // times in five. The remaining case makes the player zombified.
                    if (r.nextInt(5) <= 3) {
                        Z = (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
                        Z.setAI(false);
                        Z.setShouldBurnInDay(false);
                        for (Player plr : Bukkit.getOnlinePlayers()) {
                            if (zPP.containsKey(plr.getName()))
                                continue;
                            plr.hideEntity(this, Z);
                        }
                        ILZM.put(pName, Z);
                    } else {
                        ILZM.remove(pName);
                        // The companion spawns 20 ticks later at the player's location at that
                        // moment, and phases gets its 0 entry from the brutal-mode task.
                        Bukkit.getScheduler().scheduleSyncDelayedTask(this, () ->
                                zPP.put(pName, (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE)), 20);
                    }
                }
            }
            // Killing a companion kills its player with 10000 damage, and killing an ILZM zombie
            // does the same to its owner. An empty pName means no owner was found.
            if (entity instanceof Zombie z) {
                String pName = "";
                UUID uid = z.getUniqueId();
                for (Map.Entry<String, Zombie> entry : zPP.entrySet()) {
                    Zombie z2 = entry.getValue();
                    if (z2 == null)
                        continue;
                    if (z2.getUniqueId().equals(uid)) {
                        pName = entry.getKey();
                        break;
                    }
                }
                if (!pName.isBlank()) {
                    Player plr = Bukkit.getPlayer(pName);
                    if (plr != null) {
                        plr.damage(10000.0);
                    }

                    return;
                } else {
                    for (Map.Entry<String, Zombie> entry : ILZM.entrySet()) {
                        if (entry.getValue() == null)
                            continue;
                        UUID uid2 = entry.getValue().getUniqueId();
                        if (uid.equals(uid2)) {
                            pName = entry.getKey();
                            break;
                        }
                    }
                    if (!pName.isBlank()) {
                        Player p = Bukkit.getPlayer(pName);
                        if (p != null)
                            p.damage(10000.0);
                    }
                }
            }
        }
    }

    /**
     * Queues a block change instead of making it, and the drain task applies it later at bsr
     * blocks per second. A location already waiting keeps its first material, so a block queued as
     * AIR and then as DIRT ends up as AIR.
     */
    public void setBlockSafely(Block b, Material m) {
        Location loc = b.getLocation();
        if (queue.containsKey(loc)) return;
        queue.put(loc, m);
    }

    // Non-melee damage to a zombified player's zombie is passed on to the player
    @EventHandler
    public void entityDmg(EntityDamageEvent event) {
        // Melee hits are left to entityDmgByEntity below, so only other causes such as fire or
        // falling are mirrored here.
        if (event.getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK) // Ignores entity attack dmg
            return;
        Entity e = event.getEntity();
        // Acts only in brutal mode and only for companion zombies. The damage to the zombie is
        // cancelled and dealt to its player instead. The zombie's health is then set to the
        // player's, the zombie moves onto the player, and the zombie's fire ticks are copied to
        // the player.
        if (brutalMode && e instanceof Zombie z) {
            UUID uid = z.getUniqueId();
            String pName = "";
            for (Map.Entry<String, Zombie> entry : zPP.entrySet()) {
                if (entry.getValue().getUniqueId().equals(uid)) {
                    pName = entry.getKey();
                    break;
                }
            }
            if (!pName.isBlank()) {
                Player p = Bukkit.getPlayer(pName);
                if (p != null) {
                    event.setCancelled(true);
                    p.damage(event.getDamage());
                    z.setHealth(p.getHealth());
                    z.teleport(p.getLocation());
                    p.setFireTicks(z.getFireTicks());
                }
            }
        }
    }

    /**
     * Runs at HIGHEST priority, after the lower-priority handlers. It handles, in order, zombies
     * hit by anything, zombies attacking players, and players hitting any living entity. The
     * returns inside the brutal-mode branch skip the later parts whenever a player hits a zombie.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void entityDmgByEntity(EntityDamageByEntityEvent event) {
        Entity e = event.getEntity();
        Entity dm = event.getDamager();
        if (e instanceof Zombie z) {
            UUID zUid = z.getUniqueId();
            // A hit wakes any AI-less zombie except an ILZM one, such as a zombie stopped during a
            // climb in the movement task.
            if (!z.hasAI()) {
                if (ILZM.values().stream().noneMatch(s -> s.getUniqueId().equals(zUid)))
                    z.setAI(true);
            }
            if (brutalMode) {
                if (dm instanceof Player plr) {
                    // Check whether this zombie belongs to a zombified player or to an ILZM entry
                    if (zPP.containsKey(plr.getName())) { // Player who attacked is also zPP
                        // When a zombified player hits an ILZM zombie, the owner takes 1.5 times
                        // the damage instead (4 becomes 6) and is pulled to the zombie. Hits by
                        // zombified players on other zombies go through unchanged.
                        String pName = "";
                        for (Map.Entry<String, Zombie> entry : ILZM.entrySet()) {
                            if (entry.getValue() == null)
                                continue;
                            if (entry.getValue().getUniqueId().equals(zUid)) {
                                pName = entry.getKey();
                                break;
                            }
                        }
                        if (!pName.isBlank()) {
                            // Find corresponding player with pName
                            Player p = Bukkit.getPlayer(pName);
                            if (p != null) {
                                // Cancel the damage to the zombie itself
                                event.setCancelled(true);
                                // Transfer damage back and forth
                                p.damage(event.getDamage() * 1.5);
                                z.setHealth(p.getHealth());
                                p.teleport(z);
                            }
                        }
                        return;
                    }
                    // When a non-zombified player hits a companion, the player behind it takes the
                    // damage with the attacker as the source, and the companion turns on the
                    // attacker.
                    String pName = "";
                    for (Map.Entry<String, Zombie> entry : zPP.entrySet()) {
                        if (entry.getValue() == null)
                            continue;
                        if (entry.getValue().getUniqueId().equals(zUid)) {
                            pName = entry.getKey();
                            break;
                        }
                    }
                    if (!pName.isBlank()) {
                        Player p = Bukkit.getPlayer(pName);
                        if (p != null) {
                            event.setCancelled(true); // Damage goes to the player instead
                            p.damage(event.getDamage(), plr);
                            z.setTarget(plr);
                            z.setHealth(p.getHealth());
                            p.teleport(z.getLocation());
                        }
                    }
                    return;
                }
            }
        }
        // When a zombie attacks a player in brutal mode, a zombified victim takes no damage. A
        // companion's hit also makes its own player attack the victim, and an ILZM zombie's hit is
        // cancelled.
        if (e instanceof Player p && dm instanceof Zombie z) {
            if (brutalMode) {
                Zombie zpp = zPP.get(p.getName());
                if (zpp != null) { // If zombie attacks zombified player
                    event.setCancelled(true);
                    return;
                }
                UUID zUID = z.getUniqueId();
                String zpN = "";
                for (Map.Entry<String, Zombie> entry : zPP.entrySet()) {
                    if (entry.getValue() == null)
                        continue;
                    if (entry.getValue().getUniqueId().equals(zUID)) {
                        zpN = entry.getKey();
                        break;
                    }
                }
                if (!zpN.isBlank()) {
                    Player zp = Bukkit.getPlayer(zpN);
                    if (zp != null)
                        zp.attack(p);
                } else { // z might be ILZM
                    boolean ilzmZ = ILZM.values().stream().anyMatch(s -> s.getUniqueId().equals(zUID));
                    if (ilzmZ)
                        event.setCancelled(true);
                }
            }
        }
        // Whenever a player with a companion hits a living entity, the companion jumps to the
        // player and targets that entity. This part runs in either mode, but zPP is emptied every
        // 60 ticks while brutal mode is off.
        if (e instanceof LivingEntity le && dm instanceof Player p) {
            Zombie z = zPP.get(p.getName());
            if (z != null) {
                z.teleport(p);
                z.setTarget(le);
            }
        }
    }


    /**
     * Every non-zombie monster spawning in the active world is cancelled and replaced by a zombie.
     * In brutal mode, animals not spawned by breeding are replaced four times in five, in any
     * world. A replacement zombie is both a Monster and a Zombie, so it is never replaced itself.
     */
    @EventHandler
    public void MonsterSpawn(CreatureSpawnEvent event) {
        LivingEntity le = event.getEntity();
        Location loc = event.getLocation();
        World w = loc.getWorld();
        CreatureSpawnEvent.SpawnReason reason = event.getSpawnReason();
        if (le instanceof Monster monster) { // par exemple: Endermite, zombie
            if (!(monster instanceof Zombie) && w.getName().equals(world[0].getName())) {
                event.setCancelled(true);
                w.spawnEntity(loc, EntityType.ZOMBIE);
            }
        } else if (le instanceof Animals && reason != CreatureSpawnEvent.SpawnReason.BREEDING &&
                (r.nextInt(5) <= 3) && brutalMode) {
            event.setCancelled(true);
            w.spawnEntity(loc, EntityType.ZOMBIE);
        }
    }

    /**
     * Acts only in brutal mode. A non-zombified player who leaves is shown again to every online
     * zombified player and loses their ILZM zombie. A zombified player who leaves loses their
     * companion, bar and zPP entry and is unhidden. Their phases entry stays, though, and keeps
     * being written to bosses for playerJoin.
     */
    @EventHandler
    public void playerLeave(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        if (brutalMode) {
            if (!zPP.containsKey(p.getName())) {
                for (String pName : zPP.keySet()) {
                    Player oP = this.getServer().getPlayerExact(pName);
                    if (oP != null) {
                        p.showPlayer(this, oP);
                        oP.showPlayer(this, p);
                    }
                }
                Zombie z = ILZM.get(p.getName());
                if (z != null)
                    z.remove();
                ILZM.remove(p.getName());
            } else { // Reset whenever zpp leave
                Zombie Z = zPP.get(p.getName());
                if (Z != null)
                    Z.remove();
                BossBar boss = bb.get(p.getName());
                if (boss != null)
                    boss.removeAll();
                bb.remove(p.getName());
                for (Player plr : Bukkit.getOnlinePlayers()) {
                    plr.showPlayer(this, p);
                    p.showPlayer(this, plr);
                }
                zPP.remove(p.getName());
            }
        }
    }

    /**
     * Handles only edible items eaten by players in zPP. When the text form of the item's display
     * name, lowercased, contains cooked, eating is cancelled with a red message. Anything else is
     * eaten, costs 2 health and raises the level by 1, capped at 50, so 49 becomes 50 and 50 stays
     * 50.
     */
    @EventHandler
    public void itemConsume(PlayerItemConsumeEvent event) {
        Player plr = event.getPlayer();
        ItemStack item = event.getItem();
        if (zPP.containsKey(plr.getName()) && item.getType().isEdible()) {
            if (item.displayName().toString().toLowerCase().contains("cooked")) {
                event.setCancelled(true);
                plr.sendMessage(Component.text("Food feels like desert sand in your mouth").color(TextColor.color(255, 0,
                        0)));
            } else {
                plr.damage(2.0);
                // Raw food raises the level by 1 up to 50, from 0 before the brutal-mode task
                // gives the player a level entry.
                phases.put(plr.getName(), Math.min(50, phases.getOrDefault(plr.getName(), 0L) + 1)); // 'devolving' zombie human rates
            }
        }
    }

    /**
     * Zombified players take 2 damage for each left or right click on a block.
     */
    @EventHandler
    public void playerInteract(PlayerInteractEvent event) {
        Player p = event.getPlayer();
        if ((event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_BLOCK) && zPP.containsKey(p.getName()))
            p.damage(2.0);
    }

    /**
     * falseMsg always holds at least one entry after onEnable, so nextInt gets a positive bound.
     */
    public String randomMessage() {
        return falseMsg.get(r.nextInt(falseMsg.size()));
    }

    /**
     * A line that exactly matches a false message is hidden from its own sender only. A zombified
     * player's real message goes to that player alone, and p.chat then sends a random false
     * message. If that line comes back through this handler, it matches the first check and
     * reaches everyone but the sender; with the checks in the other order, it would trigger yet
     * another false message.
     */
    @EventHandler
    public void playerChat(PlayerChatEvent event) {
        Player p = event.getPlayer();
        Zombie z = zPP.get(p.getName());
        String msg = event.getMessage();
        // Recognize if message is false message
        if (falseMsg.stream().anyMatch(s -> s.contentEquals(msg))) {
            event.getRecipients().remove(p);
            return;
        }
        if (z != null) {
            // Removes everyone but player in recipients
            event.getRecipients().removeIf(plr -> !plr.getName().equals(p.getName()));
            String fm = randomMessage();
            p.chat(fm);
        }
    }

    /**
     * Restores a saved level from bosses. Above 0, the player becomes zombified with a fresh
     * companion and that level; 0 or below binds a hidden AI-less zombie in ILZM; a non-number is
     * logged and skipped. A joining player not in zPP is then made visible to every non-zombified
     * player, both ways. This runs whether brutal mode is on or not.
     */
    @EventHandler
    public void playerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        String pName = p.getName();
        String llevel = bosses.get(pName); // get last lvl
        // Skipped when the player is already in zPP, so a second companion is not spawned for
        // them.
        if (llevel != null && !zPP.containsKey(pName)) {
            try {
                long level = Long.parseLong(llevel);
                if (level > 0) {
                    zPP.put(pName, (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE));
                    phases.put(pName, level);
                } else {
                    Zombie Z = (Zombie) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
                    Z.setAI(false);
                    Z.setShouldBurnInDay(false);
                    for (Player plr : Bukkit.getOnlinePlayers()) {
                        if (zPP.containsKey(plr.getName()))
                            continue;
                        plr.hideEntity(this, Z);
                    }
                    for (Zombie Z2 : ILZM.values()) {
                        if (p.canSee(Z2))
                            p.hideEntity(this, Z2);
                    }
                    ILZM.put(pName, Z);
                }
            } catch (Exception e) {
                getLogger().info(e.getMessage());
            }
        }

        if (!zPP.containsKey(pName)) {
            for (Player plr : this.getServer().getOnlinePlayers()) {
                if (!zPP.containsKey(plr.getName())) {
                    if (!plr.canSee(p))
                        plr.showPlayer(this, p);
                    if (!p.canSee(plr))
                        p.showPlayer(this, plr);
                }
            }
        }
    }
}
