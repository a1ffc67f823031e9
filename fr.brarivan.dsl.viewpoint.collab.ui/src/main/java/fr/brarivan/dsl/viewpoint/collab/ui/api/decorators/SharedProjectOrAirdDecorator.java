/*
 * Puts a shared overlay on workspace and tree elements backed by a CDO repository: modeling
 * projects whose session has a repository manager, analysis items wrapping a CDOResource, writable
 * CDOResources, session files whose session holds exactly one CDOResource, and DAnalysis objects
 * inside a CDOResource. It replaces the base decorateImage entirely, so the base open-view check
 * and doDecorateImage are not used. The overlay is composed at offset (11, 9) through the
 * inherited cache. That cache is keyed by element class, initial image and, for CDOResources, the
 * resource's last URI segment. Text is never decorated.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.api.decorators;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fr.brarivan.dsl.viewpoint.collab.api.CDORepositoryManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.api.RepositoryConnectionException;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOSiriusUtil;
import fr.brarivan.dsl.viewpoint.collab.api.util.Couple;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.IImageKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.views.ResourcesFolderItemImpl;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.eresource.CDOResource;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.sirius.business.api.modelingproject.ModelingProject;
import org.eclipse.sirius.business.api.query.FileQuery;
import org.eclipse.sirius.business.api.session.Session;
import org.eclipse.sirius.ext.base.Option;
import org.eclipse.sirius.ui.tools.api.views.common.item.AnalysisResourceItem;
import org.eclipse.sirius.viewpoint.DAnalysis;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;

public class SharedProjectOrAirdDecorator extends AbstractCDODecorator {


    /**
     * {@inheritDoc}
     */
    @Override
    public Image decorateImage(Image initialImage, Object element) {
        Image addedDecoration = null;
        // Unlike the base class, an element that gets no overlay yields its initial image instead
        // of null.
        Image decoratedImage = initialImage;
        if (element instanceof IProject) {
            // If the object is a project of type modeling
            Option<ModelingProject> modelingProject = ModelingProject.asModelingProject((IProject) element);
            if (modelingProject.some()) {
                Session session = modelingProject.get().getSession();
                try {
                    // A project counts as shared only when the registry finds a repository manager
                    // for its session.
                    if (CDORepositoryManagerRegistry.getRepositoryManager(session) != null) {
                        addedDecoration = CDOSiriusUIActivator.getDefault().getImage(
                                IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR);
                    }
                } catch (final RepositoryConnectionException rce) {
                    // The project is then left undecorated.
                }
            }
        } else if (element instanceof AnalysisResourceItem) {
            // If the wrapped element is a CDOResource
            if (((AnalysisResourceItem) element).getWrappedObject() instanceof CDOResource) {
                addedDecoration = CDOSiriusUIActivator.getDefault().getImage(
                        IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR);
            }
        } else if (element instanceof CDOResource || element instanceof ResourcesFolderItemImpl) {
            // A CDOResource with no revision is treated as not writable.
            final boolean hasWritablePermission = element instanceof CDOResource
                    && ((CDOResource) element).cdoRevision() != null
                    && ((CDOResource) element).cdoRevision().isWritable();
            // Only writable CDO resources are decorated
            if (hasWritablePermission) {
                addedDecoration = CDOSiriusUIActivator.getDefault().getImage(
                        IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR);
            }
        } else if (element instanceof IFile && new FileQuery((IFile) element).isSessionResourceFile()) {
            // If the element is an aird file
            IProject eclipseProject = ((IFile) element).getProject();
            Option<ModelingProject> modelingProject = ModelingProject.asModelingProject(eclipseProject);
            Session session = null;
            if (modelingProject.some()) {
                session = modelingProject.get().getSession();
            }
            if (session != null) {
                // With zero CDOResources or more than one in the session, the file stays
                // undecorated.
                List<CDOResource> cdoResourceList = Lists.newArrayList(Iterables.filter(
                        session.getAllSessionResources(), CDOResource.class));
                // If exactly one of the session resources is a CDOResource
                if (cdoResourceList.size() == 1) {
                    addedDecoration = CDOSiriusUIActivator.getDefault().getImage(
                            IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR);
                }
            }
        } else if (element instanceof DAnalysis && CDOSiriusUtil.isInCDOResource((DAnalysis) element)) {
            addedDecoration = CDOSiriusUIActivator.getDefault().getImage(
                    IImageKeys.SHARED_OVR_IMAGE_DESCRIPTOR);
        }

        // A null initial image is returned as is, since there is nothing to compose the overlay
        // onto.
        if (addedDecoration != null && initialImage != null) {
            final Couple<List<Object>, List<ComposedImage.Point>> imageStructures = getImageStructures(element,
                    initialImage);
            final List<Object> images = imageStructures.getKey();
            images.add(addedDecoration);
            final List<ComposedImage.Point> positions = imageStructures.getValue();
            final ComposedImage.Point point = new ComposedImage.Point();
            // This offset differs from the base SE position (9, 9) and is not taken from
            // getOverlayPosition.
            point.x = 11;
            point.y = 9;
            positions.add(point);
            try {
                // No suffixes are passed, so the key is the element's class name, an underscore
                // and the initial image string, plus the resource name that getImageKey below may
                // append.
                decoratedImage = getComposedImage(getImageKey(element, initialImage,
                        Collections.<String> emptyList()), images, positions);
            } catch (SWTException e) {
                // If SWT fails to build the composed image, the plain initial image is shown
                // instead.
                decoratedImage = initialImage;
            }
        }
        return decoratedImage;
    }

    @Override
    protected String getImageKey(Object object, Image initialImage, List<String> suffixes) {
        String key = super.getImageKey(object, initialImage, suffixes);
        if (object instanceof CDOResource) {
            // The last URI segment is appended only while the resource's CDO session is open; for
            // a resource ending in model.aird, the key gets _model.aird added.
            if (!((CDOResource) object).cdoView().getSession().isClosed()) {
                key += '_' + ((CDOResource) object).getURI().lastSegment();
            }
        }
        return key;
    }

    @Override
    protected Image doDecorateImage(Object element, CDOObject cdoElement, List<String> suffixes) {
        // Never reached from this class, because decorateImage is overridden without calling it.
        return null;
    }

    @Override
    protected String doDecorateText(String initialText, Object element, CDOObject cdoElement) {
        return null;
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public String decorateText(String text, Object element) {
        // Null leaves the label text unchanged.
        return null;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // False means no property change ever forces this decorator to refresh a label.
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

}
