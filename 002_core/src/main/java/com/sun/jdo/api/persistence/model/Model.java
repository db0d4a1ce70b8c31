/*
 * Keeps, for each persistence-capable class, a pair of a persistence element and a mapping
 * element, read on first use from the XML .mapping file that sits beside the class's source.
 * getEntry is the single way in: it checks the classes map, or else finds the file, parses it with
 * read (readPersistence, then readMapping) and caches the pair. storeClass goes the other way
 * through write. Java facts come from the IDE source model through getJavaClass and getJavaField,
 * and JDK type facts from loadClass; together they drive addFieldElement and the checks in
 * validateClass. The classes map is the shared state: reloadClass drops entries and renameListener
 * rekeys them.
 */
package com.sun.jdo.api.persistence.model;

import com.sun.forte4j.modules.dbmodel.ColumnElement;
import com.sun.forte4j.modules.dbmodel.DBIdentifier;
import com.sun.forte4j.modules.dbmodel.SchemaElement;
import com.sun.forte4j.modules.dbmodel.TableElement;
import com.sun.jdo.api.persistence.model.jdo.ConcurrencyGroupElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceClassElement;
import com.sun.jdo.api.persistence.model.jdo.PersistenceFieldElement;
import com.sun.jdo.api.persistence.model.jdo.RelationshipElement;
import com.sun.jdo.api.persistence.model.jdo.impl.ConcurrencyGroupElementImpl;
import com.sun.jdo.api.persistence.model.mapping.MappingClassElement;
import com.sun.jdo.api.persistence.model.mapping.MappingFieldElement;
import com.sun.jdo.api.persistence.model.util.ModelValidationException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.openide.ErrorManager;
import org.openide.cookies.SourceCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataObject;
import org.openide.src.ClassElement;
import org.openide.src.FieldElement;
import org.openide.src.Identifier;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The persistence model over the mounted sources: a class is persistence
 * capable when a <code>&lt;Class&gt;.mapping</code> file lies beside its
 * source. The file (plain XML) holds the class's persistence and mapping; the
 * model reads it on first use, keeps one element pair per class and writes it
 * back on request. Java facts (fields, types, modifiers) come from the source
 * model of the IDE.
 */
public class Model {
    /** Collection implementations offered for a collection field, default first. */
    private static final String[] COLLECTION_CLASSES =
        {"java.util.HashSet", "java.util.ArrayList", "java.util.Vector"}; // NOI18N

    /**
     * Created by getDefault on its first call and null until then.
     */
    private static Model defaultModel;

    /** class name -> {PersistenceClassElement, MappingClassElement} */
    private final Map classes = new HashMap();

    /** Keeps the cache keyed by the class name when a class element is renamed. */
    private final PropertyChangeListener renameListener = new PropertyChangeListener() {
        // Attached in read to every persistence element that is loaded, so renaming an element
        // through its own API keeps its pair reachable under the new name.
        public void propertyChange(PropertyChangeEvent e) {
            // Only a name change of a cached class is handled. For example, renaming a.B to a.C
            // moves the same pair array from key a.B to key a.C, and replaces any pair that was
            // already under a.C.
            if ("name".equals(e.getPropertyName()) && classes.containsKey(e.getOldValue())) // NOI18N
                classes.put(e.getNewValue(), classes.remove(e.getOldValue()));
        }
    };

    /** The one model over the mounted sources. */
    public static synchronized Model getDefault() {
        // The method is synchronized on the class, so concurrent first calls build a single
        // instance.
        if (defaultModel == null)
            defaultModel = new Model();
        return defaultModel;
    }

    /** The persistence of the class, or null for null or a class without a .mapping file. */
    public PersistenceClassElement getPersistenceClass(String className) {
        // getEntry may read and cache the .mapping file first; slot 0 of the pair holds the
        // persistence element.
        Object[] entry = getEntry(className);
        return (entry != null) ? (PersistenceClassElement)entry[0] : null;
    }

    /** The mapping of the class, or null for null or a class without a .mapping file. */
    public MappingClassElement getMappingClass(String className) {
        // Slot 1 of the cached pair holds the mapping element, so this call also loads the
        // persistence element when neither was cached.
        Object[] entry = getEntry(className);
        return (entry != null) ? (MappingClassElement)entry[1] : null;
    }

