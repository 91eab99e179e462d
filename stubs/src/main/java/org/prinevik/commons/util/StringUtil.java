// Stand-in for the host platform's string helpers: regex and javascript/xml escaping.
package org.prinevik.commons.util;

public class StringUtil {

    public static String escapeRegex(String value) {
        return value.replaceAll("([\\\\^$.|?*+()\\[\\]{}])", "\\\\$1");
    }

    public static String escapeString(String value, String format, Object options) {
        if ("javascript".equals(format)) {
            return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
        } else if ("xml".equals(format)) {
            return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
        }
        return value;
    }
}
