package fr.brarivan.dsl.viewpoint.collab;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the collaborative core, read from messages.properties beside this class.
 */
public final class Messages extends NLS {

	/** Shown when no valid licence allows sending models to the repository. */
	public static String CollaborativeDAnalysisSessionImpl_invalidLicense;

	/** The line of a computed commit description naming the elements added. */
	public static String CommitDescriptionProvider_added;

	/** The line of a computed commit description naming the elements changed. */
	public static String CommitDescriptionProvider_changed;

	/** The line of a computed commit description naming the elements deleted. */
	public static String CommitDescriptionProvider_deleted;

	static {
		NLS.initializeMessages("fr.brarivan.dsl.viewpoint.collab.messages", Messages.class); //$NON-NLS-1$
	}

	private Messages() {
	}
}
