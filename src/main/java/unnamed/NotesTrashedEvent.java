/*
 * Empty marker type: it carries no data, so only its class tells receivers apart.
 */
package unnamed;

public final class NotesTrashedEvent
{
}
