package fr.brarivan.dsl.viewpoint.collab.api.commit.description;

import fr.brarivan.dsl.viewpoint.collab.Messages;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.transaction.CDOTransaction;
import org.eclipse.emf.cdo.util.CDOUtil;
import org.eclipse.emf.edit.provider.AdapterFactoryItemDelegator;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

/**
 * The registry of the commit description participants, which can compute a commit description from
 * the changes. None is registered by default: the Default provider computes it.
 */
public class CommitDescriptionProvider {

	/**
	 * This list is always empty and unmodifiable: List.of() gives a list that throws on add, so
	 * callers never see a participant.
	 */
	private final List<ParticipantDescriptor> participantDescriptors = List.of();

	/**
	 * Computes the description of the next commit of the transaction, as the Default provider does: a line
	 * for the elements added, one for those changed and one for those deleted, naming them by their labels.
	 * 
	 * @param transaction
	 *            the transaction about to be committed
	 * @return the description, empty when the transaction has no change
	 */
	public CommitDescriptionResult computeCommitDescription(CDOTransaction transaction) {
		// A new composed factory is made on each call and disposed below. Labels come from the
		// edit providers in the global registry, with the reflective factory as a fallback.
		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		// the elements of a model without a registered edit provider are named reflectively
		adapterFactory.addAdapterFactory(new ReflectiveItemProviderAdapterFactory());
		AdapterFactoryItemDelegator labels = new AdapterFactoryItemDelegator(adapterFactory);
		StringBuilder description = new StringBuilder();
		try {
			// The lines always come in this order: added, changed, deleted. A kind with no object
			// gives no line.
			appendLine(description, Messages.CommitDescriptionProvider_added, transaction.getNewObjects().values(), labels);
			appendLine(description, Messages.CommitDescriptionProvider_changed, transaction.getDirtyObjects().values(), labels);
			appendLine(description, Messages.CommitDescriptionProvider_deleted, transaction.getDetachedObjects().values(), labels);
		} finally {
			// the item providers leave the elements they named
			adapterFactory.dispose();
		}
		// The description is the empty string when the transaction has no new, dirty or detached
		// object.
		return new CommitDescriptionResult(description.toString());
	}

	/**
	 * Appends one line, only when there are objects, with '\n' before every line but the first.
	 * For example, added A and B and deleted C give two lines, formatted with "A, B" and then with
	 * "C".
	 */
	private static void appendLine(StringBuilder description, String pattern, Collection<CDOObject> objects,
			AdapterFactoryItemDelegator labels) {
		if (!objects.isEmpty()) {
			if (description.length() > 0) {
				description.append('\n');
			}
			// MessageFormat treats single quotes in the pattern as quoting, so a literal
			// apostrophe in a message must be doubled.
			description.append(MessageFormat.format(pattern, objects.stream()
					.map(object -> labels.getText(CDOUtil.getEObject(object))).collect(Collectors.joining(", ")))); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the registered participants.
	 * 
	 * @return the participants
	 */
	public List<ParticipantDescriptor> getParticipantDescriptors() {
		return participantDescriptors;
	}

	/**
	 * Describes a commit description participant: the id stored in the preferences when the user
	 * prefers it, and the label shown to the user.
	 */
	public static class ParticipantDescriptor {

		private final String id;

		private final String label;

		/**
		 * Creates a descriptor.
		 * 
		 * @param id
		 *            the participant's id
		 * @param label
		 *            the participant's label
		 */
		public ParticipantDescriptor(String id, String label) {
			this.id = id;
			this.label = label;
		}

		/**
		 * Returns the participant's id.
		 * 
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * Returns the participant's label.
		 * 
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
	}
}
