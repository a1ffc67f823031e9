package fr.brarivan.dsl.viewpoint.collab.api.commit.description;

import java.util.List;

/**
 * The registry of the commit description participants, which can compute a commit description from
 * the changes. None is registered by default.
 */
public class CommitDescriptionProvider {

	private final List<ParticipantDescriptor> participantDescriptors = List.of();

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
