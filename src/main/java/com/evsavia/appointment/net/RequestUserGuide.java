/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.evsavia.appointment.net;

public class RequestUserGuide {
}
