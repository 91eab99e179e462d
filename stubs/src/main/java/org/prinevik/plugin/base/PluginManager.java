// Stand-in for the host platform's plugin manager: plugins by class name, FreeMarker templates.
package org.prinevik.plugin.base;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import org.prinevik.apps.app.service.AppUtil;

public class PluginManager {

    private final Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);

    public Plugin getPlugin(String className) {
        try {
            return (Plugin) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getPluginFreeMarkerTemplate(Map model, String className, String path, String translationPath) {
        try {
            String source = AppUtil.readPluginResource(className, path, null, true, translationPath);
            StringWriter out = new StringWriter();
            new Template(path, new StringReader(source), configuration).process(model, out);
            return out.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