    /** The declared type of the Java field in source form, or null when unknown. */
    public String getFieldType(String className, String fieldName) {
        // addFieldElement and getRelatedClass pass this text to isPersistent and isCollection, so
        // its exact form decides their answers.
        FieldElement field = getJavaField(className, fieldName);
        return (field != null) ? field.getType().toString() : null;
    }

    /** True when the type names a JDK class that is a java.util.Collection. */
    public boolean isCollection(String typeName) {
        // loadClass only sees classes visible to this class's loader, so project classes and
        // unknown names give false rather than an exception. For example, java.util.Set gives true
        // and java.lang.String gives false.
        Class type = loadClass(typeName);
        return type != null && Collection.class.isAssignableFrom(type);
    }

    /** True when the named class is persistence capable. */
    public boolean isPersistent(String className) {
        // Any class whose .mapping file exists and parses counts, even a zero-size file, because
        // read leaves an empty pair for it.
        return getPersistenceClass(className) != null;
    }

    /** True when the Java field exists and is neither static nor final. */
    public boolean isPersistentAllowed(String className, String fieldName) {
        // A field missing from the source gives false. The mask rejects a field with either
        // modifier, such as a static counter or a static final constant.
        FieldElement field = getJavaField(className, fieldName);
        return field != null
            && (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0;
    }

    /**
     * Makes the Java field persistent: a relationship when its type is
     * persistence capable or a collection, else a plain field.
     */
    public PersistenceFieldElement addFieldElement(PersistenceClassElement pce, String fieldName)
            throws ModelException {
        // The type is null when the field is not in the source. isPersistent(null) and
        // isCollection(null) are both false, so such a field becomes a plain field.
        String type = getFieldType(pce.getName(), fieldName);
        PersistenceFieldElement field;
        // A persistent type gives a single-valued relationship that keeps the bounds the new
        // element starts with; only collection types get the changes below.
        if (isPersistent(type) || isCollection(type)) {
            RelationshipElement relationship = new RelationshipElement(fieldName, pce);
            if (isCollection(type)) {
                // Integer.MAX_VALUE serves as the unbounded upper bound; write stores it as a
                // decimal string and intAttr parses it back.
                relationship.setUpperBound(Integer.MAX_VALUE);
                // For java.util.List this picks java.util.ArrayList, the first entry of
                // COLLECTION_CLASSES that List accepts. For java.util.Collection it picks
                // java.util.HashSet.
                relationship.setCollectionClass(getDefaultCollectionClass(type));
            }
            field = relationship;
        } else
            field = new PersistenceFieldElement(fieldName, pce);
        // The field is added to its class before it is returned; no mapping field is created here.
        pce.addField(field);
        return field;
    }

    /** Removes the persistence field from its class; the mapping is removed separately. */
    public void removeFieldElement(PersistenceFieldElement field) throws ModelException {
        // Null is ignored. Only the persistence side changes, which is why updateClass prunes
        // mapping fields on its own.
        if (field != null)
            field.getDeclaringClass().removeField(field);
    }

    /** The default implementation class for a collection type, or null. */
    public String getDefaultCollectionClass(String typeName) throws ModelException {
        // An empty list, for example for java.lang.String or an unknown type, yields null.
        List supported = getSupportedCollectionClasses(typeName);
        return supported.isEmpty() ? null : (String)supported.get(0);
    }

    /** The implementation class names valid for the collection type (never null). */
    public List getSupportedCollectionClasses(String typeName) {
        List supported = new ArrayList();
        // A null type ends the loop at once, so an unknown name gives an empty list.
        Class type = loadClass(typeName);
        // A candidate is kept when the field type accepts it, and the order of COLLECTION_CLASSES
        // is preserved. For java.util.Set only java.util.HashSet remains; for java.util.Vector
        // only java.util.Vector remains.
        for (int i = 0; type != null && i < COLLECTION_CLASSES.length; i++)
            if (type.isAssignableFrom(loadClass(COLLECTION_CLASSES[i])))
                supported.add(COLLECTION_CLASSES[i]);
        return supported;
    }

    /**
     * The class on the other side: the element class when set, else the
     * field's type when it is not a collection, else null.
     */
    public String getRelatedClass(RelationshipElement relationship) {
        // An explicit element class wins, which is how a collection relationship names its other
        // side. A blank string is treated as unset.
        String elementClass = relationship.getElementClass();
        if (elementClass != null && elementClass.length() > 0)
            return elementClass;
        String type = getFieldType(relationship.getDeclaringClass().getName(), relationship.getName());
        // A collection field without an element class gives null, because the collection type
        // names no persistent class.
        return (type != null && !isCollection(type)) ? type : null;
    }

    /** Writes the class's elements to its .mapping file and clears their modified flags. */
    public void storeClass(String className) throws IOException {
        // Only cached classes are written. An uncached class returns without touching the disk,
        // since nothing was loaded that could have changed.
        Object[] entry = (Object[])classes.get(className);
        if (entry == null)
            return;
        FileObject fo = findFile(className, "mapping"); // NOI18N
        // With no .mapping file yet, one is created in the folder of the source file under the
        // same base name, so Order.java gets Order.mapping beside it.
        if (fo == null) {
            FileObject source = findFile(className, "java"); // NOI18N
            // When neither file exists, the class name becomes the exception message.
            if (source == null)
                throw new IOException(className);
            fo = source.getParent().createData(source.getName(), "mapping"); // NOI18N
        }
        OutputStream out = fo.getOutputStream();
        try {
            write((PersistenceClassElement)entry[0], (MappingClassElement)entry[1], out);
        } finally {
            // Closing in finally keeps the stream from staying open when write throws. The
            // modified flags below are cleared only after a write that succeeded.
            out.close();
        }
        ((PersistenceClassElement)entry[0]).setModified(false);
        ((MappingClassElement)entry[1]).setModified(false);
    }

    /** Forgets the class's elements: the next use reads the file again. */
    public void reloadClass(String className) {
        // The next getPersistenceClass or getMappingClass call rereads the file; elements already
        // handed out are no longer the cached ones.
        classes.remove(className);
    }

    /** After a parse: drops persistence and mapping fields whose Java field is gone. */
    public void updateClass(String className) {
        Object[] entry = (Object[])classes.get(className);
        // Uncached classes and classes without readable source are skipped, so nothing is loaded
        // only to be pruned.
        ClassElement javaClass = (entry != null) ? getJavaClass(className) : null;
        if (javaClass == null)
            return;
        try {
            PersistenceFieldElement[] fields = ((PersistenceClassElement)entry[0]).getFields();
            // Each persistence field is matched by name against the parsed source, so a field
            // renamed in the source counts as gone and is dropped.
            for (int i = 0; i < fields.length; i++)
                if (javaClass.getField(Identifier.create(fields[i].getName())) == null)
                    removeFieldElement(fields[i]);
            MappingClassElement mce = (MappingClassElement)entry[1];
            // Mapping fields go through the same name test separately, because removeFieldElement
            // leaves the mapping side alone.
            MappingFieldElement[] mappings = mce.getFields();
            for (int i = 0; i < mappings.length; i++)
                if (javaClass.getField(Identifier.create(mappings[i].getName())) == null)
                    mce.removeField(mappings[i]);
        } catch (ModelException e) {
            // A failure is only logged. Fields removed before it stay removed, and the rest stay
            // in place.
            ErrorManager.getDefault().notify(ErrorManager.INFORMATIONAL, e);
        }
    }

    /** True when the class's elements changed since they were read or stored. */
    public boolean isModified(String className) {
        Object[] entry = (Object[])classes.get(className);
        // An uncached class reports false; for a cached class, a change in either element counts.
        return entry != null && (((PersistenceClassElement)entry[0]).isModified()
                                 || ((MappingClassElement)entry[1]).isModified());
    }

    /**
     * Validates the persistence-capable class: one ModelValidationException
     * (0 error, 1 warning) per problem, its message from the bundle.
     */
    public Collection validate(String className, ResourceBundle bundle) {
        // The result is never null. An empty list means no problem was found, and that includes a
        // class without a .mapping file.
        Collection problems = new ArrayList();
        validateClass(className, bundle, problems);
        return problems;
    }

    private void validateClass(String className, ResourceBundle bundle, Collection problems) {
        PersistenceClassElement pce = getPersistenceClass(className);
        MappingClassElement mce = getMappingClass(className);
        Object classObject = getJavaClass(className);
        // No pair while a .mapping file exists means getEntry could not parse the file. Without
        // the file, the class is simply not persistent and nothing is reported.
        if (pce == null) {
            if (findFile(className, "mapping") != null) // NOI18N
                problems.add(problem(ModelValidationException.ERROR, classObject, bundle, "MSG_MappingNotReadable", className, null)); // NOI18N
            return;
        }
        // The offending object falls back from the Java class to the persistence element, so every
        // problem has one.
        if (classObject == null)
            classObject = pce;
        String schemaName = mce.getDatabaseRoot();
        // A blank schema name skips the lookup and is reported as MSG_NoSchema; a non-blank name
        // that does not resolve is reported as MSG_SchemaNotFound.
        SchemaElement schema = isEmpty(schemaName) ? null : SchemaElement.forName(schemaName);
        List classTables = null; // the class's tables, once its primary table is found
        if (isEmpty(schemaName))
            problems.add(problem(ModelValidationException.ERROR, classObject, bundle, "MSG_NoSchema", className, null)); // NOI18N
        else if (schema == null)
            problems.add(problem(ModelValidationException.ERROR, classObject, bundle, "MSG_SchemaNotFound", className, schemaName)); // NOI18N
        // Table and column checks need a resolved schema. Without one, only the unmapped-field
        // warning and the related-class check run.
        if (schema != null) {
            String primary = mce.getPrimaryTable();
            if (isEmpty(primary))
                problems.add(problem(ModelValidationException.ERROR, classObject, bundle, "MSG_NoPrimaryTable", className, null)); // NOI18N
            else if (schema.getTable(DBIdentifier.create(primary)) == null)
                problems.add(problem(ModelValidationException.ERROR, classObject, bundle, "MSG_TableNotFound", className, primary)); // NOI18N
            else {
                // For primary ORDERS and secondary ADDR this gives [ADDR, ORDERS]. classTables
                // stays null when the primary table is missing, and null lets local columns match
                // any table of the schema.
                classTables = new ArrayList(mce.getSecondaryTables().keySet());
                classTables.add(primary);
            }
            Map secondary = mce.getSecondaryTables();
            // Each secondary table name is checked, and so are both columns of each of its key
            // pairs, against the whole schema.
            for (Iterator i = secondary.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                if (schema.getTable(DBIdentifier.create((String)e.getKey())) == null)
                    problems.add(problem(ModelValidationException.ERROR, classObject, bundle, "MSG_TableNotFound", className, e.getKey())); // NOI18N
                checkColumns(schema, pairColumns((List)e.getValue()), null, classObject, bundle,
                             "MSG_KeyColumnNotFound", (String)e.getKey(), problems); // NOI18N
            }
        }
        PersistenceFieldElement[] fields = pce.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            // The offending object for this field is the Java field while the source still has it,
            // or else the persistence field.
            Object fieldObject = getJavaField(className, name);
            if (fieldObject == null)
                fieldObject = fields[i];
            MappingFieldElement mfe = mce.getField(name);
            // the field's own columns lie in the class's tables, the others anywhere in the schema
            List local = (mfe != null) ? mfe.getLocalColumns() : new ArrayList();
            List other = new ArrayList();
            if (mfe != null) {
                // Only the second, foreign column of each column pair is taken; join pairs
                // contribute both of their columns through pairColumns.
                for (Iterator j = mfe.getColumnPairs().iterator(); j.hasNext();)
                    other.add(((String[])j.next())[1]);
                other.addAll(pairColumns(mfe.getAssociatedColumnPairs()));
            }
            // A field with no column at all, such as one without a field-mapping element, is only
            // a warning and skips the column checks.
            if (local.isEmpty() && other.isEmpty())
                problems.add(problem(ModelValidationException.WARNING, fieldObject, bundle, "MSG_FieldNotMapped", name, className)); // NOI18N
            else if (schema != null) {
                // Local columns must lie in one of classTables when that list is known; the other
                // columns may lie in any table of the schema.
                checkColumns(schema, local, classTables, fieldObject, bundle, "MSG_FieldColumnNotFound", name, problems); // NOI18N
                checkColumns(schema, other, null, fieldObject, bundle, "MSG_FieldColumnNotFound", name, problems); // NOI18N
            }
            if (fields[i] instanceof RelationshipElement) {
                String related = getRelatedClass((RelationshipElement)fields[i]);
                // A null related class, as for a collection without an element class, is not
                // reported.
                if (related != null && !isPersistent(related))
                    problems.add(problem(ModelValidationException.ERROR, fieldObject, bundle, "MSG_RelatedClassNotPersistent", name, related)); // NOI18N
            }
        }
    }

