// Stand-in for the AndBase framework's AbAlertDialogFragment (not served): only its click listener.
package com.ab.fragment;

public class AbAlertDialogFragment {
	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}
}
