/*
 * Lets the user pick a reminder date and time, then a recurrence rule, for one or more notes
 * passed in the intent, and also handles reminder-notification actions (close, snooze, tap).
 * onCreate routes on the intent action, showTimePicker opens the date-time dialog, and
 * onPositiveButtonClick stamps the picked time on every note before opening the recurrence dialog.
 * Either onRecurrenceSet or the recurrence dialog's cancel listener then finishes the flow by
 * saving snoozed notes, posting them on the EventBus and closing. The fields notes, reminderTime
 * and rule carry state between these steps, and the intent itself is rewritten so a later onCreate
 * can resume at the recurrence step.
 */
package com.jalvonia.secure.notes.pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.support.v7.widget.SwitchCompat;

import com.codetroopers.betterpickers.recurrencepicker.RecurrencePickerDialogFragment;
import com.jalvonia.secure.notes.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.AlarmFormatter;
import unnamed.DateHelper;
import unnamed.NoteListHolder;
import unnamed.Note;
import unnamed.OptionBase;
import unnamed.DateTimePickerDialog;
import unnamed.ReminderNotifications;
import unnamed.UpdateNoteTask;

public class ReminderDateAndTimePickerActivity extends AppCompatActivity implements OnCancelListener,
        DateTimePickerDialog.OnButtonClickListener, RecurrencePickerDialogFragment.OnRecurrenceSetListener {
    /**
     * Action and extra keys written into this activity's own intent after a time is picked, so
     * that when onCreate reads the intent again it jumps straight to the recurrence picker with
     * the same time and rule.
     */
    private String dateAndTimeAlreadySetAction = "dateAndTimeAlreadySet";
    private String timeExtraName = "timeForeRecurrenceDialog";
    private String ruleExtraName = "ruleForRecurrenceDialog";
    /**
     * All notes are edited together: every picked time and rule is applied to each of them.
     */
    private Note[] notes;
    private DateTimePickerDialog timePicker;
    /**
     * Stays null until a picker step sets it; createTimePickerDialog treats both null and 0 as "no
     * time to preload".
     */
    private Long reminderTime = null;
    private RecurrencePickerDialogFragment recurrenceDialog;
    private String rule = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single note arrives as a Parcelable extra; otherwise the same "note" key may hold an
        // array, which Arrays.copyOf turns into a typed Note[]. If neither is present, notes stays
        // null.
        if (getIntent().getParcelableExtra("note") != null) {
            notes = new Note[]{getIntent().getParcelableExtra("note")};
        } else if (getIntent().getExtras() != null) {
            Object[] o = (Object[]) getIntent().getExtras().get("note");
            if (o != null)
                notes = Arrays.copyOf(o, o.length, Note[].class);
        }
        // The first note's stored alarm, a millisecond string parsed with Long.parseLong, seeds
        // the picker, or the default reminder time if it has none; with no usable note no picker
        // is shown.
        if ("action_set_reminder_date_and_time".equals(getIntent().getAction())) {
            if (notes != null && notes.length != 0 && notes[0] != null)
                showTimePicker(notes[0].alarm != null ? Long.parseLong(notes[0].alarm) : DateHelper.getReminderDefaultTime(), notes[0].recurrenceRule);
        } else if ("action_close_reminder_notif".equals(getIntent().getAction())) {
            // Dismisses each note's notification and closes without showing any dialog.
            cancelNotifications();
            finish();
        } else if ("action_later_reminder_notif".equals(getIntent().getAction())) {
            cancelNotifications();
            // No screen of the app waits for a snoozed reminder's time, so it is saved here.
            getIntent().putExtra("saveResult", true);
            // A snooze starts from the default reminder time with no recurrence rule.
            showTimePicker(DateHelper.getReminderDefaultTime(), null);
        } else if (dateAndTimeAlreadySetAction.equals(getIntent().getAction())) {
            // Resumes after a time was already picked; a missing time extra reads as 0, which the
            // time picker would treat as unset.
            reminderTime = getIntent().getLongExtra(timeExtraName, 0);
            rule = getIntent().getStringExtra(ruleExtraName);
            showRecurrencePicker();
        } else if (notes != null && notes.length > 0 && notes[0] != null) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("note_id", notes[0].id);
            i.setAction("action_notification_click");
            startActivity(i);
            finish();
        }
    }

    /**
     * Notifications are keyed by the note id converted to a string.
     */
    private void cancelNotifications() {
        if (notes == null)
            return;
        for (OptionBase noteItem : notes) {
            ReminderNotifications.get(this).cancel(String.valueOf(noteItem.id));
        }
    }

    /** A snoozed reminder's new time is saved, which schedules its alarm. */
    private void saveSnoozed() {
        // Only the snooze branch sets "saveResult", so in every other flow the notes are not
        // written here and only reach listeners through the EventBus post.
        if (getIntent().getBooleanExtra("saveResult", false)) {
            for (Note noteItem : notes) {
                new UpdateNoteTask().execute(noteItem);
            }
        }
    }

    /**
     * The time and rule are stored in fields first because createTimePickerDialog reads
     * reminderTime. A fragment already tagged "dialog_time" is reused, and only when none is found
     * is a new one built and shown.
     */
    private void showTimePicker(Long time, String rule) {
        reminderTime = time;
        this.rule = rule;
        timePicker = (DateTimePickerDialog) getSupportFragmentManager().findFragmentByTag("dialog_time");
        if (timePicker == null) {
            timePicker = createTimePickerDialog();
            timePicker.show(getSupportFragmentManager(), "dialog_time");
        }
        // Set on every call, whether the fragment is new or reused, so button clicks reach this
        // activity.
        timePicker.onButtonClickListener = this;
        // The dialog is created asynchronously, so attach the cancel listener a bit later
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                Dialog dialog = timePicker.dialog;
                if (dialog != null)
                    dialog.setOnCancelListener(ReminderDateAndTimePickerActivity.this);
            }
        }, 300);
    }

    private DateTimePickerDialog createTimePickerDialog() {
        String title = getString(R.string.reminder);
        // Capitalize the first letter of every word
        if (title != null && title.length() != 0) {
            int len = title.length();
            StringBuffer buffer = new StringBuffer(len);
            // True at the start and after any whitespace, so the next non-space character is
            // title-cased, e.g. "set reminder" becomes "Set Reminder".
            boolean isJustAppended = true;
            for (int i = 0; i < len; ++i) {
                char c = title.charAt(i);
                if (Character.isWhitespace(c)) {
                    buffer.append(c);
                    isJustAppended = true;
                } else if (isJustAppended) {
                    buffer.append(Character.toTitleCase(c));
                    isJustAppended = false;
                } else {
                    buffer.append(c);
                }
            }
            title = buffer.toString();
        }

        DateTimePickerDialog timePicker = DateTimePickerDialog.newInstance(title, getString(R.string.ok), getString(R.string.cancel));
        // The dialog opens on its month-and-day header view.
        timePicker.startAtPosition = DateTimePickerDialog.HeaderView.VIEW_MONTH_AND_DAY.index;
        // 24-hour mode follows the system's time format setting.
        timePicker.is24HoursMode = DateFormat.is24HourFormat(this);
        timePicker.highlightAMPMSelection = true;
        // Only a nonzero time is preloaded; otherwise the dialog keeps the calendar it was created
        // with.
        if (reminderTime != null && reminderTime != 0) {
            Long reminderTime = this.reminderTime;

            Calendar calendar = Calendar.getInstance();
            if (reminderTime != null && reminderTime != 0) {
                calendar.setTimeInMillis(reminderTime);
            }
            // Seconds are zeroed, milliseconds are not touched.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
            timePicker.dateTimeCalendar.setTime(calendar.getTime());
        }
        try {
            // The pattern "dd MMMM" consists only of d, M and whitespace, so it matches the
            // allowed set and is installed; on a mismatch the exception is caught and the dialog
            // keeps its own day-and-month format.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            String string = sdf.toPattern();
            Pattern pattern = Pattern.compile("(M|w|W|D|d|F|E|u|\\s)*");
            if (!pattern.matcher(string).matches()) {
                throw timePicker.new DayAndMonthFormatException(string + "isn't allowed for " + pattern.pattern());
            } else {
                timePicker.dayAndMonthFormat = sdf;
            }
        } catch (DateTimePickerDialog.DayAndMonthFormatException e) {
            e.getMessage();
        }
        return timePicker;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onPositiveButtonClick(Date date) {
        // The alarm is set on every note before the recurrence step, so both onRecurrenceSet and
        // the cancel listener start from the picked time.
        reminderTime = date.getTime();
        if (notes != null) {
            for (Note noteItem : notes) {
                noteItem.setAlarm(reminderTime);
            }
            showRecurrencePicker();
            // Rewrites the intent so that a later onCreate restores the time and rule and shows
            // the recurrence picker instead of the time picker.
            getIntent().setAction(dateAndTimeAlreadySetAction);
            getIntent().putExtra(timeExtraName, reminderTime);
            getIntent().putExtra(ruleExtraName, rule);
        } else
            finish();

    }

    @Override
    public final void onNegativeButtonClick() {
        // Closes without changing, saving or posting any note.
        finish();
    }

    private void showRecurrencePicker() {
        // A fragment already tagged "recurrencePicker" is reused; only a newly created one
        // receives the current rule as "bundle_event_rrule", so it opens preset. A null or empty
        // rule adds no arguments.
        recurrenceDialog = (RecurrencePickerDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("recurrencePicker");
        if (recurrenceDialog == null) {
            recurrenceDialog = new RecurrencePickerDialogFragment();
            if (rule != null && !rule.isEmpty()) {
                Bundle b = new Bundle();
                b.putString("bundle_event_rrule", rule);
                recurrenceDialog.setArguments(b);
            }
            recurrenceDialog.show(getSupportFragmentManager(), "recurrencePicker");
        }
        recurrenceDialog.setOnRecurrenceSetListener(this);
        // The dialog is created asynchronously, so style and hook it up a bit later
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                Dialog dialog = recurrenceDialog.getDialog();
                if (dialog != null) {
                    // Uses the cancelListener field rather than this activity's onCancel, so
                    // cancelling here keeps the picked time and clears the rule instead of just
                    // closing.
                    dialog.setOnCancelListener(cancelListener);
                    // The recurrence picker's repeat switch is a SwitchCompat; a cast to Switch threw.
                    SwitchCompat sw = dialog.findViewById(R.id.repeat_switch);
                    if (sw != null) {
                        // Each state set is paired with the color at the same index, and a negated
                        // attribute means "not checked", so the switch is black when off and the
                        // accent color when on.
                        int[][] states = new int[][]{
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked},  // checked
                        };
                        int[] thumbColors = new int[]{
                                Color.BLACK,
                                ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        };
                        int[] trackColors = new int[]{
                                Color.BLACK,
                                ContextCompat.getColor(getApplicationContext(), R.color.colorAccent),
                        };
                        DrawableCompat.setTintList(DrawableCompat.wrap(sw.getThumbDrawable()),
                                new ColorStateList(states, thumbColors));
                        DrawableCompat.setTintList(DrawableCompat.wrap(sw.getTrackDrawable()),
                                new ColorStateList(states, trackColors));
                    }
                }
            }
        }, 300);
    }

    /**
     * Cancelling the recurrence dialog keeps the picked time, clears every note's rule, saves if
     * snoozing, posts the notes as a NoteListHolder and closes.
     */
    DialogInterface.OnCancelListener cancelListener = new OnCancelListener() {
        public final void onCancel(DialogInterface dialog) {
            for (Note noteItem : notes) {
                noteItem.setAlarm(reminderTime);
                noteItem.recurrenceRule = null;
            }
            saveSnoozed();
            EventBus.getDefault().post(new NoteListHolder(new ArrayList<>(Arrays.asList(notes))));
            finish();
        }
    };

    /**
     * Cancel handler for the time picker: the activity closes without saving or posting.
     */
    public void onCancel(final DialogInterface dialog) {
        finish();
    }

    /**
     * The rule is stored on each note; when it is non-empty, the alarm moves to the next
     * occurrence computed from the note's current alarm, and only a positive result replaces it,
     * so a result of 0 keeps the picked time. Saving, posting and finishing then happen the same
     * way as in cancelListener.
     */
    public final void onRecurrenceSet(String rrule) {
        rule = rrule;
        for (Note noteItem : notes) {
            noteItem.recurrenceRule = rule;
            if (noteItem != null && rrule != null && !rrule.isEmpty()) {
                long next = AlarmFormatter.computeNextOccurrence(Long.parseLong(noteItem.alarm), rrule);
                if (next > 0) {
                    noteItem.setAlarm(next);
                }
            }
        }
        saveSnoozed();
        EventBus.getDefault().post(new NoteListHolder(new ArrayList<>(Arrays.asList(notes))));
        finish();
    }
}
