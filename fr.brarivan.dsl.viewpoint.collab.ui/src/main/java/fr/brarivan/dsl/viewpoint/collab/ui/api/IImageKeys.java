package fr.brarivan.dsl.viewpoint.collab.ui.api;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * List of image keys used in the collaborative Sirius project.
 * <p>
 * We provide helper attributes for images that we consider used enough to be worth exposing.
 * </p>
 * 
 */
public interface IImageKeys {

	/**
	 * Indicates that this element is locked by me.
	 */
	String IMG_LOCK_BY_ME = "full/obj16/lock-by-me.gif";

	/**
	 * Indicates that this element is unlocked by me.
	 */
	String IMG_UNLOCK_BY_ME = "full/obj16/unlock-by-me.gif";

	/**
	 * Indicates that this element is locked by another user.
	 */
	String IMG_LOCK_BY_OTHER = "full/obj16/lock-by-others.gif";

	/**
	 * This one indicates that the session is not in write mode.
	 */
	String IMG_PERMISSION_NO_WRITE = "full/obj16/permission-no-write.gif";

	/**
	 * This one indicates that the commit action is available.
	 */
	String IMG_COMMIT_CHANGES = "full/obj16/commit.gif";

	/**
	 * This one indicates that the commit infos action is available.
	 */
	String IMG_COMMIT_INFOS = "full/obj16/commit-infos.gif";

	/**
	 * This one indicates that the savelocally changes action is available.
	 */
	String IMG_SAVE_LOCALLY_CHANGES = "full/obj16/savelocally.gif";

	/**
	 * This one indicates a normal image file. (jpg, bmp ,...)
	 */
	String IMG_IMAGE_OBJ = "full/obj16/image_obj.gif";

	/**
	 * This one indicates a shared folder.
	 */
	String IMG_SHARED_FOLDER = "full/obj16/shared_folder.gif";

	/**
	 * This one indicates a normal image file is shared.(jpg, bmp ,...)
	 */
	String IMG_SHARED_IMAGE_FILE = "full/obj16/shared_image_file.gif";

	/**
	 * This one indicates a specified project is shared.
	 */
	String IMG_SHARED_PROJECT = "full/obj16/shared_project.gif";

	/**
	 * This overlay indicates whether an element was locked by me, and can be unlocked by me.
	 */
	String OVR_LOCK_BY_ME = "full/ovr/lock-by-me.gif";

	/**
	 * This overlay indicates whether an element is locked by someone else, and can't be unlocked by
	 * me.
	 */
	String OVR_LOCK_BY_OTHER = "full/ovr/lock-by-others.gif";

	/**
	 * This overlay indicates whether the session is not in write mode.
	 */
	String OVR_PERMISSION_NO_WRITE = "full/ovr/permission-no-write.gif";

	/**
	 * This overlay indicates that a given element was deleted locally before being commited to the
	 * server.
	 */
	String OVR_DELETED_DECORATOR = "full/ovr/staged_removed.png";

	/**
	 * This overlay indicates that a given element was added locally before being commited to the
	 * server.
	 */
	String OVR_ADDED_DECORATOR = "full/ovr/staged_added.png";

	/**
	 * This overlay indicates that a given element was modified locally before being commited to the
	 * server.
	 */
	String OVR_MODIFIED_DECORATOR = "full/ovr/dirty.png";

	/**
	 * This overlay indicates that a given folder or image file is shared or a given project is
	 * shared.
	 */
	String OVR_SHARED = "full/ovr/shared.gif";

	/**
	 * Small decoration to indicate that an element is currently locked by me. Useful on table cells.
	 */
	String CELL_LOCK_BY_ME = "full/obj9/lock-by-me.gif";

	/**
	 * Small decoration to indicate that an element is currently locked by someone else. Useful on
	 * table cells.
	 */
	String CELL_LOCK_BY_OTHER = "full/obj9/lock-by-others.gif";

	/**
	 * Small decoration to indicate that there is no write permission. Useful on table cells.
	 */
	String CELL_PERMISSION_NO_WRITE = "full/obj9/permission-no-write.gif";

	/**
	 * Image to indicate CDO server connection is in an unknown state.
	 */
	String IMG_SERVER_CONNECTION_UNTESTED = "wizard/cdo_server_connection_untested.png";

