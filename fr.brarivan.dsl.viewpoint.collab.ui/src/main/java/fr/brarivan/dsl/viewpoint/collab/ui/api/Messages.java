package fr.brarivan.dsl.viewpoint.collab.ui.api;

import org.eclipse.sirius.ext.base.I18N;
import org.eclipse.sirius.ext.base.I18N.TranslatableMessage;

/**
 * The messages used by some classes in the package
 * {@link fr.brarivan.dsl.viewpoint.collab.ui}.
 */
public final class Messages {

    /**
     * The field name is the translation key, so renaming any field here means renaming its key in
     * the translations as well. Fields without a matching entry are not filled with their intended
     * text.
     */
    @TranslatableMessage
    public static String CreateOrAddRemoteResourceWizardPage_description;

    @TranslatableMessage
    public static String CreateOrAddRemoteResourceWizardPage_createRemoteModelLabel;

    @TranslatableMessage
    public static String CreateOrAddRemoteResourceWizardPage_createRemoteModelInfo;

    @TranslatableMessage
    public static String CreateOrAddRemoteResourceWizardPage_addExistingRemoteModelLabel;

    @TranslatableMessage
    public static String CreateOrAddRemoteResourceWizardPage_addExistingRemoteModelInfo;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_description;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_resourceLocationLabel;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_metamodelRegistryLabel;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_rootToCreateLabel;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_invalidMetamodelSelectionErrorMessage;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_invalidResourcePathErrorMessage;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_invalidRootToCreateSelectionErrorMessage;

    @TranslatableMessage
    public static String InitializeRemoteRootPage_invalidResourceExtension;

    @TranslatableMessage
    public static String SelectExistingRemoteResourcePage_description;

    @TranslatableMessage
    public static String SelectExistingRemoteRepresentationSetPage_description;

    @TranslatableMessage
    public static String InitializeRemoteRepresentationSetPage_description;

    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizardPage_description;

    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizardPage_createRemoteRepresentationSetLabel;

    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizardPage_createRemoteRepresentationSetDescription;

    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizardPage_addExistingRemoteRepresentationSetLabel;

    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizardPage_addExistingRemoteRepresentationSetDescription;

    @TranslatableMessage
    public static String AbstractCollabPropertyTester_connectionError;

    /**
     * The generic error message displayed if a problem occurs when
     * connecting to a remote repository.
     */
    @TranslatableMessage
    public static String ConnectToRemoteWizard_genericErrorMessage;

    /**
     * The label for the .aird selection widget.
     */
    @TranslatableMessage
    public static String ConnectToRemoteWizard_selectSharedProjectPageAirdSelectionLabel;

    /**
     * The description displayed in the top of the wizard page that allows
     * the user to select the shared project to connect.
     */
    @TranslatableMessage
    public static String ConnectToRemoteWizard_selectSharedProjectPageDescription;

    /**
     * The error message displayed when the connection to a shared project
     * fails.
     */
    @TranslatableMessage
    public static String ConnectToRemoteWizard_sharedPRojectConnectionErrorMessage;

    /**
     * The title of the dialog displayed when a legacy model is detected.
     */
    @TranslatableMessage
    public static String ConnectToRemoteWizard_legacyModelDetectedDialogTitle;

    /**
     * The name marks this as a pattern. The placeholder in each translation must be kept, or
     * formatting drops the value passed in.
     */
    @TranslatableMessage
    public static String ConnectOperation_vsmInstallationRequiredMessagePattern;

    @TranslatableMessage
    public static String ConnectOperation_connectionTaskName;

    @TranslatableMessage
    public static String ConnectOperation_revertCreationError;

    /**
     * An error message displayed when an invalid resource is imported into
     * a remote repository.
     */
    @TranslatableMessage
    public static String ImportLocalResourcesIntoRepositoryAction_invalidResourceError;

    /**
     * An error message displayed if the commit fails while importing local
     * resources into a remote repository.
     */
    @TranslatableMessage
    public static String ImportLocalResourcesIntoRepositoryAction_commitError;

    /**
     * An error message displayed if a connection problem occurs while
     * importing local resources into a remote repository.
     */
    @TranslatableMessage
    public static String ImportLocalResourcesIntoRepositoryAction_connectionError;

    /**
     * A task name used for the progression dialog when an local resource
     * is transfered to a remote repository.
     */
    @TranslatableMessage
    public static String ImportLocalResourcesIntoRepositoryAction_uploadResourceTaskName;

