/*
 * Wizard test class; WizardsTest maps its emps collection as a relationship.
 */
package shop;

import java.util.Collection;

public class Dept {
    private int id;
    private Collection emps;
}
