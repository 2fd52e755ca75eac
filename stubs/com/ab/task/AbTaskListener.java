// Stand-in for the AndBase framework's AbTaskListener (not served).
package com.ab.task;

public abstract class AbTaskListener {
	/** Runs in the background. */
	public void get() {
	}

	/** Runs on the main thread after get(). */
	public void update() {
	}
}
