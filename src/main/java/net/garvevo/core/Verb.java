package net.garvevo.core;

/**
 * Verbs are defined as an interface so that the message processing engine can run multiple languages.
 * Each language worker thread (actor) need only recognize a couple verbs: Start, Close, and maybe Sleep as well as verbs for the language they are working with.
 * Of course, a verb could be an arbitrary class or string or something else; this class is to help with type safety.
 *
 */
public interface Verb {

}
