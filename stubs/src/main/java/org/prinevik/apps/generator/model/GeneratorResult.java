// Stand-in for the host platform's result of an app generator.
package org.prinevik.apps.generator.model;

public class GeneratorResult {

    private boolean error;
    private String message;
    private String itemId;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
