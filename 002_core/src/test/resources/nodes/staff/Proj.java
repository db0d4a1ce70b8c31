/*
 * Fixture class with a private int id and a String title.
 */
package staff;

public class Proj {
    private int id;
    private String title;
}
