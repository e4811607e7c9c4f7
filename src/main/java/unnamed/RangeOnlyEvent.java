package unnamed;

public final class RangeOnlyEvent extends RangeEvent
{
	public RangeOnlyEvent(final boolean adding, final long current, final long total)
	{
		super(adding, current, total, null);
	}
}
