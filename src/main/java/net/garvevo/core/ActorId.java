package net.garvevo.core;

import java.util.Objects;

/**
 * Identifies one actor: its registered type, its name within that type, and the actor group that
 * serves it. The string form, type:name:group, reads back through createFromString.
 */
public class ActorId {
	private String type;
	private String name;
	private int actorGroup;

	/**
	 * Builds an id from its parts. ActorIdFactory chooses the name and the actor group.
	 */
	public ActorId(String type, String name, int actorGroup) {
		this.type = type;
		this.name = name;
		this.actorGroup = actorGroup;
	}

	/**
	 * Reads back the string form written by toString.
	 * @param id
	 * @return
	 */
	public static ActorId createFromString(String id) {
		String[] parts = id.split(":");
		if (parts.length != 3 || !parts[2].matches("-?\\d+")) {
			throw new RuntimeException("Malformed ActorId: " + id);
		}
		return new ActorId(parts[0], parts[1], Integer.parseInt(parts[2]));
	}

	/**
	 * @return the registered actor type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the name of this actor within its type
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the number of the actor group that serves this actor
	 */
	public int getActorGroup() {
		return actorGroup;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ActorId id && type.equals(id.type) && name.equals(id.name) && actorGroup == id.actorGroup;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, name, actorGroup);
	}

	@Override
	public String toString() {
		return type + ":" + name + ":" + actorGroup;
	}
}
