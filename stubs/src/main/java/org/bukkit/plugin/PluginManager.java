// Stand-in for the Paper server: loads, enables and disables the plugin, and calls its
// @EventHandler methods, in priority order, for each event fired that their parameter takes.
package org.bukkit.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final Set<Plugin> enabled = new HashSet<>();

    // Makes the class that the main: key of plugin.yml on the class path names, and enables it;
    // plugins/ in the working folder is where a server keeps its plugins
    public Plugin loadPlugin() throws Exception {
        new File("plugins").mkdir();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        String main = new BufferedReader(new InputStreamReader(loader.getResourceAsStream("plugin.yml"))).lines()
                .filter(l -> l.startsWith("main:")).findFirst().orElseThrow().substring("main:".length()).trim();
        Plugin plugin = (Plugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
        enabled.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return enabled.contains(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin))
            return;
        plugin.onDisable();
        Bukkit.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh != null && m.getParameterCount() == 1)
                handlers.add(new Handler(plugin, listener, m, eh.priority()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (h.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method().invoke(h.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A handler's exception stops the event here; Paper logs it and goes on to the
                    // next handler.
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        return event;
    }
}
