/*
 * Model fixture class: int empno and two String fields, ename and note.
 */
package model.states;

public class Plain {
    int empno;
    String ename;
    String note;
}
