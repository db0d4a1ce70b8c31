// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel.jdbcimpl;

import com.sun.forte4j.modules.dbmodel.DBElement;
import com.sun.forte4j.modules.dbmodel.DBElementProvider;
import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/** Data object of a <code>.dbschema</code> file; its node shows the tables and their columns. */
public class DBschemaDataObject extends MultiDataObject {

    public DBschemaDataObject(FileObject primaryFile, DBschemaDataLoader loader)
            throws DataObjectExistsException {
        super(primaryFile, loader);
    }

    /** The schema of the file (null if it cannot be read); its full name is the file's path without the extension. */
    public SchemaElement getSchema() {
        return SchemaElement.forName(getPrimaryFile().getPackageName('/'));
    }

    protected Node createNodeDelegate() {
        return new DataNode(this, new ElementChildren(this));
    }

    /** Children of the file node (tables) or of a table node (columns). */
    private static class ElementChildren extends Children.Keys {
        private final Object owner;

        ElementChildren(Object owner) {
            this.owner = owner;
        }

        protected void addNotify() {
            if (owner instanceof TableElement) {
                setKeys(((TableElement) owner).getColumns());
            } else {
                SchemaElement schema = ((DBschemaDataObject) owner).getSchema();
                setKeys((schema != null) ? schema.getTables() : new Object[0]);
            }
        }

        protected Node[] createNodes(Object key) {
            return new Node[] {new ElementNode((DBElement) key)};
        }
    }

    /** Node of a table or a column, named by its bare name; it provides its element. */
    private static class ElementNode extends AbstractNode implements DBElementProvider {
        private final DBElement element;

        ElementNode(DBElement element) {
            super((element instanceof TableElement) ? new ElementChildren(element) : Children.LEAF);
            this.element = element;
            setName(element.getName().getName());
        }

        public DBElement getDBElement() {
            return element;
        }

        public Node.Cookie getCookie(Class type) {
            return (type == DBElementProvider.class) ? this : super.getCookie(type);
        }
    }
}
