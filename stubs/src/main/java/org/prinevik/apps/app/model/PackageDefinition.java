// Stand-in for the host platform's process package of an app: its XPDL and its mappings, keyed
// by "processDefId::activityDefId" (or participant id).
package org.prinevik.apps.app.model;

import java.util.HashMap;
import java.util.Map;

public class PackageDefinition {

    private String id;
    private Long version;
    private String xpdl;
    private final Map<String, Map<String, Object>> participantMappings = new HashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> toolMappings = new HashMap<String, Map<String, Object>>();
    private final Map<String, PackageActivityForm> formMappings = new HashMap<String, PackageActivityForm>();

    public PackageDefinition(String id, Long version, String xpdl) {
        this.id = id;
        this.version = version;
        this.xpdl = xpdl;
    }

    public String getId() {
        return id;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public String getXpdl() {
        return xpdl;
    }

    public void setXpdl(String xpdl) {
        this.xpdl = xpdl;
    }

    public Map<String, Map<String, Object>> getParticipantMappings() {
        return participantMappings;
    }

    public Map<String, Map<String, Object>> getToolMappings() {
        return toolMappings;
    }

    public Map<String, PackageActivityForm> getFormMappings() {
        return formMappings;
    }
}
