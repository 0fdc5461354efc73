/*
 * A background thread started by the constructor wakes once a second and posts a task to the Swing
 * thread. Each task fires stateChanged on every registered listener, but only if notification is
 * enabled at that moment.
 */
package jalnobex;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// notifies registered listeners once a second on the Swing thread while enabled
public class Periodic implements Runnable {

	/**
	 * Guarded by synchronizing on the list itself, since add and remove may come from any thread.
	 */
	ArrayList<ChangeListener> changeListeners;

	/**
	 * Starts false, so nothing is delivered until setEnable(true).
	 */
	boolean enabled = false;

	public void add(ChangeListener who) {
		synchronized (changeListeners) {
			changeListeners.add(who);
		}
	}

	public void remove(ChangeListener who) {
		synchronized (changeListeners) {
			changeListeners.remove(who);
		}
	}

	public Periodic() {
		changeListeners = new ArrayList<ChangeListener>();
		// The thread starts as the object is created and loops until it is interrupted.
		Thread t = new Thread(this, "Periodic Thread");
		t.start();
	}

	private void updateProgress() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The flag is checked when the task runs on the Swing thread, not when the tick is
				// posted.
				if (!enabled){
					return;
				}
				ArrayList<ChangeListener> copy;
				synchronized (changeListeners) {
					// Notification works on a copy made under the lock, so listeners can add or
					// remove themselves during it without a ConcurrentModificationException and
					// without the lock being held.
					copy = new ArrayList<ChangeListener>(changeListeners);
				}
				for (ChangeListener ch : copy) {
					// The event's source is this anonymous Runnable, not the Periodic object.
					ch.stateChanged(new ChangeEvent(this));
				}
			}
		});
	}

	public void run() {
		try {
			while (true) {
				Thread.sleep(1000); // pause for 1 second
				updateProgress();
			}
		} catch (InterruptedException eInterruption) {
			System.out.println("Periodic Interrupted.");
		}
		System.out.println("Peridic Aborting Services.");
	}

	public void setEnable(boolean en) {
		enabled = en;
	}
}
