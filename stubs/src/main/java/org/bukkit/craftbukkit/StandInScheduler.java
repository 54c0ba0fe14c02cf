// Stand-in of the server (CraftBukkit's part) for tests and the console host: written from the plug-in's calls, not CraftBukkit's code.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

/** Tasks run when the server's tick count reaches their time; a disabled plug-in's tasks are dropped. */
public class StandInScheduler implements BukkitScheduler {
	private final List<Object[]> tasks = new ArrayList<>();
	private long currentTick;
	private int nextId = 1;

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Object[] { plugin, task, currentTick + Math.max(1, delay) });
		return nextId++;
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			List<Object[]> due = new ArrayList<>();
			for (Iterator<Object[]> it = tasks.iterator(); it.hasNext();) {
				Object[] task = it.next();
				if ((Long) task[2] <= currentTick) {
					due.add(task);
					it.remove();
				}
			}
			for (Object[] task : due)
				if (((Plugin) task[0]).isEnabled())
					((Runnable) task[1]).run();
		}
	}
}
