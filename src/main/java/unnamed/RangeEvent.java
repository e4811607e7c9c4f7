/*
 * Base event holding an adding flag, current and total counts, and a message; FailureEvent sets
 * both counts to zero.
 */
package unnamed;

public class RangeEvent
{
	public boolean adding;
	public long current;
	public long total;
	public String message;

	public RangeEvent(final boolean adding, final long current, final long total,
					  final String message)
	{
		this.adding = adding;
		this.current = current;
		this.total = total;
		this.message = message;
	}
}
