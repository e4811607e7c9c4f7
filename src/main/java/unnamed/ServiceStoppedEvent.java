/*
 * A RangeEvent with only the adding flag; the two int arguments are zero and the message null.
 */
package unnamed;

public class ServiceStoppedEvent extends RangeEvent
{
	public ServiceStoppedEvent(boolean adding)
	{
		super(adding, 0, 0, null);
	}
}
