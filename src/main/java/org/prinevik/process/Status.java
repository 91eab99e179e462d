package org.prinevik.process;

/**
 * A status key (Approved, Rejected, Clarification, Reassignment, Withdrawal, Completed, or "" for
 * none) and the value written for it.
 */
public class Status {

    private final String key;
    private final String value;

    public Status(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
