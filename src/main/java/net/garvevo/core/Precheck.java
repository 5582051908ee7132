package net.garvevo.core;

/**
 * We often have the need to verify certain business information before processing a message.
 * Such as:  Does this person have enough money in their account to complete this purchase?
 * In this case, if the verdict comes back negative, we don't want to execute the body of the message.
 *
 */
public interface Precheck {
	/**
	 * Return true (hold this message) to have the message processing held (suspended) until the check completes.
	 */
	public boolean hold(Message message);

	/**
	 * Returns the stage the message is moved to by this check.
	 */
	public Stage request(Message message);

	/**
	 * Return true to release a held message for processing.
	 */
	public boolean release(Message message);
}
