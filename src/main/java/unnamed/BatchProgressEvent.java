/*
 * Progress of a batch: current of total items, with adding flagging direction and no message.
 */
package unnamed;

public final class BatchProgressEvent extends RangeEvent
{
	public BatchProgressEvent(final boolean adding, final long current, final long total)
	{
		super(adding, current, total, null);
	}
}
