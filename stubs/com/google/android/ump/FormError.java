/* Stand-in for Google's User Messaging Platform form error (not served here); the stand-in form never fails. */
package com.google.android.ump;

public class FormError {
}
