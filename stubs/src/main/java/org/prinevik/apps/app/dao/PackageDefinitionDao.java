// Stand-in for the host platform's package definition store; the plugin only passes it on.
package org.prinevik.apps.app.dao;

public class PackageDefinitionDao {
}
