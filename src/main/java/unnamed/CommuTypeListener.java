/*
 * Single-method callback. Implementers receive only the new type code, not the old one.
 */
package unnamed;

/**
 * Told the new network type code when connectivity changes (see NetBroadCastReceiver).
 */
public interface CommuTypeListener {
	void commuTypeChange(int newType);
}
