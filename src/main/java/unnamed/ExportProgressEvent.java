/*
 * One export step: the file name, its zero-based index as progress, and the file count as max.
 */
package unnamed;

public final class ExportProgressEvent
{
	public String fileName;
	public int progress;
	public int max;

	public ExportProgressEvent(String fileName, int progress, int max)
	{
		this.fileName = fileName;
		this.progress = progress;
		this.max = max;
	}
}
