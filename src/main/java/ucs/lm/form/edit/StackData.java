/*
 * Generic stack contract: push, pop and peek, plus a refresh hook.
 */
package ucs.lm.form.edit;

public interface StackData<x> {

	public void push(x object);
	public x pop();
	public x peek();
	public void refresh();
}
