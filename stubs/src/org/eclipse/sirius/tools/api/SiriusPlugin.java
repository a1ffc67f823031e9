/* Stand-in for Sirius' SiriusPlugin (Sirius is not served by any registry). */
package org.eclipse.sirius.tools.api;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/** The Sirius core plug-in: its log. */
public final class SiriusPlugin {

	private static final SiriusPlugin INSTANCE = new SiriusPlugin();

	private SiriusPlugin() {
	}

	/** Returns the plug-in. */
	public static SiriusPlugin getDefault() {
		return INSTANCE;
	}

	/** Returns the log of the bundle that holds the stand-ins. */
	public ILog getLog() {
		return Platform.getLog(FrameworkUtil.getBundle(SiriusPlugin.class));
	}

	/** Logs an error. */
	public void error(String message, Throwable cause) {
		getLog().log(new Status(IStatus.ERROR, "org.eclipse.sirius", message, cause)); //$NON-NLS-1$
	}

	/** Logs a warning. */
	public void warning(String message, Throwable cause) {
		getLog().log(new Status(IStatus.WARNING, "org.eclipse.sirius", message, cause)); //$NON-NLS-1$
	}
}