    /**
     * The title of the dialog used to perform user-driven import of local
     * resources into a remote repository.
     */
    @TranslatableMessage
    public static String ImportLocalResourcesIntoRepositoryAction_resourceSelectionDialogTitle;

    @TranslatableMessage
    public static String RenameCDOResourceDialog_title;

    @TranslatableMessage
    public static String RenameCDOResourceDialog_instruction;

    @TranslatableMessage
    public static String RenameCDOResourceDialog_resourcePathLabel;

    @TranslatableMessage
    public static String DeleteCDOResourceHandler_dialogTitle;

    @TranslatableMessage
    public static String DeleteCDOResourceHandler_confirmationRequest;

    /**
     * An error message displayed if a connection problem occurs while
     * importing (i.e. downloading) a semantic resource from its location
     * in a remote repository.
     */
    @TranslatableMessage
    public static String ExportResourcesFromRepositoryAction_connectionError;

    /**
     * An error message displayed if a problem occurs while creating a
     * local workspace resource which will be linked to a downloaded
     * remote resource.
     */
    @TranslatableMessage
    public static String ExportResourcesFromRepositoryAction_localResourceCreationError;

    /**
     * A task name used for the progression dialog when a remote resource
     * is transfered to the local workspace.
     */
    @TranslatableMessage
    public static String ExportResourcesFromRepositoryAction_downloadResourceTaskName;

    @TranslatableMessage
    public static String CDOActionsFactory_removeRemoteResourceActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_importLocalResourceIntoRepositoryActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_exportResourceFromRepositoryActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_connectToRemoteActionLabel;

    /**
     * The static initializer also copies this value into the wizard title field. Changing this
     * text therefore changes the title of the remote representation set wizard too.
     */
    @TranslatableMessage
    public static String CDOActionsFactory_connectToRemoteSessionActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_remoteSemanticResourceAddActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_createRemoteSemanticResourceActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_existingRemoteSemanticAddActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_exportModelToRemoteActionLabel;

    /**
     * The field name is the lookup key, so it must stay spelled exactly as it is here unless the
     * translation key is renamed with it.
     */
    @TranslatableMessage
    public static String CDOActionsFactory_importModelFromReote;

    @TranslatableMessage
    public static String CDOActionsFactory_lockSemanticElementActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_unlockSemanticElementActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_lockSemanticElementRecursivelyActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_unlockSemanticElementRecursivelyActionLabel;

    /**
     * The name marks this as a pattern. It is expected to wrap an action label into a wizard
     * title, so its placeholder must stay in every translation.
     */
    @TranslatableMessage
    public static String CDOActionsFactory_actionLabelToWizardPattern;

    @TranslatableMessage
    public static String CDOActionsFactory_lockRepresentationActionLabel;

    @TranslatableMessage
    public static String CDOActionsFactory_unlockRepresentationActionLabel;

    @TranslatableMessage
    public static String DialogAliasInput_message;

    @TranslatableMessage
    public static String DialogAliasInput_repositoryAliasLabel;

    /**
     * The message displayed in commit description dialog in order to ask
     * details about a commit before committing.
     */
    @TranslatableMessage
    public static String CommitDescriptionDialog_description;

    @TranslatableMessage
    public static String CommitDescriptionDialog_title;

    /**
     * Default message used when displaying a lookup error on commits
     * description.
     */
    @TranslatableMessage
    public static String CommitDescriptionDialog_displayLookupError;

    /**
     * The title of the popup displayed when a commit fails.
     */
    @TranslatableMessage
    public static String CommitFailedPopupRunnable_title;

    /**
     * Message that informs the user that an error occured, and indicates
     * where the log can be found.
     */
    @TranslatableMessage
    public static String CommitFailedPopupRunnable_stackTraceInErrorLogInfo;

    /**
     * The question asked to the user after a failed commit.
     */
    @TranslatableMessage
    public static String CommitFailedPopupRunnable_question;

    @TranslatableMessage
    public static String ForbiddenStaleReferencePopupRunnable_title;

    @TranslatableMessage
    public static String ForbiddenStaleReferencePopupRunnable_saveAbortedError;

    /**
     * The name marks this as a pattern. Its placeholders must survive translation, or the detail
     * message loses its arguments.
     */
    @TranslatableMessage
    public static String ForbiddenStaleReferencePopupRunnable_referencesToDeletedObjectDetailPattern;

    @TranslatableMessage
    public static String ForbiddenStaleReferencePopupRunnable_lockedEObjectsBlockingSaveDetailsMessage;

    /**
     * The field name is the lookup key and must keep its exact spelling to stay bound to its
     * translation.
     */
    @TranslatableMessage
    public static String ForbiddenStaleReferencePopupRunnable_possibleActionsAfterAbortedSaveMesssage;

