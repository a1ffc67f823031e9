/*
 * Decides whether a collaborative UI property holds for a list of selected objects. The
 * four-argument test checks the property name and reads two optional flags, then runs the
 * per-element test on each non-null element. That per-element test resolves an EObject, requires
 * an open CDO view and a Sirius session, and then passes either the representation itself or a
 * semantic target to the abstract canEnable.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.tester;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.diagram.business.api.query.EObjectQuery;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.sirius.viewpoint.DRepresentationDescriptor;
import org.eclipse.sirius.viewpoint.DSemanticDecorator;

public abstract class AbstractCollabPropertyTester extends PropertyTester {

	/**
	 * Name of the property this tester answers; when the empty constructor leaves it null, the
	 * name check never matches and the four-argument test returns false.
	 */
	protected String property;

	/**
	 * Constructor to provide the tested properties.
	 * 
	 */
	public AbstractCollabPropertyTester(final String property) {
		this.property = property;
	}

	/**
	 * Empty constructor.
	 * 
	 */
	public AbstractCollabPropertyTester() {
	}

	/**
	 * True only if the receiver is a List with at least one non-null element and every non-null
	 * element passes. For example [a, null, b] with a and b passing gives true, while an empty
	 * list or [null] gives false.
	 */
	public boolean test(final Object receiver, final String prop, final Object[] args, final Object expectedValue) {
		boolean testRecursively = false;
		// args[0] is the recursion flag and args[1] the representation flag; a missing or
		// non-Boolean argument leaves the flag false.
		if (args.length > 0 && args[0] instanceof Boolean) {
			testRecursively = ((Boolean) args[0]).booleanValue();
		}
		boolean expectRepresentation = false;
		if (args.length > 1 && args[1] instanceof Boolean) {
			expectRepresentation = ((Boolean) args[1]).booleanValue();
		}
		boolean result = false;
		if (prop.equals(this.property) && receiver instanceof List<?>) {
			for (final Object element : (List<?>) receiver) {
				if (element != null && !this.test(element, testRecursively, expectRepresentation)) {
					return false;
				}
				result = result || element != null;
			}
		}
		return result;
	}

	/**
	 * Gives false when no EObject is found, when the CDO view check or the session check fails, or
	 * when an IllegalStateException is thrown.
	 */
	public boolean test(final Object receiver, final boolean testRecursively, final boolean expectRepresentation) {
		boolean result = false;
		try {
			boolean hasBeenAdapted = false;
			EObject eObject = null;
			if (receiver instanceof IAdaptable) {
				eObject = ((IAdaptable) receiver).getAdapter(EObject.class);
				hasBeenAdapted = true;
			}
			// A receiver that is also an EObject is used directly and overrides the adapter
			// result, but hasBeenAdapted stays true when it is IAdaptable too.
			if (receiver instanceof EObject) {
				eObject = (EObject) receiver;
			}
			if (eObject != null && this.isCDOObjectOfActiveCDOView(eObject) && this.hasSession(eObject)) {
				final boolean isRepresentation = eObject instanceof DRepresentation
						|| eObject instanceof DRepresentationDescriptor;
				if (expectRepresentation && isRepresentation) {
					result = this.canEnable(eObject, testRecursively);
				}
				// A representation received as a plain EObject, without adaptation, gives false
				// here; an adapted one is tested through its semantic target.
				if (!expectRepresentation && isRepresentation && hasBeenAdapted) {
					final EObject target = this.getSemanticTarget(eObject);
					result = this.canEnable(target, testRecursively);
				}
				if (!expectRepresentation && !isRepresentation) {
					if (eObject instanceof DSemanticDecorator) {
						eObject = ((DSemanticDecorator) eObject).getTarget();
					}
					result = this.canEnable(eObject, testRecursively);
				}
			}
		} catch (final IllegalStateException e) {
			// An object in an invalid state leaves the property disabled.
		}
		return result;
	}

	private EObject getSemanticTarget(final EObject eObject) {
		EObject target = null;
		if (eObject instanceof DSemanticDecorator) {
			target = ((DSemanticDecorator) eObject).getTarget();
		} else if (eObject instanceof DRepresentationDescriptor) {
			target = ((DRepresentationDescriptor) eObject).getTarget();
		}
		return target;
	}

	private boolean hasSession(final EObject eObject) {
		final EObjectQuery eObjectQuery = new EObjectQuery(eObject);
		final Session session = eObjectQuery.getSession();
		boolean hasSession = session != null;
		return hasSession;
	}

	/**
	 * Check that validity of {@link CDOObject} and its {@link CDOView}.
	 * 
	 */
	private boolean isCDOObjectOfActiveCDOView(final EObject eObject) {
		// Null objects and objects not resolved to a CDOObject pass; a CDO object with a missing
		// or closed view fails.
		boolean isCDOObjectOfActiveCDOView = true;
		if (eObject != null) {
			final CDOObject cdoObject = CDOUtil.getCDOObject(eObject);
			if (cdoObject != null) {
				final CDOView cdoView = cdoObject.cdoView();
				isCDOObjectOfActiveCDOView = cdoView != null && !cdoView.isClosed();
				// A decorator or descriptor whose view is gone still passes when its target,
				// checked recursively by the same rule, is in an active view.
				if (!isCDOObjectOfActiveCDOView && (eObject instanceof DSemanticDecorator || eObject instanceof DRepresentationDescriptor)) {
					final EObject target = this.getSemanticTarget(eObject);
					isCDOObjectOfActiveCDOView = target != null && this.isCDOObjectOfActiveCDOView(target);
				}
			}
		}
		return isCDOObjectOfActiveCDOView;
	}

	/**
	 * This methods returns true if {@link EObject} property can enable.
	 * 
	 */
	public abstract boolean canEnable(EObject eObject, boolean testRecursively);

}
