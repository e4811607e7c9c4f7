/*
 * Carries the progress title and a whole percentage during decryption.
 */
package unnamed;

public final class ProgressUpdateEvent
{
	public String title;
	public int progress;

	public ProgressUpdateEvent(String title, int progress)
	{
		this.title = title;
		this.progress = progress;
	}
}
