package fr.brarivan.dsl.viewpoint.collab.common.internal.http.helper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Sends HTTP requests with the JDK HTTP client and reads the answer as a string. Transport failures
 * are reported as unchecked exceptions, so callers only have to deal with the HTTP status.
 */
public final class HttpRequestHelper {

	/**
	 * Holds the shared default client, created on first use.
	 */
	private static final class DefaultClientHolder {
		/**
		 * Built during class initialisation of the holder, that is on the first call without a
		 * client, and only once even if first calls run at the same time.
		 */
		static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	private HttpRequestHelper() {
	}

	/**
	 * Sends a request and waits for the whole answer, decoded with the charset of its content
	 * type (UTF-8 by default). Any status is returned as is.
	 * 
	 * @param request
	 *            the request to send, not null
	 * @param client
	 *            the client to use, or null for a shared default client that follows redirects
	 *            except from HTTPS to HTTP
	 * @return the response
	 * @throws UncheckedIOException
	 *             if the request cannot be sent or the answer cannot be read; when the thread is
	 *             interrupted while waiting, its interrupt status is set again and the cause is an
	 *             {@link InterruptedIOException}
	 */
	public static HttpResponse<String> sendHttpRequest(HttpRequest request, HttpClient client) {
		HttpClient httpClient = client != null ? client : DefaultClientHolder.CLIENT;
		try {
			// No status check is made: 4xx and 5xx answers come back as ordinary responses.
			return httpClient.send(request, HttpResponse.BodyHandlers.ofString());
		} catch (IOException e) {
			throw new UncheckedIOException("HTTP request failed: " + request.method() + " " + request.uri(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the flag, so it is set again for callers
			// further up to see the interruption.
			Thread.currentThread().interrupt();
			InterruptedIOException cause = new InterruptedIOException("Interrupted while waiting for " + request.uri()); //$NON-NLS-1$
			// InterruptedIOException has no constructor taking a cause, so the original exception
			// is attached here.
			cause.initCause(e);
			throw new UncheckedIOException(cause);
		}
	}
}
