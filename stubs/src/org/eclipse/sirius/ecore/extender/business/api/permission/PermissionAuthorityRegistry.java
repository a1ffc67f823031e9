/* Stand-in for Sirius' PermissionAuthorityRegistry (Sirius is not served by any registry). */
package org.eclipse.sirius.ecore.extender.business.api.permission;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Gives the permission authority of a resource set: one for each resource set, which answers from the
 * CDO lock states of the repository objects it holds (objects outside a repository are never locked).
 */
public final class PermissionAuthorityRegistry {

	private static final PermissionAuthorityRegistry INSTANCE = new PermissionAuthorityRegistry();

	private final Map<ResourceSet, IPermissionAuthority> authorities = new WeakHashMap<>();

	private final IPermissionAuthority noResourceSetAuthority = new CDOLockStateAuthority();

	private PermissionAuthorityRegistry() {
	}

	/** Returns the registry. */
	public static PermissionAuthorityRegistry getDefault() {
		return INSTANCE;
	}

	/** Returns the authority of the resource set. */
	public synchronized IPermissionAuthority getPermissionAuthority(ResourceSet resourceSet) {
		return resourceSet == null ? noResourceSetAuthority
				: authorities.computeIfAbsent(resourceSet, set -> new CDOLockStateAuthority());
	}

	/** Returns the authority of the element's resource set. */
	public IPermissionAuthority getPermissionAuthority(EObject element) {
		return getPermissionAuthority(element == null || element.eResource() == null ? null
				: element.eResource().getResourceSet());
	}
}
