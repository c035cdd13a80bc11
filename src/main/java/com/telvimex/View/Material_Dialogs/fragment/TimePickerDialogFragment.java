/*
 * Shows a time picker as the body of the dialog built by the parent date fragment, seeded from the
 * "date" millis argument (or the current time) read in the "zone" time zone, and returns that
 * instant with the picked hour and minute swapped in. The "24h" argument picks 12- or 24-hour
 * display. build must run before getDate, since build creates both the picker and the calendar
 * that getDate reads and writes.
 */
package com.telvimex.View.Material_Dialogs.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.widget.TimePicker;

import com.telvimex.View.Material_Dialogs.core.BaseDialogFragment;
import com.telvimex.home_mobile.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimePickerDialogFragment extends DatePickerDialogFragment
{
      TimePicker mTimePicker;
      Calendar mCalendar;

      public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fm)
      {
            return new SimpleDialogBuilder(context, fm,
                    TimePickerDialogFragment.class);
      }

      @Override protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder)
      {
            final BaseDialogFragment.Builder timeBuilder = super.build(builder);

            // Inflated with no parent so the picker itself becomes the dialog's content view set
            // below.
            mTimePicker = (TimePicker) LayoutInflater.from(getActivity()).inflate(R.layout.mdl_timepicker,null);
            mTimePicker.setIs24HourView(getArguments().getBoolean("24h"));

            timeBuilder.setView(mTimePicker);

            // Calendar.getTimeZone falls back to GMT for an ID it does not recognise, so a bad
            // "zone" shifts the hour shown rather than failing.
            TimeZone zone = TimeZone.getTimeZone(getArguments().getString("zone"));
            mCalendar =  Calendar.getInstance(zone);
            // With no "date" key the picker starts at the current time in that zone.
            mCalendar.setTimeInMillis(getArguments().getLong("date", System.currentTimeMillis()));
            mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));

            return timeBuilder;
      }

      @Override public Date getDate()
      {
            // Only hour and minute are replaced; the day, seconds and milliseconds stay as loaded
            // in build, so a "date" of 10:15:42 picked as 18:30 returns 18:30:42 on the same day.
            mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            mCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
            return mCalendar.getTime();
      }
}
