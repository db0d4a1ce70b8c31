/*
 * Model fixture class with exactly the same fields and types as Plain.
 */
package model.states;

public class Moved {
    int empno;
    String ename;
    String note;
}
