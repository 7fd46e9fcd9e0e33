/*
 * Exposes Person rows through the generic SQL table content provider, adding nothing of its own.
 */
package com.evsavia.appointment.model;

import com.dalvoro.frameworkxt.android.model.provider.SQLTableContentProvider;

public class PersonContentProvider extends SQLTableContentProvider<Person> {
}
