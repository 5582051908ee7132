package net.garvevo.core.message;

import java.util.LinkedList;

import net.garvevo.core.ActorId;

/**
 * An EventMessage is a message sent from an event originating in the real world, not within the Actor
 * system itself.
 * Its target is the target of the route on top of its route stack.
 *
 */
public abstract class EventMessage extends AbstractMessage {
	private LinkedList<Route> routes = new LinkedList<Route>();

	public EventMessage(ActorId target) {
		super(target);
	}

	/**
	 * Target comes from the top route, not the constructor's; an empty stack throws.
	 */
	@Override
	public ActorId getTargetActorId() {
		Route route = peekRoute();
		if (route==null) {
			throw new RuntimeException("Event message has no route's left");
		}
		return route.getTarget();
	}

	public static class Route {
		private String verb;
		private ActorId target;
		public Route(String verb, ActorId target) {
			this.verb = verb;
			this.target = target;
		}
		public String getVerb() {
			return verb;
		}
		public ActorId getTarget() {
			return target;
		}

	}

	public Route peekRoute() {
		return routes.peek();
	}

	/**
	 * Throws NoSuchElementException when empty; peekRoute returns null instead.
	 */
	public Route popRoute() {
		return routes.pop();
	}

	/**
	 * The last route pushed is the first one targeted.
	 */
	public void pushRoute(Route route) {
		routes.push(route);
	}

}
