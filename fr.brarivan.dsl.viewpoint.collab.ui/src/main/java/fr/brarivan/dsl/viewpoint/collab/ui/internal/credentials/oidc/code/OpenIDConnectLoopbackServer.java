/*
 * Serves as a Jetty request handler whose only content is a favicon. The constructor loads the
 * image bytes once, preferring the first window image the running product declares and otherwise a
 * bundled repository icon. handle then answers GET /favicon.ico from those bytes with caching
 * headers, and every other request gets 404. If loading fails, the favicon stays null and the
 * favicon request gets 404 as well.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.code;

import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.ui.branding.IProductConstants;
import org.osgi.framework.Bundle;

public class OpenIDConnectLoopbackServer extends AbstractHandler {

	/**
	 * Truncated to whole seconds because HTTP date headers carry second precision, so an echoed
	 * If-Modified-Since compares equal; e.g. 1700000000123 ms becomes 1700000000000.
	 */
	final long faviconModified = (System.currentTimeMillis() / 1000) * 1000;

	final byte[] favicon;

	public OpenIDConnectLoopbackServer() {
		URL faviconUrl = getClass().getClassLoader().getResource("/icons/full/obj16/repository.png"); //$NON-NLS-1$
		// A product window image, when one resolves, overrides the bundled icon.
		URL productWindowImage = getProductWindowImage();
		if (productWindowImage != null)
			faviconUrl = productWindowImage;

		byte[] faviconBytes = null;
		try {
			Resource resource = Resource.newResource(faviconUrl);
			InputStream inputStream = resource.getInputStream();
			faviconBytes = IO.readBytes(inputStream);

		} catch (IOException e) {
			CDOSiriusUIActivator.getDefault().log(IStatus.ERROR,
					"Could not load favicon " + faviconUrl.toString(), e);
		} finally {
			// Assigned in finally so the final field is set exactly once whether or not reading
			// threw.
			favicon = faviconBytes;
		}
	}

	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// Leaves alone requests that are already committed or handled, then claims this one so
		// later handlers skip it.
		if (response.isCommitted() || baseRequest.isHandled())
			return;
		baseRequest.setHandled(true);

		String method = request.getMethod();
		if (favicon != null && "GET".equals(method) && target.equals("/favicon.ico")) { //$NON-NLS-1$ //$NON-NLS-2$
			// getDateHeader returns -1 when the header is absent, which never equals the
			// timestamp, so the full icon is sent.
			if (request.getDateHeader("If-Modified-Since") == faviconModified) { //$NON-NLS-1$
				response.setStatus(HttpURLConnection.HTTP_NOT_MODIFIED);
			} else {
				response.setStatus(HttpURLConnection.HTTP_OK);
				response.setContentType("image/x-icon"); //$NON-NLS-1$
				response.setContentLength(favicon.length);
				response.setDateHeader("Last-Modified", faviconModified); //$NON-NLS-1$
				response.setHeader("Cache-Control", "max-age=360000,public"); //$NON-NLS-1$ //$NON-NLS-2$
				response.getOutputStream().write(favicon);
			}
		} else {
			response.sendError(HttpURLConnection.HTTP_NOT_FOUND);
		}
	}

	/**
	 * Retrieves a product image that is to be use with product windows from the
	 * current product's definition.
	 *
	 * @return an instance of the image, or <code>null</code> if the current
	 *         product is not defined or defines no image that can be found
	 */
	private URL getProductWindowImage() {
		URL productImageUrl = null;
		IProduct product = Platform.getProduct();
		if (product != null) {
			String property = product.getProperty(IProductConstants.WINDOW_IMAGES);
			String[] paths;

			if (property != null && !property.isEmpty()) {
				// The property may list several comma-separated paths; the first one that resolves
				// in the defining bundle wins.
				paths = property.split(","); //$NON-NLS-1$

				Bundle definingBundle = product.getDefiningBundle();
				URL found = null;

				for (int i = 0; i < paths.length; i++) {
					// try to locate the file
					found = FileLocator.find(definingBundle, new Path(paths[i].trim()), null);

					if (found != null) {
						// got it!
						productImageUrl = found;
						break;
					}
				}

			}
		}

		return productImageUrl;
	}

}
