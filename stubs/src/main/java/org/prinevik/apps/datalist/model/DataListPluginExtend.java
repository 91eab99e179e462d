// Stand-in for the host platform's interface of list plugins that render extra html.
package org.prinevik.apps.datalist.model;

public interface DataListPluginExtend {

    String getHTML(DataList dataList);

    String getIcon();
}
