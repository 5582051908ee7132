package net.garvevo.core;

import java.time.Instant;

/**
 * A message id is an instant in time uniquified with a sequence number to handle messages
 * created at the same instant (or nearly).
 * A message id might be used as a reference id, making sure the id in the header is unique.
 * But the uniqueness doesn't have to span across actors and actor lifetimes.
 * Why: To support message tracking and de-duplication before processing
 * Human readable IDs might be nice for logging, tracing, debugging.
 * Message IDs should be meaningful within their logical context, including causality and relationship to other things in their lifecycle.
 * MessageId can not be constructed outside of a MessageIdFactory, although they are public for the world to see!
 * 
 */
public interface MessageId {
	
	/**
	 * Return the time stamp for the creation of the message
	 * @return
	 */
	public Instant getTimestamp();
	
	/**
	 * Return the value used to uniquify a message within a Time Stamp (usually per ActorGroup)
	 * @return
	 */
	public int getUnique();
	
}
