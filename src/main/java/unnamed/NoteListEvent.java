/*
 * Event carrying a list of notes; the caller's list is kept, not copied.
 */
package unnamed;

import java.util.ArrayList;

public final class NoteListEvent
{
	public ArrayList<Note> notes;

	public NoteListEvent(ArrayList<Note> notes)
	{
		this.notes = notes;
	}
}
