/* Stand-in for CDO's CDOURIData (CDO is not served by any registry). */
package org.eclipse.emf.cdo.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

/**
 * The parts of a repository URI:
 * "scheme://[user[:password]@][authority/]repository/resource/path[?branch=…&amp;transactional=true]". With
 * the scheme "cdo", the authority is the repository name.
 */
public final class CDOURIData {

	private String scheme;

	private String userName;

	private String passWord;

	private String authority;

	private String repositoryName;

	private IPath resourcePath;

	private IPath branchPath;

	private boolean transactional;

	/** Creates empty data. */
	public CDOURIData() {
	}

	/** Reads the parts of the URI. */
	public CDOURIData(URI uri) {
		scheme = uri.scheme();
		String[] segments = uri.segments();
		int first = 0;
		if ("cdo".equals(scheme)) { //$NON-NLS-1$
			repositoryName = uri.authority();
		} else {
			String userInfo = uri.userInfo();
			if (userInfo != null) {
				int colon = userInfo.indexOf(':');
				userName = colon < 0 ? userInfo : userInfo.substring(0, colon);
				passWord = colon < 0 ? null : userInfo.substring(colon + 1);
			}
			authority = uri.host() + (uri.port() == null ? "" : ":" + uri.port()); //$NON-NLS-1$ //$NON-NLS-2$
			repositoryName = segments.length > 0 ? segments[0] : null;
			first = 1;
		}
		resourcePath = new Path(String.join("/", java.util.Arrays.copyOfRange(segments, Math.min(first, segments.length), segments.length))); //$NON-NLS-1$
		String query = uri.query();
		if (query != null) {
			for (String parameter : query.split("&")) { //$NON-NLS-1$
				if (parameter.startsWith("branch=")) { //$NON-NLS-1$
					branchPath = new Path(parameter.substring(7));
				} else if (parameter.equals("transactional=true")) { //$NON-NLS-1$
					transactional = true;
				}
			}
		}
	}

	/** Sets the scheme. */
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	/** Returns the server's "host:port", or null in a "cdo" URI. */
	public String getAuthority() {
		return authority;
	}

	/** Returns the repository name. */
	public String getRepositoryName() {
		return repositoryName;
	}

	/** Returns the user name, or null. */
	public String getUserName() {
		return userName;
	}

	/** Returns the password, or null. */
	public String getPassWord() {
		return passWord;
	}

	/** Sets the server's "host:port". */
	public void setAuthority(String authority) {
		this.authority = authority;
	}

	/** Sets the repository name. */
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	/** Returns the resource path, relative to the repository. */
	public IPath getResourcePath() {
		return resourcePath;
	}

	/** Sets the resource path. */
	public void setResourcePath(IPath resourcePath) {
		this.resourcePath = resourcePath;
	}

	/** Sets the branch path. */
	public void setBranchPath(IPath branchPath) {
		this.branchPath = branchPath;
	}

	/** Sets the user name. */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** Sets the password. */
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	/** Sets whether the URI opens a transaction rather than a read-only view. */
	public void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}

	/** Returns the URI of these parts. */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(scheme).append("://"); //$NON-NLS-1$
		if (userName != null) {
			result.append(userName).append(passWord == null ? "" : ":" + passWord).append('@'); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (authority != null) {
			result.append(authority).append('/');
		}
		result.append(repositoryName);
		String path = resourcePath == null ? "" : resourcePath.makeRelative().toString(); //$NON-NLS-1$
		if (!path.isEmpty()) {
			result.append('/').append(path);
		}
		String query = (branchPath == null ? "" : "&branch=" + branchPath) + (transactional ? "&transactional=true" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return query.isEmpty() ? result.toString() : result.append('?').append(query.substring(1)).toString();
	}
}
