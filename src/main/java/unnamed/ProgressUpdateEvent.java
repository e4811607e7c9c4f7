package unnamed;

public final class ProgressUpdateEvent
{
	public String title;
	public int progress;

	public ProgressUpdateEvent(String s, int i)
	{
		title = s;
		progress = i;
	}
}