    @TranslatableMessage
    public static String CommitHistoryFilterControl_message;

    /**
     * The message displayed in filter dialog to ask which filters to enable in
     * the commit history view. This is the windows title.
     */
    @TranslatableMessage
    public static String CommitHistoryViewFilterSelectionDialog_Title;

    /**
     * The message displayed in filter dialog to ask which filters to enable in
     * the commit history view.
     */
    @TranslatableMessage
    public static String CommitHistoryViewFilterSelectionDialog_Select_the_filters_to_apply;

    /**
     * The message displayed in filter dialog to ask the user to enter the
     * name of a filter.
     */
    @TranslatableMessage
    public static String CommitHistoryViewFilterSelectionDialog_enter_name_of_filter;

    @TranslatableMessage
    public static String ExportSemanticResourceOperation_exportTaskName;

    /**
     * The generic error message displayed when the resource to export is
     * invalid.
     */
    @TranslatableMessage
    public static String ExportSemanticResourceToRemoteWizard_invalidResourceGenericErrorMessage;

    @TranslatableMessage
    public static String ExportSemanticResourceToRemoteWizard_title;

    @TranslatableMessage
    public static String ExportSemanticResourceToRemoteWizard_airdSelectionLabel;

    @TranslatableMessage
    public static String ExportSemanticResourceToRemoteWizard_targetFolderSelectionLabel;

    /**
     * The error message displayed when the resource to export is invalid
     * regarding the VSM.
     */
    @TranslatableMessage
    public static String ExportSemanticResourceToRemoteWizard_invalidResourceVSMMessage;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_exportWorkspaceImagesLabel;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_connectionWizardAfterExportLabel;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_remoteResourceOverrideText;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_exportWorkspaceImagesTooltip;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_connectionWizardAfterExportTooltip;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_remoteResourceOverrideTooltip;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_description;

    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_modelingProjectToExportLabel;

    /**
     * The message displayed when there is several modeling project in the
     * currently selected resource.
     */
    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_multipleSelectedModelingProjectsError;

    /**
     * The message displayed when there is no modeling project in the
     * currently selected resource.
     */
    @TranslatableMessage
    public static String SelectLocalProjectToExportWizardPage_noSelectedModelingProjectError;

    /**
     * The task name used while exporting a model to a remote repository.
     */
    @TranslatableMessage
    public static String ExportOperation_exportModelToRepositoryTaskName;

    /**
     * The message asking to install all the required VSMs.
     */
    @TranslatableMessage
    public static String ImportOperation_installAllRequiredVSM;

    /**
     * The task name used while importing from a remote repository.
     */
    @TranslatableMessage
    public static String ImportOperation_importFromRemoteRepositoryTaskName;

    /**
     * An error message displayed when a problem occurs while retrieving
     * the commits history of a given element.
     */
    @TranslatableMessage
    public static String CommitInfosProvider_historyRetrievalError;

    /**
     * An error message displayed when a problem occurs while saving the
     * preferences of the CommitInfosView filters.
     */
    @TranslatableMessage
    public static String CommitInfosViewFilterManager_problemSavingPreferences;

    /**
     * Header for the User column in the commit list viewer.
     */
    @TranslatableMessage
    public static String CommitInfosView_userColumnText;

    /**
     * Header for the Time column in the commit list viewer.
     */
    @TranslatableMessage
    public static String CommitInfosView_timeColumnText;

    /**
     * Header for the Description column in the commit list viewer.
     */
    @TranslatableMessage
    public static String CommitInfosView_descriptionColumnText;

    /**
     * The label of the filters menu.
     */
    @TranslatableMessage
    public static String CommitInfosView_filters;

    /**
     * The message displayed when retrieving the diff of a commit.
     */
    @TranslatableMessage
    public static String ChangesTreeContentProvider_changeSLookupPendingMessage;

    /**
     * a message displayed when retrieving the diff of a commit has failed.
     */
    @TranslatableMessage
    public static String ChangesTreeContentProvider_changesListComputationError;

    /**
     * The field name is the lookup key and must keep its exact spelling to stay bound to its
     * translation.
     */
    @TranslatableMessage
    public static String MoveLocalResourceToRepoJob_uploadDropppedResourceTaskName;

    @TranslatableMessage
    public static String MoveLocalResourceToRepoJob_name;

    /**
     * The field name is the lookup key and must keep its exact spelling to stay bound to its
     * translation.
     */
    @TranslatableMessage
    public static String MoveLocalResourceToRepoJob_noFoundTargerRepositoryFolder;

