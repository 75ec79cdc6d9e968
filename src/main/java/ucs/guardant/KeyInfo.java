package ucs.guardant;

import guardant.Guardant5Info;

/**
 * Dongle description from Guardant5Info with a readable key id.
 */
public class KeyInfo extends Guardant5Info {
	public String getKeyID() {
		// Lowercase hex without leading zeros, so ID 0x1A2B gives "1a2b".
		return Long.toHexString(getID());
	}
}
