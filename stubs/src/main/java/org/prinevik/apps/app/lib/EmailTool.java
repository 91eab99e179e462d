// Stand-in for the host platform's email process tool: logs the mail it would send.
package org.prinevik.apps.app.lib;

import java.util.Map;

import org.prinevik.commons.util.LogUtil;
import org.prinevik.plugin.base.ApplicationPlugin;
import org.prinevik.plugin.base.DefaultPlugin;

public class EmailTool extends DefaultPlugin implements ApplicationPlugin {

    public Object execute(Map properties) {
        LogUtil.info(getClassName(), "Mail to " + properties.get("toParticipantId") + " for record " + properties.get("recordId") + ": " + properties.get("subject"));
        return null;
    }
}
