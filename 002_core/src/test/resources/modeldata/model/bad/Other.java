/*
 * Model fixture class whose other field refers to its own type.
 */
package model.bad;

public class Other {
    int id;
    Other other;
}
