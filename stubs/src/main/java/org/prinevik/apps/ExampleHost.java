// The example: the host's part of loading the bundle. Starts an embedded Felix framework, hands its
// context to the bundle's Activator, creates the six plugins by class name as the host does, prints
// each one's label and version, then stops the bundle and the framework.
package org.prinevik.apps;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.plugin.base.Plugin;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.process.Activator;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();

        Activator activator = new Activator();
        activator.start(framework.getBundleContext());
        PluginManager pluginManager = (PluginManager) AppUtil.getApplicationContext().getBean("pluginManager");
        for (String name : new String[]{"AssignmentFormActions", "ProcessListMenu", "AssignmentDatalistAction",
            "ApprovalProcessGenerator", "AssignmentProcessGenerator", "ProcessCommentField"}) {
            Plugin plugin = pluginManager.getPlugin("org.prinevik.process." + name);
            System.out.println(plugin.getLabel() + " " + plugin.getVersion());
        }
        activator.stop(framework.getBundleContext());

        framework.stop();
        framework.waitForStop(10000);
    }
}
