package ucs.guardant;

import guardant.Guardant5;

import java.util.List;

/**
 * Singleton over the Guardant library handle; it registers itself as a shutdown hook to release
 * it.
 */
public class EnumKeys extends Thread {
	private static Guardant5 grd = null;
	private static EnumKeys instance = null;

	static {
		// If startup fails the error is swallowed and grd stays null.
		try {
			Guardant5.startup(1);
			grd = new Guardant5();
			grd.openHandle();
		} catch(Throwable e) {
		}
	}

	private EnumKeys() {
		super();
		// The thread is never started directly; the JVM runs it at exit.
		Runtime.getRuntime().addShutdownHook(this);
	}

	public static EnumKeys instance() {
		// Callers must handle null when the library could not start.
		if (grd == null) {
			return null;
		}
		try {
			if (instance == null) {
				instance = new EnumKeys();
			}
			return instance;
		}
		catch(Exception e) {
			return null;
		}
	}

	public void enumKeys(List<KeyInfo> keys) {
		if (keys == null) {
			return;
		}
		keys.clear();
		// 1 starts the search from the first dongle, 0 continues with the next one
		int findMode = 1;
		// Each pass creates a fresh KeyInfo, so every list entry is a separate object.
		for(KeyInfo info = new KeyInfo();; info = new KeyInfo(), findMode = 0) {
			int rc = grd.find(findMode, info);
			if (rc == 0) {
				keys.add(info);
			} else {
				// The first nonzero return code ends the search.
				break;
			}
		}
	}

	@Override
	public void run() {
		if (grd != null) {
			grd.closeHandle();
			Guardant5.cleanup();
		}
	}
}
