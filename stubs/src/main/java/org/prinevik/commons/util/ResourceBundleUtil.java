// Stand-in for the host platform's own messages, read from message/platform.properties.
package org.prinevik.commons.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ResourceBundleUtil {

    public static String getMessage(String key) {
        return getMessage(key, null);
    }

    public static String getMessage(String key, Object[] args) {
        String message = ResourceBundle.getBundle("message/platform").getString(key);
        return args == null ? message : MessageFormat.format(message, args);
    }
}
