/*
 * Root of the remote item tree: a folder with an empty name, no parent and an empty string path.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

public class RemoteRootFolder extends RemoteFolder {

	public RemoteRootFolder() {
		super("", null); //$NON-NLS-1$
	}

	private RemoteRootFolder(String name, RemoteItem parent) {
		super(name, parent);
	}

	@Override
	public String getStringPath() {
		return ""; //$NON-NLS-1$
	}

}