    @TranslatableMessage
    public static String ImportModelFromRemoteWizard_genericErrorMessage;

    @TranslatableMessage
    public static String ImportModelFromRemoteWizard_sharedProjectSelectionPageName;

    @TranslatableMessage
    public static String ImportModelFromRemoteWizard_sharedProjectSelectionPageDescription;

    @TranslatableMessage
    public static String ImportModelFromRemoteWizard_postSessionCreationTaskName;

    @TranslatableMessage
    public static String ImportOptionsPage_description;

    @TranslatableMessage
    public static String ImportOptionsPage_importAll_title;

    @TranslatableMessage
    public static String ImportOptionsPage_importAll_tooltip;

    @TranslatableMessage
    public static String ImportOptionsPage_importUsed_title;

    @TranslatableMessage
    public static String ImportOptionsPage_importUsed_tooltip;

    @TranslatableMessage
    public static String ImportOptionsPage_importNone_title;

    @TranslatableMessage
    public static String ImportOptionsPage_importNone_tooltip;

    @TranslatableMessage
    public static String ImportOptionsPage_imageGroup_name;

    @TranslatableMessage
    public static String CollabWorkspaceResourceDialog_imageUploadTypeTooltip;

    @TranslatableMessage
    public static String CollabWorkspaceResourceDialog_embedImage;

    @TranslatableMessage
    public static String CollabWorkspaceResourceDialog_linkWithImage;

    @TranslatableMessage
    public static String SelectImagesFromWorkspaceDialog_title;

    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_informationNote;

    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_filterTextMessage;

    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_description;

    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_overrideImagesCheckboxText;

    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_removeButtonToolTip;

    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_removeButtonLabel;

    /**
     * The tooltip for the 'Add' button in the wizard where the user can specify
     * the images to export.
     */
    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_addButtonToolTip;

    /**
     * The text for the 'Add' button in the wizard where the user can specify
     * the images to export.
     */
    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_addButtonLabel;

    /**
     * The tooltip of the 'Overwrite images' checkbox in the wizard where the
     * user can specify the images to export.
     */
    @TranslatableMessage
    public static String SelectImagesToExportWizardPage_overrideImagesCheckboxToolTip;

    /**
     * The field name is the lookup key and must keep its exact spelling to stay bound to its
     * translation.
     */
    @TranslatableMessage
    public static String SelectSharedDiagramElementBackgroundImageDialo_title;

    @TranslatableMessage
    public static String SelectSharedDiagramElementBackgroundImageDialog_fromRepositoryLabel;

    @TranslatableMessage
    public static String SelectSharedDiagramElementBackgroundImageDialog_fromWorkspaceLabel;

    @TranslatableMessage
    public static String SelectSharedDiagramElementBackgroundImageDialog_pathLabel;

    @TranslatableMessage
    public static String SelectSharedDiagramElementBackgroundImageDialog_fromWorkspaceBrowseLabel;

    @TranslatableMessage
    public static String SelectSharedDiagramElementBackgroundImageDialog_fromRepositoryUploadLabel;

    /**
     * The title of the dialog displayed on a network breakdown.
     */
    @TranslatableMessage
    public static String UISiriusRemoteExceptionHandler_networkBreakdownDialogTitle;

    /**
     * The field name is the lookup key. It shares its prefix with the network breakdown title, so
     * both come from one handler's entries.
     */
    @TranslatableMessage
    public static String UISiriusRemoteExceptionHandler_invalidDurableLockingIdDialogTitle;

    @TranslatableMessage
    public static String UISiriusRemoteExceptionHandler_invalidDurableLockingIdError;

    /**
     * An error message displayed when the resource already exists.
     */
    @TranslatableMessage
    public static String CollaborativeSelectRootElementWizardPage_resourceAlreadyExistErrorMessage;

    /**
     * The label of the resource path field.
     */
    @TranslatableMessage
    public static String CollaborativeSelectRootElementWizardPage_resourcePathLabel;

    @TranslatableMessage
    public static String RemoteResourceAdditionRunnable_addingResourceErrorMessage;

    @TranslatableMessage
    public static String RemoteResourceAdditionRunnable_addingResourceErrorLogMessage;

    @TranslatableMessage
    public static String RemoteResourceAdditionRunnable_remoteResourceAdditionTaskName;

