// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The parts of plugin.yml that the stand-in server reads: name, version, main, commands, softdepend. */
public final class PluginDescriptionFile {
	/**
	 * Reads plugin.yml from the stream, needs name, version and main, and takes commands and
	 * softdepend only when they are a map and a list.
	 */
	private final String name;
	private final String version;
	private final String main;
	private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
	private final List<String> softDepend = new ArrayList<>();

	public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
		this.name = pluginName;
		this.version = pluginVersion;
		this.main = mainClass;
	}

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
		Object loaded = new Yaml().load(stream);
		if (!(loaded instanceof Map))
			throw new InvalidDescriptionException("plugin.yml is not a map");
		Map<String, Object> map = (Map<String, Object>) loaded;
		// Only checks that the keys are present; Bukkit also rejects names with characters other
		// than letters, digits, space, underscore, dot and hyphen.
		if (map.get("name") == null || map.get("main") == null || map.get("version") == null)
			throw new InvalidDescriptionException("plugin.yml needs name, version and main");
		name = map.get("name").toString();
		version = map.get("version").toString();
		main = map.get("main").toString();
		Object cmds = map.get("commands");
		if (cmds instanceof Map)
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) cmds).entrySet())
				commands.put(entry.getKey(), entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : new LinkedHashMap<String, Object>());
		Object soft = map.get("softdepend");
		if (soft instanceof List)
			for (Object dep : (List<Object>) soft)
				softDepend.add(dep.toString());
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	public Map<String, Map<String, Object>> getCommands() {
		return Collections.unmodifiableMap(commands);
	}

	public List<String> getSoftDepend() {
		return Collections.unmodifiableList(softDepend);
	}
}
