/*
 * Wizard test class that PickingDialog picks as the new related class.
 */
package shop;

public class Manager {
    private int id;
}
