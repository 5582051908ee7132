package net.garvevo.core;

/**
 * To make it convenient to configure problems, a helper
 * author can use Jugs instead of messages. A Jug is a message
 * that has a verb and a payload but no history. As Jugs flow
 * to actors, they eventually make it into each actor's mailbox
 * where they become messages. Helper authors ensure that the
 * "ask" in each Jug points to an appropriate "helper actor" to
 * handle the jug.
 * 
 * A Jug can represent a specification for an input message, or could
 * be a specification for every actor of a certain class.
 * 
 */
public interface Jug {

}
