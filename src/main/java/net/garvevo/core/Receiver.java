package net.garvevo.core;

/**
 * This represents a network API for receiving messages (and forwarding them on).
 * This API is designed to be compatible with GRPC (but could be made elsewhere).
 * The intent is for the network layer to be replacable, such as between GRPC, Netty, etc.
 * This is used instead of server sockets.
 *
 */
public interface Receiver {

}
