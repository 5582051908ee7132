/*
 * Base for coordinators; it keeps the Config passed at construction and exposes it to subclasses.
 */
package net.garvevo.core.coordinator;

import net.garvevo.core.Config;
import net.garvevo.core.Coordinator;

public abstract class AbstractCoordinator implements Coordinator {
	protected Config config;
	
	protected Config getConfig() {
		return config;
	}

	public AbstractCoordinator(Config config) {
		this.config = config;
	}
}
