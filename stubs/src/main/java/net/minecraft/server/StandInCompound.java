// Stand-in of the server internals (net.minecraft.server) for tests and the console host: written from the plug-in's calls, not the game's code.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** The keys and values of a compound tag; each revision's NBTTagCompound extends it. Absent keys read as 0 and "". */
public abstract class StandInCompound {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void set(String key, StandInTag tag) {
		values.put(key, tag.value());
	}

	public void setByte(String key, byte value) {
		values.put(key, value);
	}

	public int getInt(String key) {
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value instanceof String ? (String) value : "";
	}

	public boolean hasKey(String key) {
		return values.containsKey(key);
	}

	/** A copy of the values. */
	public Map<String, Object> values() {
		return new LinkedHashMap<>(values);
	}

	void putAll(Map<String, Object> source) {
		values.putAll(source);
	}
}
