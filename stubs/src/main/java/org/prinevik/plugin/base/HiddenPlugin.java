// Stand-in for the host platform's marker of plugins that are not listed on their own.
package org.prinevik.plugin.base;

public interface HiddenPlugin {
}
