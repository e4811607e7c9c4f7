/*
 * A RangeEvent with the adding flag and a message, whose two int arguments are always zero.
 */
package unnamed;

public class OriginalNotDeletedEvent extends RangeEvent
{
	public OriginalNotDeletedEvent(boolean adding, String message)
	{
		super(adding, 0, 0, message);
	}
}
