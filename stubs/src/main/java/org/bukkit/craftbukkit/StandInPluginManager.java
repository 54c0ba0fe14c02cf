// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.StandInPluginLoader;

/**
 * Loads plug-ins from their plugin.yml, enables and disables them, and passes events to their
 * {@link EventHandler} methods from LOWEST to MONITOR, skipping cancelled events for handlers
 * that ignore them.
 */
public class StandInPluginManager implements PluginManager {
	private final StandInServer server;
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Object[]> handlers = new ArrayList<>();

	public StandInPluginManager(StandInServer server) {
		this.server = server;
	}

	/** Reads plugin.yml from the class loader, builds the main class and registers its commands; does not enable it. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			if (in == null)
				throw new IllegalArgumentException("no plugin.yml");
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		StandInPluginLoader.init(plugin, server, description, new File(server.getPluginsFolder(), description.getName()));
		for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(entry.getKey(), plugin);
			Object usage = entry.getValue().get("usage");
			if (usage != null)
				command.setUsage(usage.toString());
			server.registerCommand(command);
		}
		plugins.put(description.getName(), plugin);
		return plugin;
	}

	/** Installs another plug-in under the given name and enables it. */
	public <T extends JavaPlugin> T install(T plugin, String name) {
		PluginDescriptionFile description = new PluginDescriptionFile(name, "1.0", plugin.getClass().getName());
		StandInPluginLoader.init(plugin, server, description, new File(server.getPluginsFolder(), name));
		plugins.put(name, plugin);
		enablePlugin(plugin);
		return plugin;
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	@Override
	public boolean isPluginEnabled(String name) {
		Plugin plugin = plugins.get(name);
		return plugin != null && plugin.isEnabled();
	}

	@Override
	public void enablePlugin(Plugin plugin) {
		// No PluginEnableEvent is called here, unlike the real loader, which calls one once the
		// plug-in is enabled.
		StandInPluginLoader.setEnabled((JavaPlugin) plugin, true);
	}

	/** Runs onDisable and drops the plug-in's listeners. */
	@Override
	public void disablePlugin(Plugin plugin) {
		if (plugin.isEnabled()) {
			// Unlike the real manager, this calls no PluginDisableEvent and leaves the plug-in's
			// scheduled tasks and registered services in place.
			StandInPluginLoader.setEnabled((JavaPlugin) plugin, false);
			handlers.removeIf(h -> h[0] == plugin);
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// A plug-in that is not enabled still gets its handlers here, where the real manager
		// throws IllegalPluginAccessException; a method with a bad parameter is skipped silently
		// rather than logged.
		Set<Method> methods = new LinkedHashSet<>();
		for (Method method : listener.getClass().getMethods())
			methods.add(method);
		for (Method method : listener.getClass().getDeclaredMethods())
			methods.add(method);
		for (Method method : methods) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation == null || method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				continue;
			method.setAccessible(true);
			handlers.add(new Object[] { plugin, listener, method, annotation });
		}
	}

	/** The listeners that a plug-in registered. */
	public List<Listener> getListeners(Plugin plugin) {
		List<Listener> listeners = new ArrayList<>();
		for (Object[] handler : handlers)
			if (handler[0] == plugin && !listeners.contains(handler[1]))
				listeners.add((Listener) handler[1]);
		return listeners;
	}

	@Override
	public void callEvent(Event event) {
		List<Object[]> matching = new ArrayList<>();
		for (Object[] handler : handlers)
			if (((Method) handler[2]).getParameterTypes()[0].isInstance(event))
				matching.add(handler);
		matching.sort(Comparator.comparing(h -> ((EventHandler) h[3]).priority()));
		for (Object[] handler : matching) {
			EventHandler annotation = (EventHandler) handler[3];
			if (annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())
				continue;
			try {
				((Method) handler[2]).invoke(handler[1], event);
			} catch (Exception e) {
				server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + ((Plugin) handler[0]).getName(),
						e.getCause() != null ? e.getCause() : e);
			}
		}
	}
}
