/* Stand-in for Net4j's IEvent (not served by any registry). */
package org.eclipse.net4j.util.event;

/** Something that happened, sent to listeners. */
public interface IEvent {
}
