package unnamed;

public final class LayoutEvent
{
	public boolean enabled;
	public int start;
	public int end;

	public LayoutEvent(boolean b, int i, int endIndex)
	{
		enabled = b;
		start = i;
		end = endIndex;
	}
}