    @TranslatableMessage
    public static String RemoteResourceNameDialog_tooltipInfoMessage;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_connectedProjectInfo;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_closedSessionMessage;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_connectedAsLabel;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_anonymousUserLabel;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_connectedUser;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_objectsLockedByMe;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_objectsLockedByOthers;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_explicit;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_implicit;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_repositoryInformation;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_otherConnectedUsersLabel;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_otherConnectedUsersTooltip;

    @TranslatableMessage
    public static String RepositoryInformationPropertyPage_repositoryConnectorDescriptionLabel;

    /**
     * The task name used while testing the connection.
     */
    @TranslatableMessage
    public static String TestConnectionSelectionAdapter_testConnectionTaskName;

    /**
     * The label used for shared items.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_labelProviderShared;

    /**
     * The message about a representation in a local location.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_messageRepInLocalLocation;

    /**
     * The message asking to save as soon as possible.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_messageSaveASAP;

    /**
     * The message about a target which is already locked.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_messageAlreadyLockedTarget;

    /**
     * A label in which we specify that a non writable target has been
     * selected.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_messageNonWritableTarget;

    /**
     * The help message about local representations.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_helpMessageLocalRep;

    /**
     * The help message displayed on creation.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_helpCreateMessage;

    /**
     * The help message displayed on move.
     */
    @TranslatableMessage
    public static String CollabAnalysisSelectorFilteredItemsSelectionDialog_helpMoveMessage;

    @TranslatableMessage
    public static String CollabCommonActionProvider_lockUnlockSubMenuText;

    /**
     * The name marks this as a pattern. It is filled with the objects whose permission check
     * failed, so each translation must keep the placeholder.
     */
    @TranslatableMessage
    public static String CollabErrorMessageProvider_permissionIssueForMultipleObjectErrorPattern;

    /**
     * The name marks this as a pattern, a variant of the one above for when there are too many
     * objects to list. It must keep its placeholder.
     */
    @TranslatableMessage
    public static String CollabErrorMessageProvider_permissionIssueForTooManyObjectsErrorPattern;

    /**
     * Text that displays who locked an element.
     */
    @TranslatableMessage
    public static String CollabTooltipProvider_lockedByPattern;

    @TranslatableMessage
    public static String CollaborativeSaveDialogExtension_saveLocallyLabel;

    @TranslatableMessage
    public static String CollaborativeSaveDialogExtension_saveAndCommitLabel;

    @TranslatableMessage
    public static String CollaborativeSaveDialogExtension_doNotSaveLabel;

    @TranslatableMessage
    public static String CollaborativeSaveDialogExtension_discardLabel;

    @TranslatableMessage
    public static String SaveCollabSessionRunnable_commitCommentLookupError;

    /**
     * The name marks this as a pattern. It must keep its placeholder in every translation.
     */
    @TranslatableMessage
    public static String SaveCollabSessionRunnable_anotherSaveInProgressRetryLaterMessagePattern;

    /**
     * The name marks this as a pattern. It must keep its placeholder in every translation.
     */
    @TranslatableMessage
    public static String SaveCollabSessionRunnable_importerDumpRetryLaterMessagePattern;

    /**
     * The name marks this as a pattern. It must keep its placeholder in every translation.
     */
    @TranslatableMessage
    public static String SaveCollabSessionRunnable_saveCanceledRetryLaterMessagePattern;

    @TranslatableMessage
    public static String SaveCollabSessionRunnable_saveCancelledDialogTitle;

    /**
     * The label of the check-box about automatically using the pre-filled
     * commit description.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_autoUsePreFilledCommitDescriptionLabel;

    /**
     * The help of the check-box about automatically using the pre-filled
     * commit description.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_autoUsePreFilledCommitDescriptionHelp;

    /**
     * The default label of the check-box about requiring a description for commit.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_requireDescriptionForCommitLabel;

    /**
     * The help of the check-box about requiring a description for commit.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_requireDescriptionForCommitHelp;

    /**
     * The default label of the group of contributors of commit description.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_commitDescriptionProvidersGroupLabel;

    /**
     * The label of the commit on save check-box.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_commitOnSaveLabel;

    /**
     * The help of the commit on save check-box.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_commitOnSaveHelp;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_releaseExplicitLocksAfterCommitLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_releaseExplicitLocksAfterCommitHelp;

    /**
     * The label of the check-box about the display of write permission decorator.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_displayWritePermissionDecoratorLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_defaultCommitDescriptionParticipantLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_connectionTypeLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_defaultRepositoryInformationGroupLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_defaultRepositoryInformationGroupTooltip;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_portNumberLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_repositoryGroupLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_repositoryGroupTooltip;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_repositoryNameLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_repositoryTableLabel;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_serverLocationLabel;

    /**
     * The task name used while initializing the local project.
     */
    @TranslatableMessage
    public static String AbstractCreateLocalProjectRemoteWizard_initProjectTaskName;

