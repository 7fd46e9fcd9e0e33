/*
 * Shows and saves the notification settings: sound, vibration and do-not-disturb switches, plus a
 * do-not-disturb time window, all kept in UtilUseShareProperty storage under fixed string keys.
 * onCreate builds the helpers first because initializingView and initializingData both use them,
 * and the switches must be bound before initializingData sets their state. Toggle changes arrive
 * in onCheckedChanged, which writes a flag only when it differs from the stored one. onClickDate
 * opens a dialog with two 24-hour pickers preset from timeStart/timeEnd; confirming passes the
 * picked times to setDisturbTime, which updates the fields, storage and label together.
 */
package com.evsavia.appointment.activity;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evsavia.appointment.R;
import com.evsavia.appointment.common.Constants;
import com.evsavia.appointment.util.UtilString;
import com.dalvoro.framework.common.MyViewOnClickListener;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.view.Switch;
import com.dalvoro.frameworkxt.android.util.UtilUseShareProperty;
import com.dalvoro.frameworkxt.android.util.UtilVibrator;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ActivitySettingNotification extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Key-value storage read and written with get/set*Value, the key string always passed last;
     * every setting on this screen goes through it.
     */
    UtilUseShareProperty mUtilUseShareProperty;
    UtilVibrator mUtilVibrator;
    UtilString mUtilString;

    Switch switchSound;
    Switch switchVibration;
    Switch switchDisturb;

    TextView textDateTime;

    /**
     * Holds the fragment wrapping the most recently shown time dialog.
     */
    DialogGeneratorFragment dialogTime;

    /**
     * In-memory copies of the stored window bounds in hour:minute text such as "23:00"; they feed
     * the label and the dialog presets, so every write must also update storage, as setDisturbTime
     * does.
     */
    String timeStart;
    String timeEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUtilUseShareProperty = new UtilUseShareProperty(this);
        mUtilVibrator = new UtilVibrator(this);
        mUtilString = new UtilString(this);

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_setting_notification);

        switchSound = (Switch) findViewById(R.id.id_0);
        switchVibration = (Switch) findViewById(R.id.id_1);
        switchDisturb = (Switch) findViewById(R.id.id_2);
        textDateTime = (TextView) findViewById(R.id.id_3);

        switchSound.setOnCheckedChangeListener(this);
        switchVibration.setOnCheckedChangeListener(this);
        switchDisturb.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initializingData() {
        // A null result is treated as "never saved", which triggers the defaults below.
        timeStart = mUtilUseShareProperty.getStringValue("com.gmdate.appointment.common.TIME_START");
        timeEnd = mUtilUseShareProperty.getStringValue("com.gmdate.appointment.common.TIME_END");

        if (timeStart == null) {
            // The assignment inside the argument sets the field and persists the same value in one
            // step, giving a first-run window of 23:00 to 07:00.
            mUtilUseShareProperty.setStringValue(timeStart = "23:00", "com.gmdate.appointment.common.TIME_START");
        }

        if (timeEnd == null) {
            mUtilUseShareProperty.setStringValue(timeEnd = "07:00", "com.gmdate.appointment.common.TIME_END");
        }

        switchSound.setChecked(mUtilUseShareProperty.getBooleanValue("com.gmdate.appointment.common.SOUND"));
        switchVibration.setChecked(mUtilUseShareProperty.getBooleanValue("com.gmdate.appointment.common.VIBRATE"));
        switchDisturb.setChecked(mUtilUseShareProperty.getBooleanValue("com.gmdate.appointment.common.DISTURB"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All three switches share this listener, so the view id selects which stored flag is
        // compared and written.
        switch (buttonView.getId()) {
            case R.id.id_0:
                if (mUtilUseShareProperty.getBooleanValue("com.gmdate.appointment.common.SOUND") != isChecked) {
                    mUtilUseShareProperty.setBooleanValue(isChecked, "com.gmdate.appointment.common.SOUND");
                }
                break;
            case R.id.id_1:
                if (mUtilUseShareProperty.getBooleanValue("com.gmdate.appointment.common.VIBRATE") != isChecked) {
                    // Vibrates only when the stored flag is false, i.e. vibration is being
                    // switched on, so the user gets a sample of it.
                    if (!mUtilUseShareProperty.getBooleanValue("com.gmdate.appointment.common.VIBRATE")) {
                        mUtilVibrator.vibrate(Constants.VIBRATE_TIME, -1);
                    }

                    mUtilUseShareProperty.setBooleanValue(isChecked, "com.gmdate.appointment.common.VIBRATE");
                }
                break;
            case R.id.id_2:
                if (mUtilUseShareProperty.getBooleanValue("com.gmdate.appointment.common.DISTURB") != isChecked) {
                    // With the defaults, turning the switch on shows "23:00 ~ 07:00"; turning it
                    // off shows "--:--".
                    textDateTime.setText(isChecked ? String.format("%1$s ~ %2$s", timeStart, timeEnd) : "--:--");

                    mUtilUseShareProperty.setBooleanValue(isChecked, "com.gmdate.appointment.common.DISTURB");
                    break;
                }
                
                // Reached when the stored flag already equals isChecked, for example when
                // initializingData restores a saved state; the label is still refreshed while
                // nothing is written.
                textDateTime.setText(isChecked ? String.format("%1$s ~ %2$s", timeStart, timeEnd) : "--:--");
                break;
        }
    }

    /**
     * Called by the dialog's confirm button; it changes only the window, never the DISTURB flag.
     */
    public void setDisturbTime(String time1, String time2) {
        timeStart = time1;
        mUtilUseShareProperty.setStringValue(time1, "com.gmdate.appointment.common.TIME_START");
        timeEnd = time2;
        mUtilUseShareProperty.setStringValue(time2, "com.gmdate.appointment.common.TIME_END");

        textDateTime.setText(String.format("%1$s ~ %2$s", timeStart, timeEnd));
    }

    public void onClickDate(View v) {
        // The window can only be edited while do-not-disturb is on; otherwise an alert is shown
        // and no dialog is built.
        if (!switchDisturb.isChecked()) {
            alert("请先开启免打扰设置");
            return;
        }

        DialogCustom dc;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog still attached under "selector_time" is removed in the same transaction, so
        // at most one time dialog exists.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("selector_time");

        if (prev != null) {
            ft.remove(prev);
        }

        // The transaction is not committed here; it is handed to dialogTime.show at the end.
        ft.addToBackStack(null);
        dc = new DialogCustom(this, R.style.style_dialog_theme_base_dalvoro);

        // A transparent window background and centre gravity let the inflated layout supply the
        // dialog's visible frame.
        Window window = dc.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dc.getWindow().setAttributes(layoutParams);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_selector, null);
        ((TextView) view.findViewById(R.id.id_0)).setText("选择时间");
        // The dialog is passed in as init parameter 0 and read back with getInitParams(0) when a
        // button is clicked.
        view.findViewById(R.id.id_nagetive_dalvoro).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);
                dc.dismiss();
            }
        });
        view.findViewById(R.id.id_positive_dalvoro).setOnClickListener(new MyViewOnClickListener<Object>(dc) {
            @Override
            public void onClick(View v) {
                DialogCustom dc = (DialogCustom) getInitParams(0);

                // The layout's pickers must be CustomTimePicker instances for these casts to
                // succeed.
                CustomTimePicker time1 = (CustomTimePicker) dc.findViewById(R.id.id_1);
                CustomTimePicker time2 = (CustomTimePicker) dc.findViewById(R.id.id_2);

                // These locals shadow the fields; setDisturbTime copies them into the fields and
                // into storage.
                String timeStart = mUtilString.formatTime(time1.getCurrentHour(), time1.getCurrentMinute());
                String timeEnd = mUtilString.formatTime(time2.getCurrentHour(), time2.getCurrentMinute());
                setDisturbTime(timeStart, timeEnd);

                dc.dismiss();
            }
        });

        /*Set the default time*/
        int[] time1 = mUtilString.parseTime(timeStart);
        // parseTime's result is read as hour at index 0 and minute at index 1.
        int[] time2 = mUtilString.parseTime(timeEnd);

        TimePicker tp1, tp2;
        tp1 = (TimePicker) view.findViewById(R.id.id_1);
        tp2 = (TimePicker) view.findViewById(R.id.id_2);

        tp1.setCurrentHour(time1[0]);
        tp1.setCurrentMinute(time1[1]);
        tp1.setIs24HourView(true);

        tp2.setCurrentHour(time2[0]);
        tp2.setCurrentMinute(time2[1]);
        tp2.setIs24HourView(true);

        dc.setContentView(view);

        // Only the start picker gets this listener, so moving the start can push the end forward,
        // but the end picker can still be moved earlier on its own.
        tp1.setOnTimeChangedListener(new MyOnTimeChangedListener(tp1, tp2) {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Both calendars start from the same zero instant and then get only hour and
                // minute set, so before() compares the time of day alone. Example: start 08:00 and
                // end 07:30 makes c2 earlier, so the end is set to 08:00.
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                c1.setTimeInMillis(0);
                c2.setTimeInMillis(0);

                c1.set(Calendar.HOUR_OF_DAY, tp1.getCurrentHour().intValue());
                c1.set(Calendar.MINUTE, tp1.getCurrentMinute().intValue());

                c2.set(Calendar.HOUR_OF_DAY, tp2.getCurrentHour().intValue());
                c2.set(Calendar.MINUTE, tp2.getCurrentMinute().intValue());

                if (c2.before(c1)) {
                    tp2.setCurrentHour(tp1.getCurrentHour());
                    tp2.setCurrentMinute(tp1.getCurrentMinute());
                }
            }
        });

        // The dialog is 90% of the screen width, e.g. 972 px on a 1080 px screen.
        dc.setWidth((int) (getResources().getDisplayMetrics().widthPixels * .9));
        dialogTime = DialogGeneratorFragment.newInstance(dc);
        dialogTime.show(ft, "selector_time");
    }

    /**
     * Carries both pickers into the anonymous listener; inside that subclass the names tp1 and tp2
     * resolve to these inherited fields.
     */
    abstract class MyOnTimeChangedListener implements TimePicker.OnTimeChangedListener {
        TimePicker tp1;
        TimePicker tp2;

        public MyOnTimeChangedListener(TimePicker tp1, TimePicker tp2) {
            this.tp1 = tp1;
            this.tp2 = tp2;
        }
    }

    /**
     * Static nested with a (Context, AttributeSet) constructor, so a layout can inflate it by
     * name.
     */
    public static class CustomTimePicker extends TimePicker {

        private static final String TAG = "CustomTimePicker";
        /**
         * Field initializers run after the super constructor returns and before the constructor
         * body, so dividerColor is ready when it is used below.
         */
        int dividerColor = getResources().getColor(R.color.color_holo_blue);

        public CustomTimePicker(Context context, AttributeSet attrs) {
            super(context, attrs);

            try {
                // Finds the platform's internal hour, minute and AM/PM picker ids by reflection,
                // then replaces each picker's private selection divider with a solid colour.
                Class<?> idClass = Class.forName("com.android.internal.R$id");
                Field hour = idClass.getField("hour");
                Field minute = idClass.getField("minute");
                Field amPm = idClass.getField("amPm");
                NumberPicker hourNumberPicker = (NumberPicker) findViewById(hour.getInt(null));
                NumberPicker minuteNumberPicker = (NumberPicker) findViewById(minute.getInt(null));
                NumberPicker amPmNumberPicker = (NumberPicker) findViewById(amPm.getInt(null));

                Field mSelectionDivider = Class.forName("android.widget.NumberPicker").getDeclaredField("mSelectionDivider");
                mSelectionDivider.setAccessible(true);
                mSelectionDivider.set(hourNumberPicker, new ColorDrawable(dividerColor));
                mSelectionDivider.set(minuteNumberPicker, new ColorDrawable(dividerColor));
                mSelectionDivider.set(amPmNumberPicker, new ColorDrawable(dividerColor));

                setNumberColor(hourNumberPicker, getResources().getColor(R.color.color_text_black));
                setNumberColor(minuteNumberPicker, getResources().getColor(R.color.color_text_black));
                setNumberColor(amPmNumberPicker, getResources().getColor(R.color.color_text_black));

            } catch (ClassNotFoundException e) {
                Log.e(TAG, "ClassNotFoundException in CustomTimePicker", e);
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "NoSuchFieldException in CustomTimePicker", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException in CustomTimePicker", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException in CustomTimePicker", e);
            }
        }

        /**
         * Recolours both the wheel paint, which draws the scrolling numbers, and the EditText
         * holding the current value, then redraws the picker; reflection failures are logged and
         * the loop moves on to the next child.
         */
        public void setNumberColor(NumberPicker picker, int color) {
            final int count = picker.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    try {

                        Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                        selectorWheelPaintField.setAccessible(true);
                        ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                        ((EditText) child).setTextColor(color);
                        picker.invalidate();
                    } catch (NoSuchFieldException e) {
                        Log.w("setNumberPickerTextColor", e);
                    } catch (IllegalAccessException e) {
                        Log.w("setNumberPickerTextColor", e);
                    } catch (IllegalArgumentException e) {
                        Log.w("setNumberPickerTextColor", e);
                    }
                }
            }
        }
    }
}
