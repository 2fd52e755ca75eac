// Stand-in for the AndBase framework's SlidingMenu (not served): whether the menu is out.
package com.ab.view.slidingmenu;

public class SlidingMenu {
	private boolean menuShowing;

	/**
	 * Always false here, since nothing sets the flag; the library's SlidingMenu reports true while
	 * its menu is open.
	 */
	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showContent() {
		menuShowing = false;
	}
}