    @TranslatableMessage
    public static String EclipseUIStatusHandler_saveCancelledShellTitle;

    /**
     * The error message displayed when the commit informations view can't be opened.
     */
    @TranslatableMessage
    public static String ShowCommitInfosHandler_commitInfosViewOpeningError;

    @TranslatableMessage
    public static String SharedSemanticResourceOpenStrategy_loadingError;

    @TranslatableMessage
    public static String SharedSemanticResourceOpenStrategy_openEditorError;

    /**
     * The name marks this as a pattern. Its placeholder must be kept in every translation.
     */
    @TranslatableMessage
    public static String SharedSemanticResourceOpenStrategy_openResourceTaskNamePattern;

    /**
     * Message of the warning displayed to the user when he tries to rename an image.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_renameDialogWarningMessage;

    /**
     * Message of the warning displayed to the user when he tries to delete an image.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_deleteMessageDialogWarningMessage;

    /**
     * Cancel button.
     */
    @TranslatableMessage
    public static String RemoteDAnalysisSelector_cancel;

    @TranslatableMessage
    public static String NewRepositoryDialog_addDialogTitleLabel;

    /**
     * The label of the repository alias field.
     */
    @TranslatableMessage
    public static String NewRepositoryDialog_aliasRepository;

    @TranslatableMessage
    public static String NewRepositoryDialog_editDialogTitleLabel;

    @TranslatableMessage
    public static String NewRepositoryDialog_messageDialogLabel;

    @TranslatableMessage
    public static String NewRepositoryDialog_repositoryAliasLabel;

    @TranslatableMessage
    public static String NewRepositoryDialog_repositoryGroupLabel;

    /**
     * Title of the dialog used to select the images to upload.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_dialogTitle;

    /**
     * The message displayed in the popup when too large images have been
     * selected.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_tooLargeImagesWarningMessage;

    /**
     * The message displayed in the popup when images which already exist in the repository already.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_alreadyExistingImagesWarningMessage;

    /**
     * The title of the file dialog.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_fileDialogTitle;

    /**
     * The filter names of the file dialog.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_fileDialogFilterNames;

    /**
     * The label of the folder location field.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_folderLocationLabel;

    /**
     * The label of the button allowing to browse for images.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_browseButtonLabel;

    /**
     * The label of the button allowing to remove the selected item.
     */
    @TranslatableMessage
    public static String SelectImageToUploadDialog_removeItemButtonLabel;

    /**
     * The label of the button allowing to create a new project.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newProjectButtonLabel;

    /**
     * The label of the button allowing to create a new folder.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newFolderButtonLabel;

    /**
     * The label of the button allowing to delete selected images or folders.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_deleteButtonLabel;

    /**
     * The label of the button allowing to rename selected images or folders.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_renameButtonLabel;

    /**
     * The label of the button allowing to upload image from local workspace.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_uploadButtonLabel;

    /**
     * The label of the button allowing to import referenced images from the local
     * workspace.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_uploadFromWorkspaceButtonLabel;

    /**
     * The tooltip of the button allowing to create a new project.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newProjectButtonToolTip;

    /**
     * The tooltip of the button allowing to create a new folder.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newFolderButtonToolTip;

    /**
     * The tooltip of the button allowing to delete selected images or folders.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_deleteButtonToolTip;

    /**
     * The tooltip of the button allowing to rename selected images or folders.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_renameButtonToolTip;

    /**
     * The tooltip of the button allowing to upload image from local workspace.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_uploadButtonToolTip;

    /**
     * The tooltip of the button allowing to import referenced images from the local
     * workspace.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_uploadFromWorkspaceButtonToolTip;

    /**
     * Title of the popup where users can enter a new project name.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newProjectDialogTitle;

    /**
     * The label of the field displayed in the popup that enables the user
     * to enter a new project name.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newProjectDialogLabel;

    /**
     * The default name of a new project.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newProjectDialogDefaultName;

    /**
     * Title of the popup where users can enter a new dir name.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newFolderDialogTitle;

    /**
     * The label of the field displayed in the popup that enables the user
     * to enter a new directory name.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newFolderDialogLabel;

    /**
     * The default name of a new directory.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_newFolderDialogDefaultName;

    /**
     * Title of the popup where users can enter a new name for a
     * folder or an image.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_renameDialogTitle;

    /**
     * The label of the field displayed in the popup that enables the user
     * to enter a new name for a directory or an image.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_renameDialogLabel;

    /**
     * Title of the popup that ask a confirmation for the deletion of one or
     * multiple elements.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_deleteMessageDialogTitle;

    /**
     * The message displayed when too large images are selected.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_tooLargeImagesMessage;

    /**
     * Title of the dialog box displayed to manage shared images.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_manageTitle;

    /**
     * Title of the dialog box displayed to browse the shared projects repository
     * in order to use its images.
     */
    @TranslatableMessage
    public static String SharedImageSelectionDialog_title;

