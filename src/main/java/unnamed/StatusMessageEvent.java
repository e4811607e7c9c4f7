/*
 * Carries a status text; MoveNotesTask posts its title in it.
 */
package unnamed;

public final class StatusMessageEvent
{
	public String message = "";

	public StatusMessageEvent(String message)
	{
		this.message = message;
	}
}
