/*
 * Model fixture class holding only an int deptno, referenced by Emp.
 */
package model.valid;

public class Dept {
    int deptno;
}
