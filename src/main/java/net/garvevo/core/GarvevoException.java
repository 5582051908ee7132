package net.garvevo.core;

/**
 * This should be the base class for all exceptions thrown by the Garvevo Engine.
 * 
 */
public class GarvevoException extends Exception {
	/**
	 * Exception is Serializable, so a fixed version id is declared.
	 */
	private static final long serialVersionUID = 1L;

	public GarvevoException(String name) {
		super(name);
	}

	
}
