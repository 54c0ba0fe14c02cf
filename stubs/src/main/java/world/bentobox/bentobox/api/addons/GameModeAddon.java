// Stand-in for BentoBox's API (world.bentobox.bentobox), for tests and the console host; not BentoBox's code.
package world.bentobox.bentobox.api.addons;

/** An addon that provides a game mode, such as BSkyBlock. */
public abstract class GameModeAddon extends Addon {
}
