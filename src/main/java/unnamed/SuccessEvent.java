package unnamed;

public class SuccessEvent extends RangeEvent
{
	public SuccessEvent(boolean enabled, String message)
	{
		super(enabled, 0, 0, message);
	}
}
