/*
 * End of a batch, carrying only a message; both counts are zero.
 */
package unnamed;

public class BatchResultEvent extends RangeEvent
{
	public BatchResultEvent(final boolean adding, final String message)
	{
		super(adding, 0, 0, message);
	}
}
