// Stand-in for the host platform's app utilities: the edition check, the current app, the Spring
// context of the host's services and the reading of plugin resources.
package org.prinevik.apps.app.service;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.prinevik.apps.app.dao.FormDefinitionDao;
import org.prinevik.apps.app.dao.PackageDefinitionDao;
import org.prinevik.apps.app.model.AppDefinition;
import org.prinevik.apps.form.dao.FormDataDao;
import org.prinevik.apps.form.service.FormService;
import org.prinevik.plugin.base.PluginManager;
import org.prinevik.workflow.model.WorkflowAssignment;
import org.prinevik.workflow.model.service.WorkflowManager;
import org.prinevik.workflow.model.service.WorkflowUserManager;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class AppUtil {

    private static GenericApplicationContext context;
    private static AppDefinition currentAppDefinition;

    /**
     * The edition check: this stand-in is the community edition.
     */
    public static boolean isEnterprise() {
        return false;
    }

    public static AppDefinition getCurrentAppDefinition() {
        return currentAppDefinition;
    }

    public static void setCurrentAppDefinition(AppDefinition appDef) {
        currentAppDefinition = appDef;
    }

    public static synchronized ApplicationContext getApplicationContext() {
        if (context == null) {
            context = new GenericApplicationContext();
            context.registerBean("workflowManager", WorkflowManager.class);
            context.registerBean("workflowUserManager", WorkflowUserManager.class);
            context.registerBean("pluginManager", PluginManager.class);
            context.registerBean("appService", AppService.class);
            context.registerBean("formService", FormService.class);
            context.registerBean("formDefinitionDao", FormDefinitionDao.class);
            context.registerBean("packageDefinitionDao", PackageDefinitionDao.class);
            context.registerBean("formDataDao", FormDataDao.class);
            context.refresh();
        }
        return context;
    }

    /**
     * Host side: drops the services and their in-memory state, so the next call starts anew.
     */
    public static synchronized void resetApplicationContext() {
        context = null;
    }

    public static String readPluginResource(String className, String path, String[] args, boolean translate) {
        return readPluginResource(className, path, args, translate, null);
    }

    public static String readPluginResource(String className, String path, String[] args, boolean translate, String translationPath) {
        String content;
        try (InputStream in = Class.forName(className).getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            content = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; args != null && i < args.length; i++) {
            content = content.replace("{" + i + "}", args[i]);
        }
        if (translate && translationPath != null) {
            Matcher m = Pattern.compile("@@([^@]+)@@").matcher(content);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(AppPluginUtil.getMessage(m.group(1), className, translationPath)));
            }
            content = m.appendTail(sb).toString();
        }
        return content;
    }

    public static String processHashVariable(String content, WorkflowAssignment assignment, String format, Map replaceMap) {
        return content;
    }
}
