// Stand-in for the BSkyBlock addon of BentoBox (world.bentobox.bskyblock), for tests and the console host; not BSkyBlock's code.
package world.bentobox.bskyblock;

import world.bentobox.bentobox.api.addons.GameModeAddon;

/** The BSkyBlock game mode. A test registers it with {@code addAddon("BSkyBlock", new BSkyBlock())}. */
public class BSkyBlock extends GameModeAddon {
	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}
}
