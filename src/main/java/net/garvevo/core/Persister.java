/*
 * Declares begin, commit and rollback around writing and reading byte arrays by file name.
 */
package net.garvevo.core;

public interface Persister {

	void begin();
	
	void commit();
	
	void rollback();
	
	void write(String filename, byte[] bytes);
	
	byte[] read(String filename);
	
}
