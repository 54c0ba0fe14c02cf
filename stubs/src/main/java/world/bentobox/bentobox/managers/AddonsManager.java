// Stand-in for BentoBox's API (world.bentobox.bentobox), for tests and the console host; not BentoBox's code.
package world.bentobox.bentobox.managers;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import world.bentobox.bentobox.api.addons.Addon;

/** The loaded addons, by name. */
public class AddonsManager {
	private final Map<String, Addon> addons = new LinkedHashMap<>();

	/** Stand-in setup (not in BentoBox's API): loads an addon under the name from its description. */
	public void addAddon(String name, Addon addon) {
		addons.put(name, addon);
	}

	/** The addon whose name matches, ignoring case. */
	@SuppressWarnings("unchecked")
	public <T extends Addon> Optional<T> getAddonByName(String name) {
		for (Map.Entry<String, Addon> entry : addons.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return Optional.of((T) entry.getValue());
			}
		}
		return Optional.empty();
	}
}
