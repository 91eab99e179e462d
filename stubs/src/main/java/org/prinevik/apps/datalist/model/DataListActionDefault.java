// Stand-in for the host platform's list action base.
package org.prinevik.apps.datalist.model;

import org.prinevik.plugin.base.DefaultPlugin;

public abstract class DataListActionDefault extends DefaultPlugin {

    public abstract String getLinkLabel();

    public abstract String getHref();

    public abstract String getTarget();

    public abstract String getHrefParam();

    public abstract String getHrefColumn();

    public abstract String getConfirmation();

    public abstract DataListActionResult executeAction(DataList dataList, String[] rowKeys);
}