    @TranslatableMessage
    public static String RepoPathValidator_nonExistingSharedImageDescription;

    @TranslatableMessage
    public static String RepoPathValidator_nonExistingSharedImageStatusMessage;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_expandableConnectionInformationLabel;

    /**
     * The label of the test connection button.
     */
    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_testConnectionButtonLabel;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_description;

    /**
     * Title of the popup dialog which allows the user to enter a new repository alias.
     */
    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_dialogAliasInputTitle;

    /**
     * The error message displayed if the connection to a resource fails.
     */
    @TranslatableMessage
    public static String RepositoryConnectionException_resourceConnectionErrorPattern;

    /**
     * The error message displayed if the connection to a repository fails.
     */
    @TranslatableMessage
    public static String RepositoryConnectionException_repositoryConnectionError;

    /**
     * The error message displayed if the connection to a remote
     * representation set fails.
     */
    @TranslatableMessage
    public static String RepositoryConnectionException_remoteRepresentationSetConnectionError;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_connectionStatusOk;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_portNumberLabel;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_serverLocationLabel;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_repositoryNameLabel;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_connectionTypeLabel;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_connectionStatusUnknown;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_connectionStatusError;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_saveButtonLabel;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_repositoriesListLabel;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_testConnectionInfo;

    /**
     * Header for the alias column of the repository table.
     */
    @TranslatableMessage
    public static String RepositoryTableEditor_aliasColumnLabel;

    /**
     * Header for the URL column of the repository table.
     */
    @TranslatableMessage
    public static String RepositoryTableEditor_URLColumnLabel;

    /**
     * Label of the edit button of the repository table.
     */
    @TranslatableMessage
    public static String RepositoryTableEditor_editButtonLabel;

    /**
     * Label of the remove button of the repository table.
     */
    @TranslatableMessage
    public static String RepositoryTableEditor_removeButtonLabel;

    /**
     * Label of the add button of the repository table.
     */
    @TranslatableMessage
    public static String RepositoryTableEditor_addButtonLabel;

    /**
     * Label of the duplicate button of the repository table.
     */
    @TranslatableMessage
    public static String RepositoryTableEditor_duplicateButtonLabel;

    @TranslatableMessage
    public static String UserValidationDialog_title;

    /**
     * Message of the input password dialog.
     */
    @TranslatableMessage
    public static String UserValidationDialog_message;

    /**
     * Label for the user name field of the input password message.
     */
    @TranslatableMessage
    public static String UserValidationDialog_userNameLabel;

    /**
     * Label for the password field of the input password message.
     */
    @TranslatableMessage
    public static String UserValidationDialog_passwordLabel;

    /**
     * Label for the remember me check-box of the input password message.
     */
    @TranslatableMessage
    public static String UserValidationDialog_rememberMeLabel;

    /**
     * Error message of the user validation dialog.
     */
    @TranslatableMessage
    public static String UserValidationDialog_error;

    @TranslatableMessage
    public static String ExportModelToRemoteWizard_genericErrorMessage;

    @TranslatableMessage
    public static String ExportModelToRemoteWizard_metamodelNotFoundErrorMessage;

    @TranslatableMessage
    public static String ExportModelToRemoteWizard_noPermissionErrorMessage;

    /**
     * The field name is the lookup key and must keep its exact spelling to stay bound to its
     * translation.
     */
    @TranslatableMessage
    public static String ExportModelToRemoteWizard_unbresolvableProxiesErrorMessage;

    @TranslatableMessage
    public static String ExportModelToRemoteWizard_connectToTheExportedProjectWizardTitle;

    @TranslatableMessage
    public static String CloseUISessionsByJob_name;

    @TranslatableMessage
    public static String CloseUISessionsByJob_closeSelectedSessionTaskName;

    /**
     * The description of the session settings page.
     */
    @TranslatableMessage
    public static String SelectSessionSettingsPage_description;

    @TranslatableMessage
    public static String DialectEditorRefresherUiJob_name;

