// Stand-in for the host platform's user manager: the current user is set per thread by the host.
package org.prinevik.workflow.model.service;

public class WorkflowUserManager {

    private final ThreadLocal<String> currentUser = new ThreadLocal<>();

    public String getCurrentUsername() {
        return currentUser.get();
    }

    /**
     * Host side: sets the user for this thread.
     */
    public void setCurrentThreadUser(String username) {
        currentUser.set(username);
    }
}
