/*
 * Model fixture class: int empno, a String note and a Dept reference.
 */
package model.valid;

public class Emp {
    int empno;
    String note;
    Dept dept;
}
