/*
 * At bundle start, registers six plugin services with the OSGi framework when
 * AppUtil.isEnterprise() reports true, and otherwise only logs an info message. The registrations
 * are kept in registrationList so that stop can unregister them. getVersion reads a version string
 * from the plugin's message bundle on first use and caches it in a static field.
 */
package org.prinevik.process;

import java.util.ArrayList;
import java.util.Collection;

import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.commons.util.LogUtil;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    protected Collection<ServiceRegistration> registrationList;
    
    private static String version = null;

    public void start(BundleContext context) {
        // The list is created before the try, so stop has a list to iterate even when nothing was
        // registered.
        registrationList = new ArrayList<ServiceRegistration>();
        try{
            if(AppUtil.isEnterprise()) {
                // Register plugin here
                registrationList.add(context.registerService(AssignmentFormActions.class.getName(), new AssignmentFormActions(), null));
                registrationList.add(context.registerService(ProcessListMenu.class.getName(), new ProcessListMenu(), null));
                registrationList.add(context.registerService(AssignmentDatalistAction.class.getName(), new AssignmentDatalistAction(), null));
                registrationList.add(context.registerService(ApprovalProcessGenerator.class.getName(), new ApprovalProcessGenerator(), null));
                registrationList.add(context.registerService(AssignmentProcessGenerator.class.getName(), new AssignmentProcessGenerator(), null));
                registrationList.add(context.registerService(ProcessCommentField.class.getName(), new ProcessCommentField(), null));
            } else {
                LogUtil.info(Activator.class.getName(), "This plugin jar does not support community version");
            }
        } catch (Exception e) {
            // Any exception from the edition check or from a registration ends up here and logs
            // the same message. Registrations added before the failure stay in the list and are
            // unregistered in stop.
            LogUtil.info(Activator.class.getName(), "This plugin jar does not support community version");
        }
        
    }

    public void stop(BundleContext context) {
        // Services are unregistered in the order they were registered.
        for (ServiceRegistration registration : registrationList) {
            registration.unregister();
        }
    }

    public static String getVersion(){
        if (version == null) {
            String key = "ProcessEnhancement.version";
            String v = AppPluginUtil.getMessage(key, AssignmentFormActions.class.getName(), "message/ProcessEnhancement");
            // A result that still contains the key is taken to mean the message was not resolved.
            // In that case the key itself is returned and nothing is cached, so the next call
            // looks it up again.
            if (v.contains(key)) {
                return key;
            }
            version = v;
        }
        return version;
    }
}
