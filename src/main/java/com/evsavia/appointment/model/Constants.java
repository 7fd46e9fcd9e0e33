/*
 * Central names for two database files, one schema version number and three table names, held as
 * public static final compile-time constants.
 */
package com.evsavia.appointment.model;

public class Constants {

    public static final String DATABASE_ACCOUNT = "appointment_account.db";
    public static final String DATABASE_PERSON  = "appointment_person.db";

    public static final int DATABASE_VERSION = 9;

    public static final String TABLE_PERSON = "table_person";
    public static final String TABLE_MESSAGE_LETTER = "table_message_letter";
    public static final String TABLE_ACCOUNT = "table_account";
}
