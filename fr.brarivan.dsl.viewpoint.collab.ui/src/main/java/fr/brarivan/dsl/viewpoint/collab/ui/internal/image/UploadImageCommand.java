package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.sirius.diagram.ui.internal.refresh.listeners.WorkspaceFileResourceChangeListener;

/**
 * Stores a workspace image among the repository's shared images, in the transaction, which sends it with its
 * next commit. Embedded in a shared project, the image is stored in that project at its path in its workspace
 * project ("cdo:/Shared/icons/a.png" for "/Local/icons/a.png"); linked, it is stored at its workspace path
 * ("cdo:/Local/icons/a.png"), as the export wizard and the manage dialog's import from the workspace store
 * workspace images, so that the shared image stays tied to that workspace file.
 */
@SuppressWarnings("restriction")
public class UploadImageCommand extends RecordingCommand {

	private final CDOTransaction transaction;

	private final IFile imageFile;

	/**
	 * Null selects the linked form of the key.
	 */
	private final String remoteProjectName;

	/**
	 * Creates the command.
	 * 
	 * @param domain
	 *            the editing domain whose command stack runs the command
	 * @param transaction
	 *            the transaction that stores the image
	 * @param imageFile
	 *            the workspace image
	 * @param remoteProjectName
	 *            the name of the shared project in which the image is embedded, or null to link it
	 */
	public UploadImageCommand(TransactionalEditingDomain domain, CDOTransaction transaction, IFile imageFile,
			String remoteProjectName) {
		super(domain, Messages.UploadImageCommand_label);
		this.transaction = transaction;
		this.imageFile = imageFile;
		this.remoteProjectName = remoteProjectName;
	}

	@Override
	protected void doExecute() {
		// Linked images drop the leading slash of the full path, so "/Local/icons/a.png" gives
		// "Local/icons/a.png". Embedded ones swap the workspace project for the shared one, giving
		// "Shared/icons/a.png". Neither form starts with a separator.
		IPath path = remoteProjectName == null ? imageFile.getFullPath().makeRelative()
				: new Path(remoteProjectName).append(imageFile.getProjectRelativePath());
		// Encoded as the other uploads encode their keys, the form CDOFileGetter looks up.
		String key = URI.encodeFragment(RemoteItemUtils.CDO_PREFIX_PROTOCOL + path, true);
		// The stream is closed even when the upload throws.
		try (InputStream contents = imageFile.getContents()) {
			RemoteImageRegistryService.INSTANCE.uploadImage(key, contents, transaction);
		} catch (CoreException | IOException e) {
			// A failed read or upload is only logged. The command still completes and the key
			// below is still cleared.
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, e.getLocalizedMessage(), e);
		}
		// Figures that showed an earlier image under the same path read the new one.
		WorkspaceFileResourceChangeListener.getInstance().removeFileStatusAndURIFromMaps(key);
	}
}
