package unnamed;

public final class ToggleEvent
{
	public boolean enabled;

	public ToggleEvent(boolean b)
	{
		enabled = b;
	}
}
