/* Stand-in for CDO's CDOPackageNotFoundException (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.util;

/** Thrown when the package of a stored object is not registered on the client. */
public class CDOPackageNotFoundException extends CDOException {

	private static final long serialVersionUID = 1L;

	/** Creates the exception for the package's namespace URI. */
	public CDOPackageNotFoundException(String packageURI) {
		super("Package not found: " + packageURI); //$NON-NLS-1$
	}
}