	/**
	 * Image to indicate CDO server connection is given is not reachable.
	 */
	String IMG_SERVER_CONNECTION_INVALID = "wizard/cdo_server_connection_invalid.png";

	/**
	 * Image to indicate CDO server connection is valid.
	 */
	String IMG_SERVER_CONNECTION_VALID = "wizard/cdo_server_connection_valid.png";

	/**
	 * Image to represent a Modeling Project in the local Eclipse Workspace.
	 */
	String IMG_PROJECT_LOCAL = "wizard/ModelingProject.gif";

	/**
	 * All descriptor fields are initialized together on the first read of any of them, and each
	 * calls getDefault(). That read must come after the activator has started. Otherwise the null
	 * activator makes interface initialization throw, and every later read throws
	 * NoClassDefFoundError. The String keys above are compile-time constants, so reading only them
	 * does not trigger this.
	 */
	ImageDescriptor LOCK_BY_ME_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_LOCK_BY_ME);

	ImageDescriptor UNLOCK_BY_ME_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_UNLOCK_BY_ME);

	ImageDescriptor LOCK_BY_OTHER_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_LOCK_BY_OTHER);

	ImageDescriptor PERMISSION_NO_WRITE_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(IMG_PERMISSION_NO_WRITE);

	/**
	 * The registry is keyed by the path string, so a later getImage(IMG_COMMIT_CHANGES) on the
	 * activator reuses the descriptor registered here.
	 */
	ImageDescriptor COMMIT_CHANGES_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_COMMIT_CHANGES);

	ImageDescriptor SAVE_LOCALLY_CHANGES_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(IMG_SAVE_LOCALLY_CHANGES);

	ImageDescriptor IMAGE_OBJ_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_IMAGE_OBJ);

	ImageDescriptor SHARED_FOLDER_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_SHARED_FOLDER);

	ImageDescriptor SHARED_IMAGE_FILE_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(IMG_SHARED_IMAGE_FILE);

	ImageDescriptor SHARED_PROJECT_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_SHARED_PROJECT);

	/**
	 * Overlay keys under full/ovr/ resolve to icons/full/ovr/, the same way as the object icons.
	 */
	ImageDescriptor OVR_ADDED_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			OVR_ADDED_DECORATOR);

	ImageDescriptor OVR_DELETED_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			OVR_DELETED_DECORATOR);

	ImageDescriptor OVR_MODIFIED_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			OVR_MODIFIED_DECORATOR);

	ImageDescriptor LOCK_BY_ME_OVR_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(OVR_LOCK_BY_ME);

	ImageDescriptor LOCK_BY_OTHER_OVR_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(OVR_LOCK_BY_OTHER);

	ImageDescriptor PERMISSION_NO_WRITE_OVR_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(OVR_PERMISSION_NO_WRITE);

	ImageDescriptor SHARED_OVR_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			OVR_SHARED);

	/**
	 * Cell variants use separate files under full/obj9/. They are distinct registry entries from
	 * the obj16 and ovr images with the same file names.
	 */
	ImageDescriptor LOCK_BY_ME_CELL_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			CELL_LOCK_BY_ME);

	ImageDescriptor LOCK_BY_OTHER_CELL_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(CELL_LOCK_BY_OTHER);

	ImageDescriptor PERMISSION_NO_WRITE_CELL_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(CELL_PERMISSION_NO_WRITE);

	/**
	 * Wizard keys resolve to icons/wizard/. Each call here adds one more entry to the activator's
	 * image registry at interface initialization.
	 */
	ImageDescriptor SERVER_CONNECTION_UNTESTED_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(IMG_SERVER_CONNECTION_UNTESTED);

	ImageDescriptor SERVER_CONNECTION_INVALID_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(IMG_SERVER_CONNECTION_INVALID);

	ImageDescriptor SERVER_CONNECTION_VALID_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault()
			.getImageDescriptor(IMG_SERVER_CONNECTION_VALID);

	ImageDescriptor PROJECT_LOCAL_IMAGE_DESCRIPTOR = CDOSiriusUIActivator.getDefault().getImageDescriptor(
			IMG_PROJECT_LOCAL);
}
