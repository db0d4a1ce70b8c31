/*
 * Sample class with id, name and a reference to Dept.
 */
package shop;

public class Emp {
    private int id;
    private String name;
    private Dept dept;
}
