package net.garvevo.core.coordinator;

import java.util.ArrayList;
import java.util.List;

import net.garvevo.core.Config;

/**
 * A coordinator for a single host, which runs every actor group itself.
 */
public class SingleHostCoordinator extends AbstractCoordinator {

	public SingleHostCoordinator(Config config) {
		super(config);
	}

	/**
	 * @return a modifiable list of the Live entries for groups 1 to getActorGroups()
	 */
	@Override
	public List<HostEntry> getActorGroupsForHost() {
		List<HostEntry> entries = new ArrayList<>();
		for (int actorGroup = 1; actorGroup <= config.getActorGroups(); actorGroup++) {
			entries.add(new HostEntry(config.getHostNumber(), actorGroup, HostEntry.Mode.Live));
		}
		return entries;
	}

	@Override
	public List<Integer> getHostsForActorGroup(int actorGroupNumber) {
		return List.of(config.getHostNumber());
	}

	@Override
	public int getLiveHostForActorGroup(int actorGroupNumber) {
		if (actorGroupNumber < 1 || actorGroupNumber > config.getActorGroups()) {
			return -1;
		}
		return config.getHostNumber();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
