package unnamed;

public class RangeEvent
{
	public boolean enabled;
	public long start;
	public long end;
	public String text;

	public RangeEvent(final boolean b, final long startTime, final long endTime,
					  final String notificationSettings)
	{
		enabled = b;
		start = startTime;
		end = endTime;
		text = notificationSettings;
	}
}
