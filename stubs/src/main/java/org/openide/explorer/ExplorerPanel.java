// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.explorer;

import javax.swing.JPanel;

/** A panel holding an explorer manager; the views inside it find the manager through their parents. */
public class ExplorerPanel extends JPanel {
    private final ExplorerManager manager = new ExplorerManager();

    public ExplorerManager getExplorerManager() {
        return manager;
    }
}