    /**
     * Adds an error for each "TABLE.COLUMN" that is not in its table of the
     * schema, or whose table is not one of the tables (null: any table).
     */
    private static void checkColumns(SchemaElement schema, List columns, List tables, Object offending,
            ResourceBundle bundle, String key, String owner, Collection problems) {
        for (Iterator i = columns.iterator(); i.hasNext();) {
            String column = (String)i.next();
            // Columns are written as TABLE.COLUMN. A null name, a name without a dot or one
            // starting with a dot has dot <= 0, gets no table and is reported.
            int dot = (column != null) ? column.indexOf('.') : -1;
            // For example, ORDERS.ID with tables [ADDR] is reported even if ORDERS has an ID
            // column, because ORDERS is not one of the listed tables.
            TableElement table = (dot > 0 && (tables == null || tables.contains(column.substring(0, dot))))
                ? schema.getTable(DBIdentifier.create(column.substring(0, dot))) : null;
            // Everything after the first dot is taken as the column name, so A.B.C looks for
            // column B.C in table A.
            ColumnElement found = (table != null)
                ? table.getColumn(DBIdentifier.create(column.substring(dot + 1))) : null;
            if (found == null)
                problems.add(problem(ModelValidationException.ERROR, offending, bundle, key, owner, column));
        }
    }

