/*
 * Empty marker event; its type alone signals that notes changed.
 */
package unnamed;

public class NotesChangedEvent
{
}
