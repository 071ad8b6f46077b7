/*
 * A TextView that works as a date field. A click parses the shown text to seed a DatePickerDialog,
 * and the dialog's callback writes the picked date back in the same pattern. Parsing and
 * formatting share one format, so a date set by the dialog opens at that same date on the next
 * tap.
 */
package com.talnenia.discoveryjapan;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date field: a tap opens a DatePickerDialog at the date shown, and the picked date is shown
 * as yyyy-MM-dd.
 */
public class DateDisplayPicker extends TextView implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Locale.US keeps the digits and separators ASCII whatever the device locale, so text this
     * view writes, such as "2015-03-07", parses back to the same day.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public DateDisplayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Empty or other text throws ParseException here, which leaves the calendar at today's
            // date.
            calendar.setTime(format.parse(getText().toString()));
        } catch (ParseException e) {
            // not a date yet: start from today
        }
        // Calendar.MONTH is zero-based, the same as the month argument DatePickerDialog takes.
        new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // The dialog's month is zero-based, as Calendar.set expects, so picking March gives 2 and
        // the text becomes "yyyy-03-dd"; the time of day left in the calendar does not show in the
        // pattern.
        calendar.set(year, monthOfYear, dayOfMonth);
        setText(format.format(calendar.getTime()));
    }
}
