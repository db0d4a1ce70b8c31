/*
 * Wizard test class that WizardsTest maps to PERSON and PERSON_X tables.
 */
package shop;

public class Person {
    private int id;
}
