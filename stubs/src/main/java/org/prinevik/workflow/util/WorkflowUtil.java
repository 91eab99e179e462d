// Stand-in for the host platform's workflow utility: only the request accessor.
package org.prinevik.workflow.util;

import javax.servlet.http.HttpServletRequest;

public class WorkflowUtil {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    /**
     * The request the host set for this thread (null if none).
     */
    public static HttpServletRequest getHttpServletRequest() {
        return REQUEST.get();
    }

    /**
     * Host side: sets the request for this thread.
     */
    public static void setHttpServletRequest(HttpServletRequest request) {
        REQUEST.set(request);
    }
}
