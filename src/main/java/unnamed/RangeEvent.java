package unnamed;

public class RangeEvent
{
	public boolean adding;
	public long current;
	public long total;
	public String message;

	public RangeEvent(final boolean b, final long startTime, final long endTime,
					  final String notificationSettings)
	{
		adding = b;
		current = startTime;
		total = endTime;
		message = notificationSettings;
	}
}
