/*
 * Event carrying a single NoteData card to subscribers, by reference.
 */
package unnamed;

public final class CardEvent
{
	public NoteData card;

	public CardEvent(final NoteData card)
	{
		this.card = card;
	}
}
