package unnamed;

import java.util.ArrayList;

public final class CardListEvent
{
	public ArrayList<Attachment> cards;
	public boolean fromCache;

	public CardListEvent(final ArrayList<Attachment> list, final boolean cache)
	{
		cards = list;
		fromCache = cache;
	}
}
