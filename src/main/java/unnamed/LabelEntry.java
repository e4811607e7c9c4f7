/*
 * Pairs a label title with a count, which may be null.
 */
package unnamed;

public final class LabelEntry
{
	public Integer count = null;
	public String title;

	public LabelEntry(final String key, final Integer value)
	{
		title = key;
		count = value;
	}
}
