/*
 * Checks, inside the running workbench, that the UI plug-in is active and that its start has
 * placed its own providers where CDO and Sirius look them up. These are the credentials provider
 * for repositories, the OpenID Connect provider, the error message provider of the Sirius editor
 * log listener, and the file getter for cdo paths. It also checks that the plug-in's resource
 * bundle loads and that its Messages field matches the bundle's text.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import fr.brarivan.dsl.viewpoint.collab.api.CDOAuthenticationManagerRegistry;
import fr.brarivan.dsl.viewpoint.collab.internal.session.OpenIDConnectAuthenticationManagerProvider;
import fr.brarivan.dsl.viewpoint.collab.model.cdoconfig.RepositoryConfig;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;
import fr.brarivan.dsl.viewpoint.collab.ui.api.Messages;
import fr.brarivan.dsl.viewpoint.collab.ui.credentials.DefaultCredentialsProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.CollabErrorMessageProvider;
import fr.brarivan.dsl.viewpoint.collab.ui.internal.credentials.oidc.OpenIDConnectCredentialProvider;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sirius.common.tools.api.resource.FileProvider;
import org.eclipse.sirius.ui.business.internal.dialect.LogThroughActiveDialectEditorLogListener;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Job 1: the workbench starts the plug-in, and its start wires the collaborative parts into Sirius
 * and CDO.
 */
public class PluginStartTest {

	@Test
	public void startRegistersTheCollaborativeParts() {
		assertNotNull(CDOSiriusUIActivator.getDefault());
		// ACTIVE means the bundle's start has completed, which the registry checks below depend
		// on.
		assertEquals(Bundle.ACTIVE, Platform.getBundle(CDOSiriusUIActivator.ID).getState());

		// A config holding only a name, with no connection settings, still has to get the default
		// credentials provider.
		RepositoryConfig anyRepository = new RepositoryConfig();
		anyRepository.setRepositoryName("anyRepository");
		assertInstanceOf(DefaultCredentialsProvider.class,
				CDOAuthenticationManagerRegistry.getAuthenticationManager(anyRepository));
		assertInstanceOf(OpenIDConnectCredentialProvider.class,
				OpenIDConnectAuthenticationManagerProvider.getAuthenticationManager());
		// Sirius editors report errors through this listener, so the collaborative provider has to
		// have replaced its error message provider.
		assertInstanceOf(CollabErrorMessageProvider.class,
				LogThroughActiveDialectEditorLogListener.INSTANCE.getErrorMessageProvider());

		// A cdo image path goes to the collaborative file getter, which answers with a file even
		// when no repository holds the image.
		File file = FileProvider.getDefault().getFile(new Path("cdo:/project/images/missing.png"), null);
		assertEquals("NOT_FOUND_FILE", file.getName());

		// The name comes from the bundle's localization file through the platform, not from a Java
		// constant.
		assertEquals("Collaborative Modeling UI", Platform.getResourceBundle(Platform.getBundle(CDOSiriusUIActivator.ID)).getString("pluginName"));
		assertNotNull(Messages.CDOSiriusUIActivator_invalidationErrorTitle);
		// Equal strings show that the Messages class loaded its field from the same bundle file,
		// not a missing-key placeholder.
		assertEquals(Platform.getResourceBundle(Platform.getBundle(CDOSiriusUIActivator.ID))
				.getString("CDOSiriusUIActivator_invalidationErrorTitle"), Messages.CDOSiriusUIActivator_invalidationErrorTitle);
	}
}
