/*
 * Declares an empty class with no fields or methods.
 */
package com.quasanix.iweather.view;

public class MyButton {
}
