// Stand-in for the host platform's userview menu base.
package org.prinevik.apps.userview.model;

import org.prinevik.plugin.base.DefaultPlugin;

public abstract class UserviewMenu extends DefaultPlugin {

    public abstract String getRenderPage();
}
