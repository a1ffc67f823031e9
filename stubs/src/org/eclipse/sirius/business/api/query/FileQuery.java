/* Stand-in for Sirius' FileQuery (Sirius is not served by any registry). */
package org.eclipse.sirius.business.api.query;

import org.eclipse.core.resources.IFile;

/** Tells the kind of a file from its extension. */
public class FileQuery {

	private final String extension;

	/** A query on a file's extension. */
	public FileQuery(String fileExtension) {
		this.extension = fileExtension;
	}

	/** A query on a workspace file. */
	public FileQuery(IFile file) {
		this(file.getFileExtension());
	}

	/** Tells whether the file is a representations file (.aird). */
	public boolean isSessionResourceFile() {
		return "aird".equals(extension); //$NON-NLS-1$
	}

	/** Tells whether the file is a Sirius remote resource (.srm). */
	public boolean isSrmFile() {
		return "srm".equals(extension); //$NON-NLS-1$
	}

	/** Tells whether the file is a viewpoint specification (.odesign). */
	public boolean isVSMFile() {
		return "odesign".equals(extension); //$NON-NLS-1$
	}
}
