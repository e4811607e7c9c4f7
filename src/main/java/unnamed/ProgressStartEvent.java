/*
 * Posted before decryption begins, with the progress title and progress 0.
 */
package unnamed;

public final class ProgressStartEvent
{
	public String title;
	public int progress;

	public ProgressStartEvent(String title, int progress)
	{
		this.title = title;
		this.progress = progress;
	}
}
