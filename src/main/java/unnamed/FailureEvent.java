/*
 * Range event whose current and total are both zero, carrying only a message.
 */
package unnamed;

public class FailureEvent extends RangeEvent
{
	public FailureEvent(boolean adding, final String message)
	{
		super(adding, 0, 0, message);
	}
}
