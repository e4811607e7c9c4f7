package unnamed;

public final class NoteFlagEvent
{
	public boolean enabled;
	public Note note;

	public NoteFlagEvent(Note note, boolean b)
	{
		this.note = note;
		this.enabled = b;
	}
}
