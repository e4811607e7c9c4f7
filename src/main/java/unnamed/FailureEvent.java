package unnamed;

public class FailureEvent extends RangeEvent
{
	public FailureEvent(boolean b, final String message)
	{
		super(b, 0, 0, message);
	}
}
