/*
 * Holds the custom permission name string declared for this application.
 */
package com.evsavia.appointment;

public final class Manifest {
  public static final class permission {
    public static final String appointment = "getui.permission.GetuiService.com.edate.appointment";
  }
}
