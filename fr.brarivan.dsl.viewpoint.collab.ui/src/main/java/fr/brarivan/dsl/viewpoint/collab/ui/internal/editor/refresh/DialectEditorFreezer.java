package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

/**
 * Provides operations to freeze/unfreeze a Dialect Editor for impacted model elements (CDOObject
 * instances) and view (CDOView instance).
 * 
 * <p>
 * Impacted elements by the freezer operations are those:
 * <ul>
 * <li>changed by all remote committed transactions when the dialect editor is unfreeze. The local
 * user has requested a refresh to see them.</li>
 * <li>related with ones changed by this dialect editor transactions. The local user must not be
 * allowed to see the impacts of his changes before their persistence (i.e. "Commit" or "Save
 * Layout" operations).</li>
 * </ul>
 * </p>
 * 
 */
public interface DialectEditorFreezer {

	/**
	 * Freezes the current dialect editor:
	 * <ul>
	 * <li>locks its representation,</li>
	 * <li>locks impacted elements,</li>
	 * <li>notifies such locks to the current dialect editor,</li>
	 * <li>waits until the current refresh operation is finished,</li>
	 * <li>disables external operations on its representation.</li>
	 * </ul>
	 * The dialect editor view is still opened but can not be refreshed automatically. An
	 * explicitely refresh order must be send to {@link DialectEditorRefresher}.
	 */
	void freeze();

	/**
	 * Unfreezes the current dialect editor:
	 * <ul>
	 * <li>unlocks its representation,</li>
	 * <li>unlocks impacted elements,</li>
	 * <li>notifies such unlocks to the current dialect editor,</li>
	 * <li>enables external operations on its representation.</li>
	 * </ul>
	 */
	void unfreeze();

	/**
	 * Returns <code>true</code> if the current dialect editor has been frozen.
	 * 
	 * @return <code>true</code> if the current dialect editor has been frozen, <code>false</code>
	 *         otherwise
	 */
	boolean isFrozen();

}