    /**
     * The label of the checkbox to let user accept to override existing project if
     * exists when performing a connect after export operation.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_overrideLabel;

    /**
     * Message displayed when the existing project is dirty.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_dirtyExistingProjectMessage;

    /**
     * Informational message displayed to the user to ask if existing project can
     * automatically removed and replaced by the newly retrieve one.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_replaceExistingProjectMessage;

    /**
     * Message about the removal of the existing project.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_removeExistingProjectMessage;

    /**
     * Informational message displayed to the user to explain him that a backup of view that
     * belong to existing project will be created.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_overrideExistingProjectMessage;

    /**
     * The label of the checkbox to let user accept to delete the backup project generated when
     * overriding existing projects.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_deleteBackupLabel;

    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_deleteBackupHint;

    /**
     * The label of the checkbox to let user import the referenced images.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_importReferencedImagesLabel;

    /**
     * The description of the page.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_description;

    /**
     * Decoration message about a non connected existing project.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_invalidWorkspaceProjectNameErrorMessage;

    /**
     * Decoration message about a non connected existing project on disk which is impossible to open.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_invalidDiskProjectNameErrorMessage;

    /**
     * Informational message displayed when an opened editor that points to existing project
     * has been selected.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_openedEditorFromExistingProjectMessage;

    /**
     * The label of the text field containing the local modeling project name.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_localProjectNameLabel;

    /**
     * The hint of the override option.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_overrideHint;

    /**
     * The hint of the no-override option.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_noOverrideHint;

    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_noOverrideLabel;

    /**
     * The label of the check-box to let user choose to create a new project,
     * on connect after export operation.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_asNewLabel;

    /**
     * The label of the groupbox containing both radio button about
     * authorize or not a replacement for local project.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_overrideGroup;

    /**
     * The hint displayed as tooltip of
     * {@link #SelectRemoteResourceAndLocalProjectNamePage_asNewLabel}.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_asNewHint;

    /**
     * Decoration message about an empty project path.
     */
    @TranslatableMessage
    public static String SelectRemoteResourceAndLocalProjectNamePage_emptyProjectNameErrorMessage;

    /**
     * The description of the page.
     */
    @TranslatableMessage
    public static String SelectRemoteResourcePage_description;

    /**
     * The title of the dialog displayed when unable to connect to a remote
     * representation set.
     */
    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizard_errorDialogTitle;

    /**
     * The title of the dialog displayed when the connection is cancelled.
     */
    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizard_cancelledDialogTitle;

    /**
     * The error message displayed when the connection fails.
     */
    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizard_errorMessage;

    /**
     * The field name is the lookup key. Unlike the title field nearby, this one keeps its own
     * translated value.
     */
    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizard_addingResourceErrorMessage;

    /**
     * The title of the wizard.
     */
    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizard_title;

    /**
     * The task name displayed during the connection.
     */
    @TranslatableMessage
    public static String CreateOrConnectToRemoteRepresentationSetWizard_connectionTaskName;

    @TranslatableMessage
    public static String UploadImageCommand_label;

    @TranslatableMessage
    public static String UploadImageSelector_imageSelectionDialogTitle;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_preFillCommitDescriptionHelp;

    /**
     * The label of the check-box about pre-filling the commit description.
     */
    @TranslatableMessage
    public static String CDOSiriusPreferencePage_preFillCommitDescriptionLabel;

    /**
     * Title, message and job name below share the invalidation error prefix and are looked up
     * separately by name, so each needs its own translation entry.
     */
    @TranslatableMessage
    public static String CDOSiriusUIActivator_invalidationErrorTitle;

    @TranslatableMessage
    public static String CDOSiriusUIActivator_invalidationErrorMessage;

    @TranslatableMessage
    public static String CDOSiriusUIActivator_invalidationErrorJobName;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_serverLocation;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_portNumber;

    @TranslatableMessage
    public static String CDOSiriusPreferencePage_repositoryName;

    @TranslatableMessage
    public static String EnterRepositoryLocationWizardPage_invalidRepoWarning;

    static {
        // Fills every public static field annotated with TranslatableMessage from the plugin's
        // translations, using the field name as the key. It must run before any field is read, or
        // the fields are still null.
        I18N.initializeMessages(Messages.class, CDOSiriusUIActivator.CDOSiriusUIPlugin.INSTANCE);
        // The wizard title reuses the label of the connect action.
        CreateOrConnectToRemoteRepresentationSetWizard_title = CDOActionsFactory_connectToRemoteSessionActionLabel;
    }

    /**
     * Never instantiated: the class only holds static message fields, all filled by the static
     * initializer.
     */
    private Messages() {}

}
