// Stand-in of the Bukkit API, written for this project: service providers by class, implemented by the stand-in host.
package org.bukkit.plugin;

import java.util.Collection;
import java.util.List;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    /** The highest-priority provider of the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    /** The providers of the service, highest priority first. */
    <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service);

    List<RegisteredServiceProvider<?>> getRegistrations(Plugin plugin);

    Collection<Class<?>> getKnownServices();

    /** The highest-priority provider object, or null. */
    <T> T load(Class<T> service);

    <T> boolean isProvidedFor(Class<T> service);
}