    /**
     * Flattens {local, foreign} pairs into one list, local first, so two pairs give l1, f1, l2,
     * f2.
     */
    private static List pairColumns(List pairs) {
        List columns = new ArrayList();
        for (Iterator i = pairs.iterator(); i.hasNext();) {
            String[] pair = (String[])i.next();
            columns.add(pair[0]);
            columns.add(pair[1]);
        }
        return columns;
    }

    /**
     * The bundle pattern's {0} and {1} are filled with the two arguments; a key missing from the
     * bundle throws MissingResourceException.
     */
    private static ModelValidationException problem(int type, Object offending,
            ResourceBundle bundle, String key, Object arg0, Object arg1) {
        return new ModelValidationException(type, offending,
            MessageFormat.format(bundle.getString(key), new Object[] {arg0, arg1}));
    }

    // ---- the .mapping file ----

    private Object[] getEntry(String className) {
        // A null name is answered at once, since findFile needs a name; this is why
        // isPersistent(null) is false.
        if (className == null)
            return null;
        Object[] entry = (Object[])classes.get(className);
        // Only a cache miss reads the file. A cached pair is returned as it is, even if the file
        // has changed since, until reloadClass drops it.
        if (entry == null) {
            FileObject fo = findFile(className, "mapping"); // NOI18N
            if (fo == null)
                return null;
            try {
                entry = read(className, fo);
            } catch (Exception e) {
                ErrorManager.getDefault().annotate(e, ErrorManager.WARNING, null,
                                                   fo.getNameExt(), null, null);
                ErrorManager.getDefault().notify(ErrorManager.WARNING, e);
                return null;
            }
            classes.put(className, entry);
        }
        return entry;
    }

