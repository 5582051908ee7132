package net.garvevo.core;

/**
 * This is the general serializer interface for serializing field values and actors (their fields).
 * 
 *
 */
public interface Serializer {

	/**
	 * deserializeField needs the target class from the caller to rebuild a value from these bytes.
	 */
	byte[] serializeField(Object object);
	
	Object deserializeField(byte[] bytes, Class<?> clas);

	byte[] serialize(Actor actor);
	
	void deserialize(byte[] bytes, Actor actor);
	
	/**
	 * Serialize a message for transmission over the network.
	 * @param message
	 * @return
	 */
	byte[] serialize(Message message);
	
	/**
	 * Deserialize a message from a byte array
	 * @param buffer
	 * @return
	 */
	Message deserialize(byte[] buffer);
}
