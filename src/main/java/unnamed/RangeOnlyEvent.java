package unnamed;

public final class RangeOnlyEvent extends RangeEvent
{
	public RangeOnlyEvent(final boolean b, final long startTime, final long endTime)
	{
		super(b, startTime, endTime, null);
	}
}
