/*
 * Event carrying an enabled flag together with a start and an end index.
 */
package unnamed;

public final class LayoutEvent
{
	public boolean enabled;
	public int start;
	public int end;

	public LayoutEvent(boolean enabled, int startIndex, int endIndex)
	{
		this.enabled = enabled;
		start = startIndex;
		end = endIndex;
	}
}
