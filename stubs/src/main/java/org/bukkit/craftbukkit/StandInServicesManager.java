// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/** Providers by service; the highest priority one answers. */
public class StandInServicesManager implements ServicesManager {
	private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

	@Override
	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
		Collections.sort(providers);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		for (RegisteredServiceProvider<?> provider : providers)
			if (provider.getService() == service && provider.getPlugin().isEnabled())
				return (RegisteredServiceProvider<T>) provider;
		return null;
	}
}
