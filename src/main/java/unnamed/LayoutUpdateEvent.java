/*
 * Holds the same fields as LayoutEvent, an enabled flag plus start and end indexes.
 */
package unnamed;

public final class LayoutUpdateEvent
{
	public boolean enabled;
	public int start;
	public int end;

	public LayoutUpdateEvent(boolean enabled, int startIndex, int endIndex)
	{
		this.enabled = enabled;
		start = startIndex;
		end = endIndex;
	}
}
