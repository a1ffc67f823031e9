/* Stand-in for Net4j's OMLogger (not served by any registry): a logger of one bundle. */
package org.eclipse.net4j.util.om.log;

/** Logs messages of one bundle to the registered log handlers. */
public interface OMLogger {

	/** Severity of a logged message. */
	enum Level {
		ERROR, WARN, INFO, DEBUG
	}

	/** Logs a message with its severity and optional throwable. */
	void log(Level level, String msg, Throwable t);
}
