/*
 * Wraps any result object in a field that cannot be reassigned.
 */
package unnamed;

public final class ResultEvent
{
	public final Object result;

	public ResultEvent(final Object result)
	{
		this.result = result;
	}
}
