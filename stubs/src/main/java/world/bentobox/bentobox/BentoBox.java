// Stand-in for BentoBox's API (world.bentobox.bentobox), for tests and the console host; not BentoBox's code.
package world.bentobox.bentobox;

import world.bentobox.bentobox.managers.AddonsManager;
import world.bentobox.bentobox.managers.IslandsManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The BentoBox plug-in. Each new instance becomes the one {@link #getInstance()} returns, with no
 * addons and no islands.
 */
public class BentoBox extends JavaPlugin {
	private static BentoBox instance;

	private final AddonsManager addonsManager = new AddonsManager();
	private final IslandsManager islandsManager = new IslandsManager();

	public BentoBox() {
		instance = this;
	}

	public static BentoBox getInstance() {
		return instance;
	}

	public AddonsManager getAddonsManager() {
		return addonsManager;
	}

	public IslandsManager getIslands() {
		return islandsManager;
	}
}
