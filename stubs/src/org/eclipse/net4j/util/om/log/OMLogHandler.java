/* Stand-in for Net4j's OMLogHandler (not served by any registry). */
package org.eclipse.net4j.util.om.log;

/** Receives every message logged through an OMLogger of the platform. */
public interface OMLogHandler {

	/** Called for each logged message. */
	void logged(OMLogger logger, OMLogger.Level level, String msg, Throwable t);
}
