/*
 * Model fixture class; count is static, so it holds no per-instance state.
 */
package model.rw;

public class Emp {
    int empno;
    String ename;
    Dept dept;
    java.util.Set projs;
    static int count;
}
