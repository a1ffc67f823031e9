package fr.brarivan.dsl.viewpoint.collab.ui.internal.preferences;

import fr.brarivan.dsl.viewpoint.collab.CDOSiriusActivator;
import fr.brarivan.dsl.viewpoint.collab.api.preferences.CDOSiriusPreferenceKeys;
import fr.brarivan.dsl.viewpoint.collab.ui.api.CDOSiriusUIActivator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.internal.preferences.SortedProperties;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.net4j.util.StringUtil;

/**
 * This class manage the properties file use for retrieving and storing the repositories known by
 * viewpoint collab.
 */
public class RepositoryProperties {
    /** List of repositories. */
    public static final String CONFIG_FILE_COMMENT = "List of repositories";

    /** Name of the configuration file where repositories are store. */
    public static final String CONFIGURATION_FILE_NAME = "repository.properties";

    private File configFile;

    private Properties properties;

    /**
     * Default constructor.
     */
    public RepositoryProperties() {
        // SortedProperties keeps keys ordered, so the stored file and the table built from it by
        // doLoad list aliases in a stable sorted order.
        properties = new SortedProperties();
        // The directory sits under the Eclipse configuration location, so the repository list is
        // shared by every workspace that uses this configuration.
        File configDirectory = new File(Platform.getConfigurationLocation().getURL().getFile(),
                "fr.brarivan.dsl.viewpoint.collab");
        if (!configDirectory.exists()) {
            configDirectory.mkdirs();
        }
        configFile = new File(configDirectory, CONFIGURATION_FILE_NAME);
        try {
            // An empty file is created up front so that loadProperties can open it on first use
            // instead of failing with a missing-file error.
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
        } catch (IOException exception) {
            // Failure is only logged; the instance stays usable, and later load or write calls log
            // their own errors.
            CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, exception.getMessage(), exception);
        }
    }

    /**
     * Write all known repositories in the associate property file.
     */
    public void writeProperties() {
        FileOutputStream output = null;
        try {
            // Opening the stream truncates the file, so the whole map is rewritten on every call
            // and anything removed from properties disappears from disk.
            output = new FileOutputStream(configFile);
            properties.store(output, CONFIG_FILE_COMMENT);
        } catch (IOException exception) {
            CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, exception.getMessage(), exception);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException exception) {
                    CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, exception.getMessage(),
                            exception);
                }
            }
        }
    }

    /**
     * Load from the property file all registered repositories.
     */
    public void loadProperties() {
        FileInputStream input = null;
        try {
            input = new FileInputStream(configFile);
            // Loading merges into the existing map: keys read from the file overwrite matching
            // keys, and entries already present but absent from the file are kept.
            properties.load(input);
        } catch (IOException exception) {
            CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, exception.getMessage(), exception);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException exception) {
                    CDOSiriusUIActivator.getDefault().log(IStatus.ERROR, exception.getMessage(),
                            exception);
                }
            }
        }
    }

    /**
     * Produce a valid alias. If the input alias is empty, it will be replaced by 'Default Alias'. If
     * the input alias is not empty and if it's not exist on your repository preference page, you
     * can use it, otherwise it exist you have to find a new one like 'Your Original Alias' (X).
     *
     * @param alias
     *            Alias entry by the user for a new repository.
     * @param knownDefaultAlias
     *            : Default alias of viewpoint.
     * @return : String which is a valid alias.
     */
    public String getValidAlias(String alias, String knownDefaultAlias) {
        // Three reserved names are gathered: the caller's default alias, the value from the
        // default scope, and the initialization default, which is also the fallback for the
        // default scope lookup.
        String initializationDefaultValue = CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS
                .getInitializationDefaultValue();
        String defaultScopeValue = DefaultScope.INSTANCE
                .getNode(CDOSiriusActivator.PLUGIN_ID).get(
                        CDOSiriusPreferenceKeys.PREF_DEFAULT_REPOSITORY_ALIAS.name(),
                        initializationDefaultValue);
        // An empty known default falls back to the initialization default, so there is always a
        // non-empty reserved name to compare against.
        String defaultAlias = (StringUtil.isEmpty(knownDefaultAlias)) ? initializationDefaultValue
                : knownDefaultAlias;
        String newAlias = (StringUtil.isEmpty(alias)) ? defaultAlias : alias;
        int suffixNumber = 1;
        String correctedAlias = newAlias;
        // The loop stops at the first candidate that is neither a stored key nor one of the
        // reserved names. Example: with "Repo" and "Repo (1)" already stored, input "Repo" yields
        // "Repo (2)".
        while (properties.containsKey(correctedAlias)
                || correctedAlias.equals(defaultAlias)
                || correctedAlias.equals(defaultScopeValue)
                || correctedAlias.equals(initializationDefaultValue)) {
            // Suffixes are always built from the uncorrected alias, so numbers never nest as in
            // "Repo (1) (2)".
            correctedAlias = newAlias + " (" + suffixNumber + ")";
            suffixNumber++;
        }
        return correctedAlias;
    }

    /**
     * Set the given alias and url to the properties file.
     *
     * @param alias
     * @param url
     * @return "null" if it was not previous a property with this alias otherwise return old
     *         associate url.
     */
    public Object setProperty(String alias, String url) {
        return properties.setProperty(alias, url);
    }

    /**
     * Remove associate url to the given alias in the properties file.
     *
     * @param alias
     * @return "null" if it does not exist a property with this alias, otherwise return url.
     */
    public Object removeProperty(String alias) {
        return properties.remove(alias);
    }

    /**
     * Return all properties known for repositories.
     *
     * @return {@link Properties}
     */
    public Properties getProperties() {
        // The live map is returned, so callers that change it change what writeProperties will
        // save.
        return properties;
    }

    /**
     * Return properties file where they save all known repositories.
     *
     * @return {@link File}
     */
    public File getConfigFile() {
        return configFile;
    }
}
