/*
 * Supplies a Wizard's pages: the current one, neighbours looked up under a parent composite, plus
 * finishing state and finish/cancel hooks.
 */
package ucs.swt.common;

import org.eclipse.swt.widgets.Composite;

public interface WizardModel<E extends Composite> {
	public E currentPage();
	public void setCurrentPage(E control);
	public E nextPage(Composite parent);
	public E priorPage(Composite parent);
	public Composite getParent();
	public boolean isFinishing();
	public void finish();
	public void cancel();
	public void setParent(Composite parent);
}
