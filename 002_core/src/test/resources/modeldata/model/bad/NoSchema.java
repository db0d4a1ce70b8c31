/*
 * Model fixture class with an int id and a reference to Other.
 */
package model.bad;

public class NoSchema {
    int id;
    Other other;
}
