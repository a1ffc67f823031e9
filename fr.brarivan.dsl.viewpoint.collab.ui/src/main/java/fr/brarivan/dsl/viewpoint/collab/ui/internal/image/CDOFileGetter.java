/*
 * Resolves Sirius image paths that start with "cdo" to local files. It finds a CDO transaction,
 * takes the RemoteImageRegistry of that transaction and looks up the CDOBlob stored under the
 * URI-encoded path. The transaction comes from the caller's context, which can be a transaction or
 * a collaborative session. When the context is null, it comes from the workbench instead: first
 * the active dialect editor, then the current selection, then the first collaborative session that
 * has a repository manager. SVG images are copied next to the blob's binary file under the SVG
 * extension. Paths without the "cdo" prefix get null from getFile and an empty answer from exists.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.image;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManager;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.image.RemoteImageRegistryService;
import fr.brarivan.dsl.viewpoint.collab.api.remotesession.CollaborativeSession;
import fr.brarivan.dsl.viewpoint.collab.model.remoteImage.RemoteImageRegistry;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.common.lob.CDOBlob;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.cdo.view.CDOView;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.business.api.session.SessionManager;
import org.eclipse.sirius.common.tools.api.resource.IFileGetter;
import org.eclipse.sirius.diagram.ui.tools.api.figure.WorkspaceImageFigure;
import org.eclipse.sirius.ui.business.api.dialect.DialectEditor;
import org.eclipse.sirius.viewpoint.DRepresentation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Implementation of the IFileGetter interface to handle CDO image URIs.
 */
public class CDOFileGetter implements IFileGetter {

    @Override
    public Optional<Boolean> exists(IPath path, Object session) {
        if (path != null && path.toString().startsWith("cdo")) {
            String imagePath = path.toString();
            CDOTransaction cdoTransaction = getCDOTransaction(session);
            if (cdoTransaction != null) {
                RemoteImageRegistry remoteImageRegistry = RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(cdoTransaction);
                // Existence is read from the registry keys of the resolved transaction, which are in
                // encoded form as in getFile; without a transaction the answer stays empty.
                return Optional.of(remoteImageRegistry.getEntries().keySet().contains(URI.encodeFragment(imagePath, true)));
            }
        }
        return Optional.empty();
    }

    @Override
    public File getFile(IPath path, Object context) {
        File file = null;
        if (path != null && path.toString().startsWith("cdo")) {
            String imagePath = path.toString();
            String encodedImagePath = URI.encodeFragment(imagePath, true);
            CDOTransaction cdoTransaction = getCDOTransaction(context);
            if (cdoTransaction != null) {
                RemoteImageRegistry remoteImageRegistry = RemoteImageRegistryService.INSTANCE.getRemoteImageRegistry(cdoTransaction);
                // A null blob means the image is not registered in this transaction, which leads
                // to the placeholder below.
                CDOBlob cdoBlob = remoteImageRegistry.getEntries().get(encodedImagePath);
                if (cdoBlob != null) {
                    file = getFile(cdoBlob, path.getFileExtension());
                }
            }
            if (file == null) {
                // Return a (bad) file anyway.
                file = new File("NOT_FOUND_FILE");
            }
        }
        return file;
    }

    /**
     * Starts from the blob store's binary file for the blob ID. If that file is not on disk, the
     * contents are wrapped in a new CDOBlob, which is the one later read for the SVG copy. If
     * reading fails, the error is logged and the original blob is kept.
     */
    private File getFile(CDOBlob cdoBlob, String fileExtension) {
        File file = cdoBlob.getStore().getBinaryFile(cdoBlob.getID());
        CDOBlob blob = cdoBlob;
        if (!file.exists()) {
            try {
                blob = new CDOBlob(cdoBlob.getContents());
            } catch (IOException e1) {
                CDOSiriusUIActivator.getDefault().getLog().log(
                        new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, e1.getLocalizedMessage(), e1));
            }
        }

        // Only SVG extensions take the copy path; for other formats the store's binary file is
        // returned as it is.
        if (WorkspaceImageFigure.isSvgImage(fileExtension)) {
            // Copy the binary content next to the binary file, under the SVG
            // file extension.
            int index = file.getName().lastIndexOf('.');
            String name = file.getName().substring(0, index); // trim extension
            File svgFile = new File(file.getParent(), name + "." + fileExtension);
            // An SVG file already on disk is reused, so the blob contents are copied at most once
            // per file name.
            if (!svgFile.exists()) {
                try {
                    Files.copy(blob.getContents(), svgFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e1) {
                    CDOSiriusUIActivator.getDefault().getLog().log(
                            new Status(IStatus.ERROR, CDOSiriusUIActivator.ID, e1.getLocalizedMessage(), e1));
                }
            }
            // The SVG file is returned even when the copy failed and was only logged.
            file = svgFile;
        }
        return file;
    }

