package fr.brarivan.dsl.viewpoint.collab.api.commit.description;

/**
 * A commit description offered to the end user before a commit.
 */
public class CommitDescriptionResult {

	private final String commitDescription;

	/**
	 * Creates the result.
	 * 
	 * @param commitDescription
	 *            the description
	 */
	public CommitDescriptionResult(String commitDescription) {
		// The description is kept as given, null included; no copy or check is made.
		this.commitDescription = commitDescription;
	}

	/**
	 * Returns the description.
	 * 
	 * @return the description
	 */
	public String getCommitDescrition() {
		return commitDescription;
	}
}
