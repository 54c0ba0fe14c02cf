// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values and defaults are trees of maps addressed by dotted paths. A value missing from the file
 * is read from the defaults; with copyDefaults the defaults missing from the file are saved too.
 */
public abstract class FileConfiguration {
	protected Map<String, Object> values = new LinkedHashMap<>();
	protected final Map<String, Object> defaults = new LinkedHashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfigurationOptions options() {
		return options;
	}

	public abstract String saveToString();

	public abstract void loadFromString(String contents);

	public void save(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
	}

	public void load(File file) throws IOException {
		loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public void addDefault(String path, Object value) {
		put(defaults, path, value);
	}

	public void set(String path, Object value) {
		put(values, path, value);
	}

	public Object get(String path) {
		Object value = find(values, path);
		return value != null ? value : find(defaults, path);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		// Bukkit returns the default, or 0, for a value that is not a Number, but this stub parses
		// the value's text instead: "7" gives 7, and text that is not a number gives 0, even when
		// the defaults hold a number.
		return value instanceof Number ? ((Number) value).intValue() : parse(value).intValue();
	}

	public double getDouble(String path) {
		Object value = get(path);
		// Text is parsed the same way here, so "2.5" gives 2.5 where Bukkit would fall back to the
		// default.
		return value instanceof Number ? ((Number) value).doubleValue() : parse(value);
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : false;
	}

	public List<String> getStringList(String path) {
		List<String> result = new ArrayList<>();
		Object value = get(path);
		if (value instanceof List)
			for (Object element : (List<?>) value)
				if (element != null)
					result.add(element.toString());
		return result;
	}

	/** The values to save: with copyDefaults, the defaults that the values lack are merged in. */
	protected Map<String, Object> valuesToSave() {
		return options.copyDefaults() ? merge(defaults, values) : values;
	}

	private static Double parse(Object value) {
		try {
			return value == null ? 0 : Double.valueOf(value.toString());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> over) {
		Map<String, Object> result = new LinkedHashMap<>(over);
		for (Map.Entry<String, Object> entry : base.entrySet()) {
			Object mine = result.get(entry.getKey());
			if (mine == null)
				result.put(entry.getKey(), entry.getValue());
			else if (mine instanceof Map && entry.getValue() instanceof Map)
				result.put(entry.getKey(), merge((Map<String, Object>) entry.getValue(), (Map<String, Object>) mine));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static Object find(Map<String, Object> root, String path) {
		Object node = root;
		for (String part : path.split("\\.")) {
			if (!(node instanceof Map))
				return null;
			node = ((Map<String, Object>) node).get(part);
		}
		return node;
	}

	@SuppressWarnings("unchecked")
	private static void put(Map<String, Object> root, String path, Object value) {
		String[] parts = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < parts.length - 1; i++) {
			Object child = node.get(parts[i]);
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				node.put(parts[i], child);
			}
			node = (Map<String, Object>) child;
		}
		if (value == null)
			node.remove(parts[parts.length - 1]);
		else
			node.put(parts[parts.length - 1], value);
	}
}
