/*
 * Declares an empty package-private final class with no members.
 */
package com.talrezo.mobile.android.sdk;

final class Constants {

}
