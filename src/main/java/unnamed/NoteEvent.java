/*
 * Event carrying a single Note to its subscribers, by reference.
 */
package unnamed;

public final class NoteEvent
{
	public Note note;

	public NoteEvent(Note note)
	{
		this.note = note;
	}
}
