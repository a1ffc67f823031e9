/*
 * Decides menu visibility for CDO resources: the test answers true only when the receiver is a
 * List holding at least one CDOResource, and it ignores the property name, arguments and expected
 * value.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.tester;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.cdo.eresource.CDOResourceFolder;

public class CDOResourcePropertyTester extends PropertyTester {
	public static final String IS_RENAME_VISIBLE = "isRenameVisible";
	public static final String IS_DELETE_VISIBLE = "isDeleteVisible";
	
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean hasCDOResource = false;
		if (receiver instanceof List) {
			List<?> selection = (List<?>) receiver;
			// Stops at the first CDOResource; a list of only folders, an empty list or a non-List
			// receiver leaves the result false.
			for (Object object : selection) {
				if (object instanceof CDOResource) {
					hasCDOResource = true;
					break;
				} else if (object instanceof CDOResourceFolder) {
					// doesn't show delete/rename capabilities on CDOResourceFolder
				}
			}
		}
		return hasCDOResource;
	}

}
