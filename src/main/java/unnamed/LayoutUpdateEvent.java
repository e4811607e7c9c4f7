package unnamed;

public final class LayoutUpdateEvent
{
	public boolean enabled;
	public int start;
	public int end;

	public LayoutUpdateEvent(boolean b, int i, int endIndex)
	{
		enabled = b;
		start = i;
		end = endIndex;
	}
}
