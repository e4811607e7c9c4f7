/*
 * Posted by ColorNotesTask after recoloring, carrying the same note list.
 */
package unnamed;

import java.util.ArrayList;

public final class NoteListUpdatedEvent
{
	public ArrayList<Note> notes;

	public NoteListUpdatedEvent(ArrayList<Note> notes)
	{
		this.notes = notes;
	}
}
