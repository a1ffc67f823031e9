package fr.brarivan.dsl.viewpoint.collab.internal.stream;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Stream helpers.
 */
public final class CollabStreamUtil {

	private CollabStreamUtil() {
	}

	/**
	 * Returns a sequential stream of the elements the iterator has left, in its order.
	 *
	 * @param <T>
	 *            the type of the elements
	 * @param iterator
	 *            the iterator, consumed by the stream
	 * @return the stream
	 */
	public static <T> Stream<T> iteratorToStream(Iterator<T> iterator) {
		// Unknown size and ORDERED keep the iterator's order. The false asks for a sequential
		// stream, so only one thread reads the iterator.
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED), false);
	}
}
