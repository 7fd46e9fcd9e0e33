/*
 * Reuses the job title selector unchanged, adding no behaviour.
 */
package com.evsavia.appointment.activity;

public class ActivitySelectorJobSearch extends ActivitySelectorJob {
}
