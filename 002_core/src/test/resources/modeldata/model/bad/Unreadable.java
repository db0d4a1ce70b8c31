/*
 * Model fixture class with one int id and no reference fields.
 */
package model.bad;

public class Unreadable {
    int id;
}
