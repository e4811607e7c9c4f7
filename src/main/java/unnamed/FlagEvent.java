package unnamed;

public final class FlagEvent
{
	public boolean enabled;

	public FlagEvent(boolean b)
	{
		enabled = b;
	}
}
