/*
 * Extracted gallery items, together with a flag telling whether some source paths were empty.
 */
package unnamed;

import java.util.ArrayList;

public final class ExtractItemsEvent
{
	public ArrayList<Attachment> items;
	public boolean hasEmptySourcePaths;

	public ExtractItemsEvent(final ArrayList<Attachment> items, final boolean hasEmptySourcePaths)
	{
		this.items = items;
		this.hasEmptySourcePaths = hasEmptySourcePaths;
	}
}
