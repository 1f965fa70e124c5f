// Stand-in Minecraft server of this project (the host): service providers by class (Vault's economy
// and permission services are registered here by the stand-in Vault).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.LinkedHashSet;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class HostServicesManager implements ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new CopyOnWriteArrayList<>();

    /**
     * Unlike Bukkit's own services manager, this stub calls no ServiceRegisterEvent when a
     * provider is added.
     */
    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    /**
     * No ServiceUnregisterEvent is called for the removed providers here, whereas Bukkit calls one
     * for each of them.
     */
    @Override
    public void unregisterAll(Plugin plugin) {
        providers.removeIf(provider -> provider.getPlugin() == plugin);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Collection<RegisteredServiceProvider<T>> all = getRegistrations(service);
        return all.isEmpty() ? null : all.iterator().next();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Collection<RegisteredServiceProvider<T>> getRegistrations(Class<T> service) {
        List<RegisteredServiceProvider<T>> list = new ArrayList<>();
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.getService() == service) {
                list.add((RegisteredServiceProvider<T>) provider);
            }
        }
        Collections.sort(list);
        return list;
    }

    @Override
    public List<RegisteredServiceProvider<?>> getRegistrations(Plugin plugin) {
        List<RegisteredServiceProvider<?>> list = new ArrayList<>();
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.getPlugin() == plugin) {
                list.add(provider);
            }
        }
        return list;
    }

    @Override
    public Collection<Class<?>> getKnownServices() {
        Set<Class<?>> known = new LinkedHashSet<>();
        for (RegisteredServiceProvider<?> provider : providers) {
            known.add(provider.getService());
        }
        return known;
    }

    @Override
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> provider = getRegistration(service);
        return provider == null ? null : provider.getProvider();
    }

    @Override
    public <T> boolean isProvidedFor(Class<T> service) {
        return getRegistration(service) != null;
    }
}
