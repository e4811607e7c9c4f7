/*
 * Empty marker class: receiving one is the whole signal.
 */
package unnamed;

public final class DataChangedEvent
{
}
