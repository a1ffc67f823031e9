/* Stand-in for EMF Transaction's RunnableWithResult (not served by any registry). */
package org.eclipse.emf.transaction;

/** A runnable that gives a result. */
public interface RunnableWithResult<T> extends Runnable {

	/** Returns the result of the run. */
	T getResult();

	/** A runnable with a settable result. */
	abstract class Impl<T> implements RunnableWithResult<T> {

		private T result;

		@Override
		public T getResult() {
			return result;
		}

		/** Sets the result. */
		protected void setResult(T result) {
			this.result = result;
		}
	}
}
