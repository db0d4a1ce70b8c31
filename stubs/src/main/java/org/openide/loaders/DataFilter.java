// Plain stand-in for the IDE's API (org.openide), only what the module uses.
package org.openide.loaders;

/** Chooses the data objects shown in a folder view. */
public interface DataFilter {
    boolean acceptDataObject(DataObject obj);
}
