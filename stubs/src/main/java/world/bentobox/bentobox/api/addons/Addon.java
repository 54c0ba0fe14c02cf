// Stand-in for BentoBox's API (world.bentobox.bentobox), for tests and the console host; not BentoBox's code.
package world.bentobox.bentobox.api.addons;

import world.bentobox.bentobox.BentoBox;
import world.bentobox.bentobox.managers.IslandsManager;

/** A BentoBox addon. */
public abstract class Addon {
	public abstract void onEnable();

	public abstract void onDisable();

	/** BentoBox's islands manager, which every addon shares. */
	public IslandsManager getIslands() {
		return BentoBox.getInstance().getIslands();
	}
}
