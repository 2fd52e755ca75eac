// Stand-in for the AndBase framework's AbTaskItem (not served).
package com.ab.task;

public class AbTaskItem {
	AbTaskListener listener;

	public void setListener(AbTaskListener listener) {
		this.listener = listener;
	}
}
