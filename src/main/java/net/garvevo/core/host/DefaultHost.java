package net.garvevo.core.host;

import net.garvevo.core.Config;

/**
 * A host that builds its actor groups when it starts.
 */
public class DefaultHost extends AbstractHost {

	public DefaultHost(Config config) {
		super(config);
	}

	/**
	 * Create the actor groups, then accept messages.
	 */
	@Override
	public void start() {
		update();
		setInitialized(true);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " " + getHostNumber();
	}
}
