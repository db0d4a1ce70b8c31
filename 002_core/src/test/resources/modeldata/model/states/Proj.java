/*
 * Model fixture class holding only an int projno, with no references.
 */
package model.states;

public class Proj {
    int projno;
}
