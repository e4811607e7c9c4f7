/*
 * Event carrying a single on/off flag to its subscribers.
 */
package unnamed;

public final class FlagEvent
{
	public boolean enabled;

	public FlagEvent(boolean enabled)
	{
		this.enabled = enabled;
	}
}
