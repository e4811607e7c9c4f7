package unnamed;

public class FlagOnlyEvent extends RangeEvent
{
	public FlagOnlyEvent(boolean b)
	{
		super(b, 0, 0, null);
	}
}
