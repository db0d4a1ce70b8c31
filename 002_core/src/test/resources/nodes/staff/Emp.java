/*
 * Fixture class with id, name, salary and a reference to Dept.
 */
package staff;

public class Emp {
    private int id;
    private String name;
    private Dept dept;
    private int salary;
}
