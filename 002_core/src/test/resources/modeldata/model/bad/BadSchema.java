/*
 * Model fixture class with an int id and a reference to Other.
 */
package model.bad;

public class BadSchema {
    int id;
    Other other;
}
