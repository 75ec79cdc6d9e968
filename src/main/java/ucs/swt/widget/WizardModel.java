/*
 * The contract through which a Wizard gets its pages, moves between them, and hands on Finish and
 * Cancel.
 */
package ucs.swt.widget;

import org.eclipse.swt.widgets.Composite;

public interface WizardModel<E extends Composite> {

	E currentPage();

	void setCurrentPage(Wizard<E> wizard, E page);

	E nextPage();

	E priorPage();

	boolean isFinishing();

	void finish();

	void cancel();

	void initialize(Wizard<E> wizard, Composite pageContainer);

}
