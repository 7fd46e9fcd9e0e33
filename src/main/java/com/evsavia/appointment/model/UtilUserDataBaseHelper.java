/*
 * Keeps the Context given at construction and lists MessageLetter in the static TABLE_MODEL_CLASS
 * array as its table model class.
 */
package com.evsavia.appointment.model;

import android.content.Context;

public class UtilUserDataBaseHelper {

    MySQLDataBaseHelper helper;
    Context context;

    public static Class<?>[] TABLE_MODEL_CLASS = new Class<?>[] {
        MessageLetter.class,
        };

    public UtilUserDataBaseHelper(Context mContext) {
        context = mContext;
    }

    public void upgradeUserDataBase(String userId) {
    }

}
