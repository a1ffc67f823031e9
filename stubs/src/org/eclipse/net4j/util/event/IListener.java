/* Stand-in for Net4j's IListener (not served by any registry). */
package org.eclipse.net4j.util.event;

/** Receives events. */
public interface IListener {

	/** Called for each event. */
	void notifyEvent(IEvent event);
}
