/*
 * Wraps a list of notes, keeping the caller's list rather than a copy.
 */
package unnamed;

import java.util.ArrayList;

public class NoteListHolder
{
	public ArrayList<Note> notes;

	public NoteListHolder(ArrayList<Note> notes)
	{
		this.notes = notes;
	}
}
