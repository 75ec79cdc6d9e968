/*
 * Shows a list of row maps with a back button below it, and turns list actions into calls on an
 * edit model. The inner grid model reads rows from the shared data field and keeps the current
 * selection in the selected field, which remove and show then act on. Each edit-model call is
 * skipped when no model was given. setData must be called with a non-null list before rows are
 * read or removed.
 */
package ucs.lm.form.common;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ucs.lm.form.Titled;
import ucs.lm.form.edit.EditModel;
import ucs.lm.form.search.GridModel;
import ucs.lm.message.Messages;

public class SOSCodeList extends Composite implements Titled {
	private ObjectList sosCodeList = null;
	private Button button = null;
	private EditModel model = null;
	/**
	 * Rows shown by the list. getText and show cast each row to a map from field name to value.
	 * The field is null until setData is called, and the item count treats null as empty.
	 */
	private List<Object> data = null;
	/**
	 * The last value passed to select: one row, or an Object[] of rows when several are chosen.
	 */
	private Object selected = null;

	@SuppressWarnings("unused")
	private SOSCodeList(Composite parent, int style) {
		this(parent, style, null);
	}

	public SOSCodeList(Composite parent, int style, EditModel model) {
		super(parent, style);
		this.model = model;
		initialize();
	}

	private void initialize() {
		// The list fills and takes all spare space in both directions, leaving the button below it
		// at its natural size.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		sosCodeList = new ObjectList(this, SWT.NONE, LM.ALL_SOS_CODE, true, new SOSCodeListModel());
		sosCodeList.setLayout(new FillLayout());
		sosCodeList.setLayoutData(gridData);
		this.setLayout(new GridLayout());
		this.setSize(new Point(321, 370));
		button = new Button(this, SWT.NONE);
		button.setText(Messages.getString("SOSCodeList.back"));
		button.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				if (model != null) {
					model.goBack();
				}
			}

		});
	}

	public String getTitle() {
		return Messages.getString("SOSCodeList.allSOSCodes");
	}

	private class SOSCodeListModel implements GridModel {


		public void createRequest(int mode) {
		}

		public void details() {
		}

		public Object getData(int mode, int index) {
			return data.get(index);
		}

		public int getItemCount(int mode) {
			return data == null ? 0 : data.size();
		}

		/**
		 * A field missing from the row, or mapped to null, leaves a null entry. For example,
		 * fields {id, request} over the row {id=7} give {"7", null}.
		 */
		public String[] getText(int mode, int index, String[] fields) {
			String[] result = new String[fields.length];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) data.get(index);
			for (int i = 0; i < fields.length; i++) {
				String field = fields[i];
				Object value = map.get(field);
				if (value != null) {
					result[i] = value.toString();
				}
			}
			return result;
		}

		/**
		 * A multi-selection adds the no-dialog option to each call and drops each row the model
		 * accepts. A single selection uses only the plain option. Returns true whenever a model
		 * exists, even if nothing was removed.
		 */
		public boolean remove(int mode, int opt) {
			if (model != null) {
				if (selected instanceof Object[]) {
					for (Object select : (Object[]) selected) {
						if (model.remove(mode, select, LM.REMOVE_SOS_CODE_OPTION | LM.REMOVE_NODIALOG_OPTION)) {
							data.remove(select);
						}
					}
				} else {
					if (model.remove(mode, selected, LM.REMOVE_SOS_CODE_OPTION)) {
						data.remove(selected);
					}
				}
				// Resetting the count to zero before the new size means the list sees a change
				// even when the size stays the same.
				sosCodeList.setItemCount(0);
				sosCodeList.setItemCount(data.size());
				return true;
			}
			return false;
		}

		public void removeAll(int mode) {
		}

		public void select(Object dac) {
			selected = dac;
		}

		public void show() {
			// A non-empty "request" value opens that request. Otherwise the row's "id" opens
			// details. Either value must parse as an int, or NumberFormatException is thrown. A
			// multi-selection (Object[]) opens nothing.
			if (model != null && selected instanceof Map) {
				@SuppressWarnings("unchecked")
				Object request = ((Map<String, Object>) selected).get("request");
				if (request != null && !"".equals(request)) {
					model.selectObject(LM.LICENSE_MODE, Integer
							.parseInt(request.toString()));
				} else {
					@SuppressWarnings("unchecked")
					Object id = ((Map<String, Object>) selected).get("id");
					model.details(LM.LICENSE_DETAIL_MODE, Integer.parseInt(id
							.toString()));
				}
			}
		}

		public void goBack() {
			if (model != null) {
				model.goBack();
			}
		}

	}

	public List<Object> getData() {
		return data;
	}

	/**
	 * Passing null throws a NullPointerException here, because the size is read at once.
	 */
	public void setData(List<Object> data) {
		this.data = data;
		sosCodeList.setItemCount(0);
		sosCodeList.setItemCount(data.size());
	}
}
