/*
 * Sample class with only a private int id.
 */
package shop;

public class Dept {
    private int id;
}
