/*
 * Holds the state of a message list: the messages, an active flag, a pending flag and a stamp.
 * Turning active off also clears pending.
 */
package unnamed;

import android.os.Message;

import com.obrilia.android.database.DatabaseManager;

import java.util.ArrayList;

public class MessageListState {

	private ArrayList<Message> messages;
	private boolean active;
	/**
	 * Stays 0 until setStamp is called.
	 */
	private long stamp;
	private boolean pending;
	final DatabaseManager manager;

	public MessageListState(DatabaseManager manager) {
		this.manager = manager;
		messages = new ArrayList<Message>();
		active = false;
	}

	public ArrayList<Message> getMessages() {
		return messages;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public void setMessages(ArrayList<Message> messages) {
		// Stores the given reference itself, so later changes by the caller show through
		// getMessages; null is accepted too.
		this.messages = messages;
	}

	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			pending = false;
		}
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public boolean isActive() {
		return active;
	}

	public long getStamp() {
		return stamp;
	}

	public boolean isPending() {
		return pending;
	}
}
