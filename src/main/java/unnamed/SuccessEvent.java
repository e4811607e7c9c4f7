package unnamed;

public class SuccessEvent extends RangeEvent
{
	public SuccessEvent(boolean adding, String message)
	{
		super(adding, 0, 0, message);
	}
}
