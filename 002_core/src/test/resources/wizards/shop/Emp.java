/*
 * Wizard test class; its dept field is the relationship WizardsTest maps.
 */
package shop;

public class Emp {
    private int id;
    private Dept dept;
}
