/* Stand-in for Sirius' IFileGetter (Sirius is not served by any registry). */
package org.eclipse.sirius.common.tools.api.resource;

import java.io.File;
import java.util.Optional;

import org.eclipse.core.runtime.IPath;

/** Resolves image paths to local files. */
public interface IFileGetter {

	/** Tells whether the path exists, or an empty result when this getter does not handle it. */
	Optional<Boolean> exists(IPath path, Object session);

	/** Returns the local file of the path, or null when this getter does not handle it. */
	File getFile(IPath path, Object context);
}
