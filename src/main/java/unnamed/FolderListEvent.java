package unnamed;

import java.util.ArrayList;

public final class FolderListEvent
{
	public ArrayList<Folder> folders;

	public FolderListEvent(final ArrayList<Folder> list)
	{
		folders = list;
	}
}
