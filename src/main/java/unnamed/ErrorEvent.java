package unnamed;

public class ErrorEvent extends RangeEvent
{
	public ErrorEvent(final boolean b, final String message)
	{
		super(b, 0, 0, message);
	}
}
