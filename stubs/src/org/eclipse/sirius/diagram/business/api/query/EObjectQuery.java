/* Stand-in for Sirius' diagram EObjectQuery (Sirius is not served by any registry). */
package org.eclipse.sirius.diagram.business.api.query;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.ECrossReferenceAdapter;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.viewpoint.DRepresentation;

import org.eclipse.emf.ecore.EObject;

/** Questions about a model element of a representation. */
public class EObjectQuery extends org.eclipse.sirius.business.api.query.EObjectQuery {

	/** Creates the query on the element. */
	public EObjectQuery(EObject eObject) {
		super(eObject);
	}

	private ECrossReferenceAdapter crossReferencer;

	/** Creates the query on the element, with the cross referencer to find what refers to it. */
	public EObjectQuery(EObject eObject, ECrossReferenceAdapter crossReferencer) {
		this(eObject);
		this.crossReferencer = crossReferencer;
	}

	/** Returns the representation that holds the element, or is it. */
	public Option<DRepresentation> getRepresentation() {
		for (EObject current = eObject; current != null; current = current.eContainer()) {
			if (current instanceof DRepresentation) {
				return Option.newSome((DRepresentation) current);
			}
		}
		return Option.newNone();
	}

	/** Returns the elements that refer to this one through the reference. */
	public Collection<EObject> getInverseReferences(EReference reference) {
		return getInverseReferences(Collections.singleton(reference));
	}

	/** Returns the elements that refer to this one through one of the references. */
	public Collection<EObject> getInverseReferences(Set<EReference> references) {
		Collection<EObject> result = new LinkedHashSet<>();
		ECrossReferenceAdapter referencer = crossReferencer != null ? crossReferencer : ECrossReferenceAdapter.getCrossReferenceAdapter(eObject);
		// A repository resource is also an object, but nothing refers to a resource.
		if (referencer != null && !(eObject instanceof org.eclipse.emf.ecore.resource.Resource)) {
			for (EStructuralFeature.Setting setting : referencer.getInverseReferences(eObject)) {
				if (references.contains(setting.getEStructuralFeature())) {
					result.add(setting.getEObject());
				}
			}
		}
		return result;
	}
}
