package unnamed;

/**
 * Posted once a card has been written; the card list shows "card saved".
 */
public final class CardSavedEvent
{
}
