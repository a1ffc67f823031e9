/* Stand-in for Net4j's EclipseLoggingBridge (not served by any registry). */
package org.eclipse.net4j.util.om.log;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** A log handler that writes the logged messages to the Eclipse error log. */
public class EclipseLoggingBridge implements OMLogHandler {

	@Override
	public void logged(OMLogger logger, OMLogger.Level level, String msg, Throwable t) {
		int severity = level == OMLogger.Level.ERROR ? IStatus.ERROR
				: level == OMLogger.Level.WARN ? IStatus.WARNING : IStatus.INFO;
		ILog.of(EclipseLoggingBridge.class).log(new Status(severity, "org.eclipse.net4j.util", msg, t)); //$NON-NLS-1$
	}
}
