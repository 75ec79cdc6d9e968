package ucs.lm.form.edit;

import java.util.Map;

/**
 * Holds either a data map, or a command with an object id. The unused fields stay null, and mode
 * is always set.
 */
public class StackValue {
	private Map<String, Object> data = null;
	private int mode = 0;			// the access mode
	private String command = null;	// the command keyword for details mode
	private Object id = null;		// identity of the selected object

	public StackValue(int mode, Map<String, Object> data) {
		this.mode = mode;
		this.data = data;
	}

	public StackValue(int mode, String command, Object id) {
		this.mode = mode;
		this.command = command;
		this.id = id;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public int getMode() {
		return mode;
	}

	public String getCommand() {
		return command;
	}

	public Object getId() {
		return id;
	}
}
