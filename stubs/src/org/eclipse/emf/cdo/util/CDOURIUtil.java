/* Stand-in for CDO's CDOURIUtil (CDO is not served by any registry). */
package org.eclipse.emf.cdo.util;

import org.eclipse.emf.cdo.session.CDOSession;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;

/** Builds and reads the URIs of repository resources: "cdo://repository/path". */
public final class CDOURIUtil {

	private CDOURIUtil() {
	}

	/** Returns the URI of the resource at the path in the repository of the view. */
	public static URI createResourceURI(CDOView view, String path) {
		return createResourceURI(view.getSession(), path);
	}

	/** Returns the URI of the resource at the path in the repository of the session. */
	public static URI createResourceURI(CDOSession session, String path) {
		String relative = path == null ? "" : path.replaceAll("^/+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return URI.createURI("cdo://" + session.getRepositoryName() + "/" + relative); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Returns the resource path of the URI, "cdo://repository/path" or a connection URI, starting with "/". */
	public static String extractResourcePath(URI uri) {
		String path = uri.hasAuthority() && !"cdo".equals(uri.scheme()) ? "/" + new CDOURIData(uri).getResourcePath() : uri.path(); //$NON-NLS-1$ //$NON-NLS-2$
		return path == null || path.isEmpty() ? "/" : path; //$NON-NLS-1$
	}
}
