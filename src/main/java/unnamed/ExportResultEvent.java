/*
 * Final outcome of an export: true only when every file succeeded.
 */
package unnamed;

public final class ExportResultEvent
{
	public boolean success;

	public ExportResultEvent(boolean success)
	{
		this.success = success;
	}
}
