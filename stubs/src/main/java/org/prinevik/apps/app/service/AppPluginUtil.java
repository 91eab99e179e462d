// Stand-in for the host platform's plugin helpers: messages from the plugin's own bundles.
package org.prinevik.apps.app.service;

import java.util.Map;
import java.util.ResourceBundle;

import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.plugin.base.Plugin;
import org.prinevik.workflow.model.WorkflowAssignment;

public class AppPluginUtil {

    /**
     * A key that is not found comes back as it is.
     */
    public static String getMessage(String key, String className, String translationPath) {
        try {
            return ResourceBundle.getBundle(translationPath, java.util.Locale.ROOT, Class.forName(className).getClassLoader()).getString(key);
        } catch (Exception e) {
            return key;
        }
    }

    public static Map getDefaultProperties(Plugin plugin, Map properties, AppDefinition appDef, WorkflowAssignment assignment) {
        return properties;
    }
}
