// Stand-in Minecraft server of this project (the host): the plug-in list and event dispatch. Listener
// methods marked @EventHandler are called for every event their parameter accepts, by priority, then in
// the order they were registered.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import standin.v1_19_4.StandInServer;

public class HostPluginManager implements PluginManager {
    private final StandInServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public HostPluginManager(StandInServer server) {
        this.server = server;
    }

    /** Adds a plug-in (loaded, not yet enabled). */
    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (plugin == null || !plugin.isEnabled()) {
            // This stub throws IllegalStateException, where Bukkit throws
            // IllegalPluginAccessException with the same message.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && !method.isBridge() && !method.isSynthetic()) {
                    methods.add(method);
                }
            }
        }
        for (Method method : methods) {
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.print(plugin.getName() + " attempted to register an invalid EventHandler method "
                        + method.toGenericString());
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, method.getAnnotation(EventHandler.class)));
        }
        handlers.sort(Comparator.comparingInt(h -> h.annotation.priority().ordinal()));
    }

    @Override
    public void callEvent(Event event) {
        // There is no thread check in this stub. Bukkit throws IllegalStateException when an
        // asynchronous event is fired from the main thread or a synchronous one from another
        // thread.
        for (Handler handler : handlers) {
            if (!handler.type.isInstance(event) || !handler.plugin.isEnabled()) {
                continue;
            }
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.error("passing " + event.getEventName() + " to " + handler.plugin.getName() + " "
                        + handler.listener.getClass().getSimpleName() + "." + handler.method.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.error("passing " + event.getEventName() + " to " + handler.method, e);
            }
        }
    }

    /** Drops the listeners of a plug-in. */
    public void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        for (Plugin plugin : plugins) {
            if (plugin.getName().equalsIgnoreCase(name)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin) || plugin.isEnabled()) {
            return;
        }
        server.console("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable e) {
            server.error("enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", e);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin) || !plugin.isEnabled()) {
            return;
        }
        server.console("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            server.error("disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", e);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        unregisterAll(plugin);
    }

    /** One registered listener method. */
    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;
        final Class<?> type;

        Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
            this.type = method.getParameterTypes()[0];
        }
    }
}
