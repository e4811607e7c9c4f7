package unnamed;

public final class ProgressStartEvent
{
	public String title;
	public int progress;

	public ProgressStartEvent(String s, int i)
	{
		title = s;
		progress = i;
	}
}
