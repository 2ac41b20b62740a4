/*
 * Callback for a switch to the theme given by its new index.
 */
package com.quasanix.iweather.net;

public interface ThemeChangeListener {
	public void onThemeChanged(int newIndex);
}
