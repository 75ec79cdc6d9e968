package guardant;

/**
 * Stand-in for the dongle vendor's API (a device: no registry serves it). It reports the dongles
 * named by the system property "guardant.keys", a comma-separated list of id:model pairs such as
 * "101:Stealth,202:Sign"; none when the property is empty.
 */
public class Guardant5 {
	private static boolean started = false;
	private boolean open = false;
	private String[] keys = new String[0];
	private int next = 0;

	public static void startup(int flags) {
		started = true;
	}

	public static void cleanup() {
		started = false;
	}

	public void openHandle() {
		if (!started) {
			throw new IllegalStateException("Guardant library not started");
		}
		open = true;
	}

	public void closeHandle() {
		open = false;
	}

	/**
	 * mode 1 starts from the first dongle, 0 goes on with the next; returns 0 when one is found
	 * and fills info, 1 when there are no more.
	 */
	public synchronized int find(int mode, Guardant5Info info) {
		if (!open) {
			return 1;
		}
		if (mode == 1) {
			String setting = System.getProperty("guardant.keys", "").trim();
			keys = setting.length() == 0 ? new String[0] : setting.split(",");
			next = 0;
		}
		if (next >= keys.length) {
			return 1;
		}
		String[] key = keys[next++].split(":", 2);
		info.id = Integer.parseInt(key[0].trim());
		info.modelName = key.length > 1 ? key[1].trim() : "";
		return 0;
	}
}
