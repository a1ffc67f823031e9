/* Stand-in for Sirius' ResourceStrategyRegistry (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.resource.strategy;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.common.tools.api.resource.ImageFileFormat;

/** Decides which files are semantic models. */
public final class ResourceStrategyRegistry {

	private static final ResourceStrategyRegistry INSTANCE = new ResourceStrategyRegistry();

	private ResourceStrategyRegistry() {
	}

	/** Returns the registry. */
	public static ResourceStrategyRegistry getInstance() {
		return INSTANCE;
	}

	/** Tells whether the file may be a semantic model: not a Sirius file, not an image, and with an extension. */
	public boolean isPotentialSemanticResource(URI uri) {
		String extension = uri.fileExtension();
		FileQuery query = new FileQuery(extension);
		return extension != null && !query.isSessionResourceFile() && !query.isSrmFile() && !query.isVSMFile()
				&& ImageFileFormat.VALUES.stream().noneMatch(format -> format.getName().equalsIgnoreCase(extension));
	}

	/** Tells whether the file loads as a model with the packages known to the session. */
	public boolean isLoadableModel(URI uri, Session session) {
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.setPackageRegistry(session.getTransactionalEditingDomain().getResourceSet().getPackageRegistry());
		try {
			Resource resource = resourceSet.getResource(uri, true);
			return resource != null && !resource.getContents().isEmpty();
		} catch (RuntimeException e) {
			return false;
		} finally {
			resourceSet.getResources().forEach(Resource::unload);
		}
	}
}
