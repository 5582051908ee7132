package net.garvevo.core;

/**
 * This represents a server-side network API for sending messages.
 * This API is designed to be compatible with GRPC (but could be made elsewhere).
 * The intent is for the network layer to be replacable, such as between GRPC, Netty, etc.
 * 
 * Important: The send method does not "wait" for the message to be queued before returning.
 *
 */
public interface Sender {

}