    private Object[] read(String className, FileObject fo) throws Exception {
        PersistenceClassElement pce = new PersistenceClassElement(className);
        MappingClassElement mce = new MappingClassElement(className);
        // marked modified while filling, so that no "modified" event fires
        pce.setModified(true);
        mce.setModified(true);
        // A zero-size file yields an empty, unmodified pair instead of a parse error, so a freshly
        // created .mapping file already makes its class persistent.
        if (fo.getSize() > 0) {
            InputStream in = fo.getInputStream();
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getDocumentElement();
                // Persistence data sits under the root's persistence child, while tables and
                // field-mapping sit directly under the root, which is the layout write produces.
                readPersistence(pce, child(root, "persistence")); // NOI18N
                readMapping(mce, root);
            } finally {
                in.close();
            }
        }
        // The flags are reset only after both parts are filled. If parsing throws, getEntry drops
        // the half-filled pair.
        pce.setModified(false);
        mce.setModified(false);
        // Only the persistence element gets the rename listener, so the cache follows renames of
        // that element alone.
        pce.addPropertyChangeListener(renameListener);
        return new Object[] {pce, mce};
    }

    private static void readPersistence(PersistenceClassElement pce, Element e)
            throws ModelException {
        // Without a persistence child, the class gets no key class and no fields.
        if (e == null)
            return;
        pce.setKeyClass(attr(e, "key-class")); // NOI18N
        // All child elements are taken in document order; tags other than field, relationship and
        // group are skipped.
        List fields = children(e, null);
        for (Iterator i = fields.iterator(); i.hasNext();) {
            Element f = (Element)i.next();
            String name = attr(f, "name"); // NOI18N
            if ("field".equals(f.getTagName())) { // NOI18N
                PersistenceFieldElement field = new PersistenceFieldElement(name, pce);
                // Only the exact string true sets the key flag; a missing attribute gives false.
                field.setKey("true".equals(attr(f, "key"))); // NOI18N
                pce.addField(field);
            } else if ("relationship".equals(f.getTagName())) { // NOI18N
                RelationshipElement r = new RelationshipElement(name, pce);
                r.setKey("true".equals(attr(f, "key"))); // NOI18N
                r.setElementClass(attr(f, "element-class")); // NOI18N
                r.setInverseRelationshipName(attr(f, "inverse")); // NOI18N
                // Missing values default to lower 0, upper 1 and actions 0. A non-numeric value
                // throws NumberFormatException, and getEntry then drops the whole file.
                r.setLowerBound(intAttr(f, "lower", 0)); // NOI18N
                r.setUpperBound(intAttr(f, "upper", 1)); // NOI18N
                r.setDeleteAction(intAttr(f, "delete-action", 0)); // NOI18N
                r.setUpdateAction(intAttr(f, "update-action", 0)); // NOI18N
                r.setCollectionClass(attr(f, "collection-class")); // NOI18N
                pce.addField(r);
            } else if ("group".equals(f.getTagName())) { // NOI18N
                ConcurrencyGroupElement group =
                    new ConcurrencyGroupElement(new ConcurrencyGroupElementImpl(name), pce);
                List members = children(f, "member"); // NOI18N
                List held = new ArrayList();
                for (Iterator j = members.iterator(); j.hasNext();) {
                    // Members are resolved by name among the fields already added, so a group must
                    // come after its fields in the file, as write places it; unknown names are
                    // dropped.
                    PersistenceFieldElement member = pce.getField(attr((Element)j.next(), "name")); // NOI18N
                    if (member != null)
                        held.add(member);
                }
                group.addFields((PersistenceFieldElement[])held.toArray(new PersistenceFieldElement[held.size()]));
                pce.addConcurrencyGroup(group);
            }
        }
    }

    private static void readMapping(MappingClassElement mce, Element root) throws ModelException {
        // Only the first tables child is read. Without it, the schema, the primary table and the
        // secondary tables stay unset.
        Element tables = child(root, "tables"); // NOI18N
        if (tables != null) {
            mce.setDatabaseRoot(attr(tables, "schema")); // NOI18N
            mce.setPrimaryTable(attr(tables, "primary")); // NOI18N
            // LinkedHashMap keeps the secondary tables in file order when they are handed to the
            // mapping element.
            Map secondary = new LinkedHashMap();
            for (Iterator i = children(tables, "secondary").iterator(); i.hasNext();) { // NOI18N
                Element s = (Element)i.next();
                // A repeated secondary table name replaces the pairs of the earlier entry.
                secondary.put(attr(s, "name"), readPairs(s, "pair")); // NOI18N
            }
            mce.setSecondaryTables(secondary);
        }
        for (Iterator i = children(root, "field-mapping").iterator(); i.hasNext();) { // NOI18N
            Element f = (Element)i.next();
            MappingFieldElement mfe = new MappingFieldElement(attr(f, "name"), mce); // NOI18N
            List columns = new ArrayList();
            for (Iterator j = children(f, "column").iterator(); j.hasNext();) // NOI18N
                columns.add(attr((Element)j.next(), "name")); // NOI18N
            mfe.setColumns(columns);
            mfe.setColumnPairs(readPairs(f, "pair")); // NOI18N
            mfe.setJoinTable(attr(f, "join-table")); // NOI18N
            mfe.setAssociatedColumnPairs(readPairs(f, "join-pair")); // NOI18N
            mfe.setFetchGroup(intAttr(f, "fetch-group", 0)); // NOI18N
            // As with key, only the string true means read-only.
            mfe.setReadOnly("true".equals(attr(f, "read-only"))); // NOI18N
            mce.addField(mfe);
        }
    }

    private static List readPairs(Element parent, String tag) {
        List pairs = new ArrayList();
        for (Iterator i = children(parent, tag).iterator(); i.hasNext();) {
            Element p = (Element)i.next();
            // Each pair becomes {local, foreign}; a missing attribute leaves null in its slot,
            // which checkColumns then reports.
            pairs.add(new String[] {attr(p, "local"), attr(p, "foreign")}); // NOI18N
        }
        return pairs;
    }

    private static void write(PersistenceClassElement pce, MappingClassElement mce, OutputStream out)
            throws IOException {
        try {
            // The DOM is built in memory and serialized only at the end, so an exception before
            // transform writes nothing to out.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = add(doc, doc, "mapping"); // NOI18N
            Element persistence = add(doc, root, "persistence"); // NOI18N
            set(persistence, "key-class", pce.getKeyClass()); // NOI18N
            PersistenceFieldElement[] fields = pce.getFields();
            for (int i = 0; i < fields.length; i++) {
                boolean isRelationship = fields[i] instanceof RelationshipElement;
                Element f = add(doc, persistence, isRelationship ? "relationship" : "field"); // NOI18N
                set(f, "name", fields[i].getName()); // NOI18N
                // key is written only when it is true, which matches the false default on reading.
                if (fields[i].isKey())
                    set(f, "key", "true"); // NOI18N
                if (isRelationship) {
                    RelationshipElement r = (RelationshipElement)fields[i];
                    set(f, "element-class", r.getElementClass()); // NOI18N
                    set(f, "inverse", r.getInverseRelationshipName()); // NOI18N
                    set(f, "lower", String.valueOf(r.getLowerBound())); // NOI18N
                    set(f, "upper", String.valueOf(r.getUpperBound())); // NOI18N
                    set(f, "delete-action", String.valueOf(r.getDeleteAction())); // NOI18N
                    set(f, "update-action", String.valueOf(r.getUpdateAction())); // NOI18N
                    set(f, "collection-class", r.getCollectionClass()); // NOI18N
                }
            }
            // Groups follow all fields, so readPersistence can resolve their members by name.
            ConcurrencyGroupElement[] groups = pce.getConcurrencyGroups();
            for (int i = 0; i < groups.length; i++) {
                Element g = add(doc, persistence, "group"); // NOI18N
                set(g, "name", groups[i].getName()); // NOI18N
                PersistenceFieldElement[] members = groups[i].getFields();
                for (int j = 0; j < members.length; j++)
                    set(add(doc, g, "member"), "name", members[j].getName()); // NOI18N
            }
            Element tables = add(doc, root, "tables"); // NOI18N
            set(tables, "schema", mce.getDatabaseRoot()); // NOI18N
            set(tables, "primary", mce.getPrimaryTable()); // NOI18N
            Map secondary = mce.getSecondaryTables();
            for (Iterator i = secondary.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                Element s = add(doc, tables, "secondary"); // NOI18N
                set(s, "name", (String)e.getKey()); // NOI18N
                writePairs(doc, s, "pair", (List)e.getValue()); // NOI18N
            }
            MappingFieldElement[] mappings = mce.getFields();
            for (int i = 0; i < mappings.length; i++) {
                Element f = add(doc, root, "field-mapping"); // NOI18N
                set(f, "name", mappings[i].getName()); // NOI18N
                set(f, "fetch-group", String.valueOf(mappings[i].getFetchGroup())); // NOI18N
                set(f, "read-only", String.valueOf(mappings[i].isReadOnly())); // NOI18N
                set(f, "join-table", mappings[i].getJoinTable()); // NOI18N
                for (Iterator j = mappings[i].getColumns().iterator(); j.hasNext();)
                    set(add(doc, f, "column"), "name", (String)j.next()); // NOI18N
                writePairs(doc, f, "pair", mappings[i].getColumnPairs()); // NOI18N
                writePairs(doc, f, "join-pair", mappings[i].getAssociatedColumnPairs()); // NOI18N
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes"); // NOI18N
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (Exception e) {
            // Any failure, including parser or transformer setup errors, reaches the caller as an
            // IOException that carries the original exception as its cause.
            IOException io = new IOException(e.getMessage());
            io.initCause(e);
            throw io;
        }
    }

    private static void writePairs(Document doc, Element parent, String tag, List pairs) {
        for (Iterator i = pairs.iterator(); i.hasNext();) {
            String[] pair = (String[])i.next();
            Element p = add(doc, parent, tag);
            set(p, "local", pair[0]); // NOI18N
            set(p, "foreign", pair[1]); // NOI18N
        }
    }

    private static Element add(Document doc, Node parent, String tag) {
        return (Element)parent.appendChild(doc.createElement(tag));
    }

    private static void set(Element e, String name, String value) {
        // A null value leaves the attribute out, and attr reports it as null again, so a null
        // survives a write and reread.
        if (value != null)
            e.setAttribute(name, value);
    }

    private static String attr(Element e, String name) {
        // hasAttribute separates an absent attribute, which gives null, from an empty one, which
        // gives an empty string.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static int intAttr(Element e, String name, int defaultValue) {
        String value = attr(e, name);
        // Surrounding blanks are trimmed, so " 3 " gives 3; an absent attribute gives the default.
        return (value != null) ? Integer.parseInt(value.trim()) : defaultValue;
    }

    private static Element child(Element parent, String tag) {
        List found = children(parent, tag);
        return found.isEmpty() ? null : (Element)found.get(0);
    }

    /** The child elements with that tag (all for null), in document order. */
    private static List children(Element parent, String tag) {
        List found = new ArrayList();
        NodeList nodes = parent.getChildNodes();
        // Only direct children are visited, and text, comment and other non-element nodes are
        // skipped.
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i) instanceof Element
                    && (tag == null || tag.equals(((Element)nodes.item(i)).getTagName())))
                found.add(nodes.item(i));
        return found;
    }

    // ---- the Java sources ----

    private static FileObject findFile(String className, String ext) {
        // The name is split at its last dot into package and simple name, so a.b.Order looks for
        // Order.<ext> in package a.b; a name without a dot looks in the default package.
        int dot = className.lastIndexOf('.');
        return Repository.getDefault().find((dot < 0) ? "" : className.substring(0, dot), // NOI18N
                                            className.substring(dot + 1), ext);
    }

    private static ClassElement getJavaClass(String className) {
        FileObject fo = (className != null) ? findFile(className, "java") : null; // NOI18N
        if (fo == null)
            return null;
        try {
            SourceCookie cookie = (SourceCookie)DataObject.find(fo).getCookie(SourceCookie.class);
            // The class is looked up by its full name in the parsed source of the file found; an
            // IOException from DataObject.find counts as no class.
            return (cookie != null) ? cookie.getSource().getClass(Identifier.create(className)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static FieldElement getJavaField(String className, String fieldName) {
        ClassElement javaClass = getJavaClass(className);
        return (javaClass != null && fieldName != null)
            ? javaClass.getField(Identifier.create(fieldName)) : null;
    }

    /** The JDK class of that name, or null (primitives, arrays, unknown names). */
    private static Class loadClass(String name) {
        try {
            // Passing false leaves the class uninitialized. Any Throwable, including linkage
            // errors, gives null.
            return (name != null) ? Class.forName(name, false, Model.class.getClassLoader()) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        // A whitespace-only string counts as empty, so a schema name of " " is reported as
        // MSG_NoSchema.
        return s == null || s.trim().length() == 0;
    }
}
