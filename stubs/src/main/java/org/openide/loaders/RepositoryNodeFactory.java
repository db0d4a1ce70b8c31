// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

import java.util.Arrays;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/** Makes nodes of the repository. */
public abstract class RepositoryNodeFactory {
    private static final RepositoryNodeFactory DEFAULT = new RepositoryNodeFactory() {
        public Node repository(final DataFilter f) {
            Children ch = new Children.Keys() {
                protected void addNotify() {
                    setKeys(Arrays.asList(Repository.getDefault().getFileSystems()));
                }

                protected Node[] createNodes(Object key) {
                    DataFolder root = DataFolder.findFolder(((FileSystem) key).getRoot());
                    return new Node[] { root.getClonedNodeDelegate(f) };
                }
            };
            AbstractNode n = new AbstractNode(ch);
            n.setName("Repository"); // NOI18N
            return n;
        }
    };

    public static RepositoryNodeFactory getDefault() {
        return DEFAULT;
    }

    /** A new node whose children are the mounted file systems' root folders, showing the accepted objects. */
    public abstract Node repository(DataFilter f);
}
