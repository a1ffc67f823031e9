/* Stand-in for Net4j's ILifecycleEvent (Net4j is not served by any registry). */
package org.eclipse.net4j.util.lifecycle;

import org.eclipse.net4j.util.event.IEvent;

/** Sent to the listeners of an element when its life cycle changes. */
public interface ILifecycleEvent extends IEvent {

	/** The changes of a life cycle. */
	enum Kind {
		/** The element was deactivated (a session: closed, or its connection lost). */
		DEACTIVATED
	}

	/** Returns the change. */
	Kind getKind();
}
