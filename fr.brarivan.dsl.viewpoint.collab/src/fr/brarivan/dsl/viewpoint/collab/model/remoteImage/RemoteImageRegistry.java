package fr.brarivan.dsl.viewpoint.collab.model.remoteImage;

import org.eclipse.emf.cdo.common.lob.CDOBlob;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * The images shared in a repository: their contents by image path.
 */
public class RemoteImageRegistry extends MinimalEObjectImpl.Container {

	/**
	 * Created with the object and never replaced; callers change the images through getEntries.
	 */
	private final EMap<String, CDOBlob> entries = new BasicEMap<>();

	/**
	 * Returns the images by path.
	 * 
	 * @return the entries
	 */
	public EMap<String, CDOBlob> getEntries() {
		return entries;
	}
}
