/*
 * Model fixture class holding an int deptno and a raw Collection emps.
 */
package model.states;

public class Dept {
    int deptno;
    java.util.Collection emps;
}
