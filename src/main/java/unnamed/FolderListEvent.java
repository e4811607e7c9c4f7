package unnamed;

import java.util.ArrayList;

public final class FolderListEvent
{
	public ArrayList<Category> folders;

	public FolderListEvent(final ArrayList<Category> list)
	{
		folders = list;
	}
}
