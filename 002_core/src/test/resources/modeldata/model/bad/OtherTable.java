/*
 * Model fixture class like its siblings, plus a String name field.
 */
package model.bad;

public class OtherTable {
    int id;
    String name;
    Other other;
}
