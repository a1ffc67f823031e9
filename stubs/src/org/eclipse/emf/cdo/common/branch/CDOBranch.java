/* Stand-in for CDO's CDOBranch (CDO is not served by any registry). */
package org.eclipse.emf.cdo.common.branch;

/** A line of commits of a repository; the stand-in's repositories have only their main branch. */
public interface CDOBranch {
}
