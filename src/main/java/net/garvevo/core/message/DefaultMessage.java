/*
 * Holds an actor message as a payload map of named values plus a queue of routes, each route
 * pairing a target ActorId with a Verb. A sender sets a target with ask() and then a verb with
 * to(), which appends the finished route to the tail of the queue. popRoute() takes the head as
 * the current route, records it in history when keepHistory is set, and freezes the message so
 * that every mutator afterwards throws. The typed getters read payload entries and throw when a
 * key is missing or holds another type.
 */
package net.garvevo.core.message;

import java.io.PrintStream;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.garvevo.core.Actor;
import net.garvevo.core.ActorId;
import net.garvevo.core.Config;
import net.garvevo.core.Message;
import net.garvevo.core.MessageId;
import net.garvevo.core.Route;
import net.garvevo.core.Stage;
import net.garvevo.core.Verb;

public class DefaultMessage
		implements Message {
	// The id of the message itself
	private MessageId	messageId;
	// When keepHistory is true, this list captures the old routes for this message
	private List<Route>	history				= new LinkedList<>();
	// When keepHistory is true, this message will remember each route taken and save them
	private boolean		keepHistory			= false;
	// The current route (the one about to be processed or currently being processed)
	private Route		currentRoute		= null;
	// A list of routes to be taken
	private LinkedList<Route> routes = new LinkedList<>();
	// A route that is under construction for the next trip
	private Route buildRoute = null;
	// Once the message has been sent, it is immutable
	private transient boolean								immutable			= false;
	// Contents of the message: a map of pairs
	private Map<String,Object> payload = new HashMap<>();

	public DefaultMessage() {
	}
	
	public DefaultMessage(MessageId messageId) {
		this.messageId = messageId;
	}

	/**
	 * Copies only the id; unlike from(), it ignores the source's payload, history and keepHistory
	 * flag.
	 */
	public DefaultMessage(Message source) {
		messageId = source.getMessageId();
	}

	@Override
	public Message from(Message source) {
		// Copies the id, the history flag, the history and the payload, but not the routes, the
		// current route or the frozen state. The result therefore stays mutable and can be given
		// new routes. Payload entries are merged over any existing ones, and the source wins on
		// equal keys.
		messageId = source.getMessageId();
		keepHistory = source.isKeepHistory();
		if (keepHistory) {
			// Uses whatever list source.getHistory() returns; for a DefaultMessage source that is
			// already a fresh copy, so entries added here later do not reach the source.
			history = source.getHistory();
		}
		payload.putAll(source.getPayload());
		return this;
	}

	/**
	 * When sending a message, validate this message. <br>
	 * Throws an exception if the next route has no target, an invalid ActorGroup or no verb.
	 * @return true when the message is valid
	 */
	public boolean validateMessage(Config config) {
		// Only the head route is checked, since it is the one the next popRoute() will take.
		Route route = peekRoute();
		if (route==null) {
			throw new RuntimeException("Message has no routes, message not sent");
		}
		ActorId target = route.getTarget();
		if (target == null) {
			print(System.err);
			throw new RuntimeException("Message has no nextActorId, not sent");
		}
		// Only an upper bound is enforced. With one configured group, target group 2 fails, while
		// group 1 and negative host-bound groups pass.
		if (target.getActorGroup() > config.getActorGroups()) {
			throw new RuntimeException("TargetActorId invalid ActorGroup, not sent");
		}
		if (route.getVerb()==null) {
			throw new RuntimeException("Verb missing, not sent");
		}
		return true;
	}

	@Override
	public MessageId getMessageId() {
		return messageId;
	}

	@Override
	public Instant getTimestamp() {
		// Message created. To determine when message was sent, use oldest history entry
		return messageId.getTimestamp();
	}

	@Override
	public List<Route> getHistory() {
		// Returns a copy, so callers cannot change the recorded history.
		List<Route> newHistory = new LinkedList<>();
		newHistory.addAll(history);
		return newHistory;
	}

	@Override
	public Route getRoute() {
		return currentRoute;
	}

	@Override
	public ActorId getTarget() {
		if (currentRoute == null) {
			return null;
		}
		return currentRoute.getTarget();
	}

	@Override
	public Verb getVerb() {
		if (currentRoute == null) {
			return null;
		}
		return currentRoute.getVerb();
	}

	@Override
	public List<Route> getRoutes() {
		// Hands out the internal list itself; copyRoutesFrom reads another message's routes
		// through this.
		return routes;
	}

	@Override
	public ActorId getNextActorId() {
		Route route = peekRoute();
		if (route == null) {
			return null;
		}
		return route.getTarget();
	}

	@Override
	public Verb getNextVerb() {
		if (routes.size() == 0) {
			return null;
		}
		return peekRoute().getVerb();
	}

	@Override
	public Route peekRoute() {
		if (routes.size() == 0) {
			return null;
		}
		return routes.peek();
}

	public Route peekTailRoute() {
		// Unlike peekRoute, this calls getLast directly, which throws NoSuchElementException when
		// no routes remain.
		return routes.getLast();
	}

	@Override
	public Route popRoute() {
		// LinkedList.pop removes the head and throws NoSuchElementException on an empty queue.
		// Setting immutable here is what makes a sent message read-only: after the first pop, put,
		// ask, to and the other mutators all throw.
		currentRoute = routes.pop();
		if (keepHistory) {
			history.add(currentRoute);
		}
		immutable = true;
		return currentRoute;
	}

	/**
	 * Take care when using this method. <br>
	 * Pushes the route to the front of the route list.
	 * @param route
	 */
	public void pushRoute(Route route) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		// push places the route at the head, so the next popRoute() takes it ahead of routes
		// queued by to().
		routes.push(route);
	}

	@Override
	public Message keepHistory(boolean keepHistory) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		this.keepHistory = keepHistory;
		// from() can replace history, so the list is recreated here if absent before popRoute adds
		// to it.
		if (keepHistory && history == null) {
			history = new LinkedList<>();
		}
		return this;
	}

	@Override
	public boolean isKeepHistory() {
		return keepHistory;
	}

	public Message trace(boolean trace) {
		return this;
	}
	@Override
	public Message copyRoutesFrom(Message inbound) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		// Appends the inbound message's queued routes after any already here, keeping their order;
		// the inbound current route and history are not copied.
		routes.addAll(inbound.getRoutes());
		return this;
	}


	protected Route prepareBuildRoute() {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		// Reuses a pending route, so calling ask() twice before to() just replaces the target.
		if (buildRoute == null) {
			buildRoute = new Route();
		}
		return buildRoute;
	}
	@Override
	public Message ask(ActorId actorId) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		prepareBuildRoute().setTarget(actorId);
		return this;
	}

	@Override
	public Message ask(String key) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		Object o = get(key);
		if (o == null) {
			throw new RuntimeException("The payload entry '"+key+"' is not found");
		}
		// Lets a target be stored in the payload: after put("replyTo", id), ask("replyTo") targets
		// id, while a missing key or a non-ActorId value throws.
		if (o instanceof ActorId actorId) {
			prepareBuildRoute().setTarget(actorId);
			return this;
		}
		throw new RuntimeException("The payload entry '"+key+"' is not an ActorId");
	}
	
	@Override
	public Message to(Verb verb) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		// to() must follow ask(). Calling ask(a).to(v1).ask(b).to(v2) leaves routes [a:v1, b:v2],
		// and popRoute() returns a:v1 first.
		if (buildRoute == null) {
			throw new RuntimeException("copy is not setup");
		}
		buildRoute.setVerb(verb);
		routes.addLast(buildRoute);
		// Clearing buildRoute makes the next ask() start a fresh Route instead of editing the one
		// just queued.
		buildRoute = null;
		return this;
	}

	public void toJson(PrintStream out) {
		out.println("not implemented");
	}
	@Override
	public String toString() {
		// A little more complicated to produce legible output
		StringBuffer sb = new StringBuffer();
		sb.append("Message Id: ");
		sb.append(getMessageId());
		sb.append("\n");
		if (getRoute()!=null) {
			sb.append("Current route: \n");
			sb.append(getRoute());
			sb.append("\n");
		}
		if (!routes.isEmpty()) {
			sb.append("Route Stack:\n");
			for (Route route : routes) {
				sb.append("  ");
				sb.append(route);
				sb.append("\n");
			}
		}
		if (!history.isEmpty()) {
			sb.append("History:\n");
			for (Route route : history) {
				sb.append("  ");
				sb.append(route);
				sb.append("\n");
			}
		}
		if (!payload.isEmpty()) {
			sb.append("Payload:\n");
			for (Entry<String, Object> entry : payload.entrySet()) {
				sb.append("  ");
				sb.append(entry.getKey());
				sb.append("=");
				sb.append(entry.getValue());
				sb.append('\n');
			}
		}
		return sb.toString();
	}
	@Override
	public void print(PrintStream out) {
		out.print(toString());
	}

	@Override
	public Map<String, Object> getPayload() {
		// Map.copyOf returns an unmodifiable snapshot, so the payload cannot be changed through
		// it; it throws NullPointerException if any stored value is null.
		return Map.copyOf(payload);
	}

	@Override
	public Message remove(String key) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		payload.remove(key);
		return this;
	}

	@Override
	public Message put(String key, Object value) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		payload.put(key, value);
		return this;
	}

	@Override
	public Message put(String key, String value) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		payload.put(key, value);
		return this;
	}

	@Override
	public Message put(String key, Integer value) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		payload.put(key, value);
		return this;
	}

	@Override
	public Message put(String key, ActorId value) {
		if (immutable) {
			throw new RuntimeException("Inbound message is immutable: "+toString());
		}
		payload.put(key, value);
		return this;
	}

	@Override
	public Object get(String key) {
		return payload.get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String key, Class<T> clazz) {
		Object o = get(key);
		if (o==null) {
			throw new RuntimeException("Info entry '"+key+"' not found");
		}
		// isInstance also accepts subclasses and interface implementations, so get(key,
		// Object.class) returns any entry that is present.
		if (clazz.isInstance(o)) {
			return (T) o;
		} else {
			throw new RuntimeException("Payload entry is not a "+clazz.getSimpleName()+" type");
		}
	}

	@Override
	public String getString(String key) {
		Object o = get(key);
		if (o==null) {
			throw new RuntimeException("Info entry '"+key+"' not found");
		}
		if (o instanceof String si) {
			return si;
		} else {
			throw new RuntimeException("Payload entry is not a String type");
		}
	}

	@Override
	public int getInteger(String key) {
		Object o = get(key);
		if (o==null) {
			throw new RuntimeException("Info entry '"+key+"' not found");
		}
		if (o instanceof Integer si) {
			return si;
		} else {
			throw new RuntimeException("Payload entry is not a Integer type");
		}
	}

	@Override
	public ActorId getActorId(String key) {
		Object o = get(key);
		if (o==null) {
			throw new RuntimeException("Info entry '"+key+"' not found");
		}
		if (o instanceof ActorId actorId) {
			return actorId;
		} else {
			throw new RuntimeException("Payload entry is not a ActorId type");
		}
	}

	@Override
	public boolean preprocess(Config config, Actor actor) {
		// Defaults to pass-through
		return true;
	}

	@Override
	public boolean postprocess(Config config, Actor actor) {
		// Defaults to pass-through
		return true;
	}

	@Override
	public Stage notImplemented(Config config, Actor actor) {
		// Defaults to ignore message
		return actor.getEmptyStage();
	}

	@Override
	public void terminal(Config config, Actor actor) {
		// Defaults to nothing
	}
}
