package unnamed;

public class FlagOnlyEvent extends RangeEvent
{
	public FlagOnlyEvent(boolean adding)
	{
		super(adding, 0, 0, null);
	}
}
