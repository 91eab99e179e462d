// Stand-in for the host platform's process tool interface.
package org.prinevik.plugin.base;

import java.util.Map;

public interface ApplicationPlugin extends Plugin {

    Object execute(Map properties);
}
