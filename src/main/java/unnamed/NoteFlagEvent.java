/*
 * Event pairing a single Note with an on/off flag.
 */
package unnamed;

public final class NoteFlagEvent
{
	public boolean enabled;
	public Note note;

	public NoteFlagEvent(Note note, boolean enabled)
	{
		this.note = note;
		this.enabled = enabled;
	}
}
