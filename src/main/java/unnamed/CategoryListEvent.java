/*
 * Carries the loaded category list to subscribers; the list is stored as given.
 */
package unnamed;

import java.util.ArrayList;

public final class CategoryListEvent
{
	public ArrayList<Category> categories;

	public CategoryListEvent(final ArrayList<Category> list)
	{
		categories = list;
	}
}
