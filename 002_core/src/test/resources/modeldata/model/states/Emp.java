/*
 * Model fixture class: int empno, a Dept reference, a raw Collection projs.
 */
package model.states;

public class Emp {
    int empno;
    Dept dept;
    java.util.Collection projs;
}
