package net.garvevo.core.actor;

import java.io.Closeable;

/**
 * Instances of an actor bound to a host.
 * On a typical node, many Actor instances are created and destroyed.
 * Some special actors are meant to be tied to the host they are running on.
 * An example would be an HTTP listener since this is very host specific.
 * This class follows the practice of having extra interfaces to represent features of a class rather than the class itself
 * For example, even though a group of Cats, Dogs, and Horses are all Animals, the Dogs and Horses may implement the Fetch interface.
 * 
 *
 */
public interface HostBound extends Closeable {

}
