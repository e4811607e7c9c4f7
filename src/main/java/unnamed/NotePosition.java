/*
 * Ties a Note to a start position and an end position.
 */
package unnamed;

public final class NotePosition
{
	public Note note;
	public int end;
	public int start;

	public NotePosition(Note note, int start, int end)
	{
		this.note = note;
		this.start = start;
		this.end = end;
	}
}
