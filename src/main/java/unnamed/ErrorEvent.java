package unnamed;

public class ErrorEvent extends RangeEvent
{
	public ErrorEvent(final boolean adding, final String message)
	{
		super(adding, 0, 0, message);
	}
}
