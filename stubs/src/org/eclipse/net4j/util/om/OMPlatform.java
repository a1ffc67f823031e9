/* Stand-in for Net4j's OMPlatform (not served by any registry). */
package org.eclipse.net4j.util.om;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.net4j.util.om.log.OMLogHandler;
import org.eclipse.net4j.util.om.log.OMLogger;

/** The platform of the Net4j bundles: it dispatches every logged message to its log handlers. */
public final class OMPlatform {

	/** The one platform. */
	public static final OMPlatform INSTANCE = new OMPlatform();

	private final List<OMLogHandler> logHandlers = new CopyOnWriteArrayList<>();

	private OMPlatform() {
	}

	/** Adds a handler that receives the messages logged from now on. */
	public void addLogHandler(OMLogHandler logHandler) {
		logHandlers.add(logHandler);
	}

	/** Removes a handler added before. */
	public void removeLogHandler(OMLogHandler logHandler) {
		logHandlers.remove(logHandler);
	}

	void log(OMLogger logger, OMLogger.Level level, String msg, Throwable t) {
		for (OMLogHandler handler : logHandlers) {
			handler.logged(logger, level, msg, t);
		}
	}
}