    /**
     * A non-null context that is neither a transaction nor a collaborative session gives null.
     * Only a null context falls back to the workbench lookup.
     */
    private CDOTransaction getCDOTransaction(Object context) {
        CDOTransaction cdoTransaction = null;
        if (context != null) {
            if (context instanceof CDOTransaction) {
                cdoTransaction = (CDOTransaction) context;
            } else if (context instanceof CollaborativeSession) {
                CDORepositoryManager manager = ((CollaborativeSession) context).getRepositoryManager();
                cdoTransaction = manager.getOrCreateTransaction((Session) context);
            }
        } else {
            cdoTransaction = getCDOTransactionFromActiveEditorOrSelection();
        }
        return cdoTransaction;
    }

    /**
     * 
     * @deprecated This method uses a sync exec to access the IWorkbenchWindow.
     */
    @Deprecated
    private CDOTransaction getCDOTransactionFromActiveEditorOrSelection() {
        CDOView cdoView = null;

        // Calling PlatformUI workbench is not allowed outside of the UIThread
        // So we are running the workbench window activation on UI sync exec.
        ActiveWorkbenchWindowGetter activeWorkbenchWindowGetter = new ActiveWorkbenchWindowGetter();
        // syncExec blocks until the getter has run on the UI thread, so its result is ready on the
        // next line whichever thread calls this.
        Display.getDefault().syncExec(activeWorkbenchWindowGetter);
        IWorkbenchWindow activeWorkbenchWindow = activeWorkbenchWindowGetter.getResult();
        // With no active workbench window every lookup is skipped and the result is null.
        if (activeWorkbenchWindow != null) {
            IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
            if (activePage != null) {
                IEditorPart activeEditor = activePage.getActiveEditor();
                // we first try to get the image context from current editor.
                if (activeEditor instanceof DialectEditor) {
                    DialectEditor dialectEditor = (DialectEditor) activeEditor;
                    DRepresentation dRepresentation = dialectEditor.getRepresentation();
                    // Maps the editor's representation to its CDO object so that the CDO view
                    // holding the representation can be reached.
                    CDOObject cdoObject = CDOUtil.getCDOObject(dRepresentation);
                    if (cdoObject != null) {
                        cdoView = cdoObject.cdoView();
                    }
                }
            }
            // If not found, we try from the current selection.
            if (cdoView == null) {
                cdoView = getCDOViewFromCurrentSelection(activeWorkbenchWindow);
            }
            // If not found, we try from a session with a CDO session manager.
            if (cdoView == null) {
                // The filter is a lazy view over the open sessions. A session matches only when it
                // is collaborative and its repository manager is non-null, and a
                // RepositoryConnectionException counts as no match.
                Iterable<Session> collaborativeSessions = Iterables.filter(SessionManager.INSTANCE.getSessions(),
                        new Predicate<Session>() {
                            @Override
                            public boolean apply(Session input) {
                                try {
                                    if (input instanceof CollaborativeSession
                                            && ((CollaborativeSession) input).getRepositoryManager() != null) {
                                        return true;
                                    }
                                } catch (RepositoryConnectionException e) {
                                    return false;
                                }
                                return false;
                            }
                        });
                if (collaborativeSessions.iterator().hasNext()) {
                    // A second iterator runs the filter again from the start, so the predicate is
                    // evaluated again and the first matching session is taken.
                    Session session = collaborativeSessions.iterator().next();
                    try {
                        cdoView = ((CollaborativeSession) session).getRepositoryManager().getOrCreateTransaction(session);
                    } catch (RepositoryConnectionException e) {
                        // Ignored the transaction will be null.
                    }
                }
            }
        }

        // Only a writable transaction is returned; a view from the editor or the selection that is
        // not a CDOTransaction gives null.
        return cdoView instanceof CDOTransaction ? (CDOTransaction) cdoView : null;
    }

    /**
     * Only the first element of a structured selection is used, taken either as an EObject
     * directly or through its EObject adapter.
     */
    private CDOView getCDOViewFromCurrentSelection(IWorkbenchWindow activeWorkbenchWindow) {
        CDOView cdoView = null;
        ISelection selection = activeWorkbenchWindow.getSelectionService().getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object firstElement = structuredSelection.getFirstElement();
            if (firstElement instanceof EObject) {
                EObject firstEObject = (EObject) firstElement;
                CDOObject cdoObject = CDOUtil.getCDOObject(firstEObject);
                if (cdoObject != null) {
                    cdoView = cdoObject.cdoView();
                }
            } else if (firstElement instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable) firstElement;
                EObject firstEObject = adaptable.getAdapter(EObject.class);
                CDOObject cdoObject = CDOUtil.getCDOObject(firstEObject);
                if (cdoObject != null) {
                    cdoView = cdoObject.cdoView();
                }
            }
        }
        return cdoView;
    }

}
