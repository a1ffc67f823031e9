/* Stand-in for CDO's CDORevisionKey (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.revision;

/** Names an object changed by a commit. */
public interface CDORevisionKey extends CDOIDAndVersion {
}
