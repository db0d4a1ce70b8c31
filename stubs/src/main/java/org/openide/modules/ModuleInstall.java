// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.modules;

/** A module's hooks, called by the host when it installs, starts or removes the module. */
public class ModuleInstall {
    /** Called each time the module is started. */
    public void restored() {
    }

    /** Called when the module is removed. */
    public void uninstalled() {
    }
}
