package fr.brarivan.dsl.viewpoint.collab.api.util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;

/**
 * Helpers about Sirius elements held in a repository.
 */
public final class CDOSiriusUtil {

	/**
	 * Not meant to be instantiated; every member is static.
	 */
	private CDOSiriusUtil() {
	}

	/**
	 * Tells whether the object is a model element held in a repository resource.
	 * 
	 * @param object
	 *            any object
	 * @return true for an EObject of a repository resource
	 */
	public static boolean isRemoteObject(Object object) {
		return object instanceof EObject && CDOUtil.isCDOObject((EObject) object);
	}

	/**
	 * Tells whether the analysis is held in a repository resource.
	 * 
	 * @param analysis
	 *            an analysis
	 * @return true when its resource is a CDO resource
	 */
	public static boolean isInCDOResource(DAnalysis analysis) {
		return analysis != null && analysis.eResource() instanceof CDOResource;
	}

	/**
	 * Returns the semantic element of a selected object (itself, its EObject adapter, or the target of
	 * a representation element) as a CDO object, when it is held in a repository.
	 * 
	 * @param object
	 *            a selected object
	 * @return the CDO object, or null
	 */
	public static CDOObject getSemanticCDOObject(Object object) {
		// An EObject is kept as is even if it is also IAdaptable; only other adaptables are asked
		// for their EObject, and a missing adapter gives null.
		Object element = object instanceof IAdaptable && !(object instanceof EObject)
				? ((IAdaptable) object).getAdapter(EObject.class) : object;
		// A representation element stands for its semantic target, so the target is returned
		// rather than the decorator itself.
		if (element instanceof DSemanticDecorator) {
			element = ((DSemanticDecorator) element).getTarget();
		}
		// The instanceof in isRemoteObject also turns a null element or null target into a null
		// result.
		return isRemoteObject(element) ? CDOUtil.getCDOObject((EObject) element) : null;
	}
}
