/* Stand-in for CDO's CDOViewImpl (CDO is not served by any registry). */
package org.eclipse.emf.internal.cdo.view;

import org.eclipse.emf.cdo.view.CDOView;

/** The implementation side of a view; only its options are used. */
public abstract class CDOViewImpl implements CDOView {

	/** The options of a view. */
	public static class OptionsImpl implements CDOView.Options {

		private boolean lockStatePrefetchEnabled;

		/** Tells whether the lock states of loaded objects are fetched with them. */
		public boolean isLockStatePrefetchEnabled() {
			return lockStatePrefetchEnabled;
		}

		/** Sets whether the lock states of loaded objects are fetched with them. */
		public void setLockStatePrefetchEnabled(boolean enabled) {
			this.lockStatePrefetchEnabled = enabled;
		}
	}
}
