// A small replacement for the IDE's database-schema model.
package com.sun.forte4j.modules.dbmodel;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A schema read from a <code>.dbschema</code> XML file of a mounted folder. Its full name is the
 * file's path without the extension ("db/orders").
 */
public class SchemaElement extends DBElement {
    /** Loaded schemas by full name. */
    private static final Map cache = new HashMap();

    private final TableElement[] tables;
    private FileObject file;
    private long time;

    private SchemaElement(String fullName, Element root) throws IOException {
        super(fullName);
        if (!"schema".equals(root.getTagName())) {
            throw new IOException("not a schema: " + fullName);
        }
        List tableElements = children(root, "table");
        tables = new TableElement[tableElements.size()];
        for (int i = 0; i < tables.length; i++) {
            Element t = (Element) tableElements.get(i);
            tables[i] = new TableElement(this, attribute(t, "name"));
            List cols = children(t, "column");
            tables[i].columns = new ColumnElement[cols.size()];
            for (int j = 0; j < cols.size(); j++) {
                Element c = (Element) cols.get(j);
                String type = attribute(c, "type");
                try {
                    tables[i].columns[j] = new ColumnElement(tables[i], attribute(c, "name"),
                        Types.class.getField(type).getInt(null));
                } catch (ReflectiveOperationException e) {
                    throw new IOException("unknown column type " + type + " in " + fullName);
                }
            }
        }
        // keys last, as foreign keys may refer to any table
        for (int i = 0; i < tables.length; i++) {
            Element t = (Element) tableElements.get(i);
            List pks = children(t, "primary-key");
            if (pks.size() > 0) {
                Element pk = (Element) pks.get(0);
                String name = pk.getAttribute("name");
                tables[i].primaryKey = new UniqueKeyElement(tables[i], name.length() == 0 ? "PK" : name,
                    columns(tables[i], children(pk, "column"), "name"));
            }
            List fks = children(t, "foreign-key");
            tables[i].foreignKeys = new ForeignKeyElement[fks.size()];
            for (int j = 0; j < fks.size(); j++) {
                Element fk = (Element) fks.get(j);
                TableElement ref = getTable(DBIdentifier.create(attribute(fk, "references")));
                if (ref == null) {
                    throw new IOException("unknown table " + fk.getAttribute("references") + " in " + fullName);
                }
                List pairs = children(fk, "column-pair");
                tables[i].foreignKeys[j] = new ForeignKeyElement(tables[i], attribute(fk, "name"), ref,
                    columns(tables[i], pairs, "local"), columns(ref, pairs, "referenced"));
            }
        }
    }

    /**
     * Finds the schema of the file <code>&lt;fullName&gt;.dbschema</code> in the mounted folders.
     * A loaded schema is reused while its file is unchanged; null when there is no such file or it
     * cannot be read.
     */
    public static synchronized SchemaElement forName(String fullName) {
        if (fullName == null || fullName.length() == 0) {
            return null;
        }
        int i = fullName.lastIndexOf('/');
        FileObject fo = Repository.getDefault().find((i == -1) ? "" : fullName.substring(0, i).replace('/', '.'),
            fullName.substring(i + 1), "dbschema");
        SchemaElement schema = (SchemaElement) cache.get(fullName);
        if (fo == null || !fo.isData()) {
            cache.remove(fullName);
            return null;
        }
        long time = fo.lastModified().getTime();
        if (schema == null || schema.file != fo || schema.time != time) {
            cache.remove(fullName);
            schema = null;
            try {
                InputStream in = fo.getInputStream();
                try {
                    schema = new SchemaElement(fullName,
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
                } finally {
                    in.close();
                }
                schema.file = fo;
                schema.time = time;
                cache.put(fullName, schema);
            } catch (Exception e) {
                ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
            }
        }
        return schema;
    }

    public TableElement[] getTables() {
        return (TableElement[]) tables.clone();
    }

    /** The table with the bare name of <code>name</code>, or null. */
    public TableElement getTable(DBIdentifier name) {
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].getName().getName().equals(name.getName())) {
                return tables[i];
            }
        }
        return null;
    }

    /** The child elements of <code>parent</code> with the given tag. */
    private static List children(Element parent, String tag) {
        List result = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
                result.add(n);
            }
        }
        return result;
    }

    private static String attribute(Element e, String name) throws IOException {
        String value = e.getAttribute(name);
        if (value.length() == 0) {
            throw new IOException("<" + e.getTagName() + "> without " + name);
        }
        return value;
    }

    /** The columns of <code>table</code> named by the attribute <code>name</code> of the elements. */
    private static ColumnElement[] columns(TableElement table, List elements, String name) throws IOException {
        ColumnElement[] result = new ColumnElement[elements.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = table.getColumn(DBIdentifier.create(attribute((Element) elements.get(i), name)));
            if (result[i] == null) {
                throw new IOException("unknown column " + table.getName().getFullName() + "."
                    + ((Element) elements.get(i)).getAttribute(name));
            }
        }
        return result;
    }
}
