// Stand-in for the host platform's plugin interface.
package org.prinevik.plugin.base;

public interface Plugin {

    String getName();

    String getVersion();

    String getDescription();

    String getLabel();

    String getClassName();
}
