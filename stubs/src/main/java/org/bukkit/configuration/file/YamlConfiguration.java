// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** The header is written as "# " lines above the values and read back from them. */
public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists())
				config.load(file);
		} catch (Exception e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}

	@Override
	public String saveToString() {
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dumper.setIndent(2);
		StringBuilder text = new StringBuilder();
		if (options().header() != null) {
			for (String line : options().header().split("\n", -1))
				text.append(line.isEmpty() ? "#" : "# " + line).append('\n');
			text.append('\n');
		}
		Map<String, Object> toSave = valuesToSave();
		if (!toSave.isEmpty())
			text.append(new Yaml(dumper).dump(toSave));
		return text.toString();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void loadFromString(String contents) {
		StringBuilder header = new StringBuilder();
		for (String line : contents.split("\n")) {
			if (!line.startsWith("#"))
				break;
			header.append(header.length() > 0 ? "\n" : "").append(line.startsWith("# ") ? line.substring(2) : line.substring(1));
		}
		if (header.length() > 0)
			options().header(header.toString());
		Object loaded = new Yaml().load(contents);
		// A top level that is not a map, such as a bare scalar, leaves the values empty here,
		// while Bukkit throws InvalidConfigurationException.
		values = loaded instanceof Map ? new LinkedHashMap<>((Map<String, Object>) loaded) : new LinkedHashMap<String, Object>();
	}
}
