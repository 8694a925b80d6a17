/*
 * Checks what enabling does by itself: it writes inputs.txt as a copy of input.txt and an empty
 * bosses.txt, creates the active world and schedules a task. Without the active world setting, no
 * task is scheduled.
 */
package io.tormelin.zombieapocalypse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
    @Test
    void enablingWritesTheSettingsFilesAndCreatesTheActiveWorld() throws Exception {
        // A fresh server drops the world that newServer made, so only the plugin can have created
        // it.
        server = new Server(); // without the active world
        server.getPluginManager().loadPlugin();
        assertEquals(new String(main.class.getResourceAsStream("/input.txt").readAllBytes()),
                Files.readString(new File(dir, "inputs.txt").toPath()));
        assertEquals("", Files.readString(new File(dir, "bosses.txt").toPath()));
        assertNotNull(server.getWorld("world"));
        assertFalse(server.getScheduler().getPendingTasks().isEmpty());
    }

    @Test
    void withoutAnActiveWorldNoTaskIsScheduled() throws Exception {
        TDF in = inputs();
        in.remove("active world");
        in.save();
        server.getPluginManager().loadPlugin();
        assertTrue(server.getScheduler().getPendingTasks().isEmpty());
    }
}
