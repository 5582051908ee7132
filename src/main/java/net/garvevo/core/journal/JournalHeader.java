package net.garvevo.core.journal;

/**
 * Header information for a journal file.
 */
public class JournalHeader {
	// Where do the journal entries start?
	private long initialOffset = -1l;
	// The version of this journal header
	private int version = 0;
	// This is the standard length of a journal entry
	private int journalEntryLength = 0;
	
}
