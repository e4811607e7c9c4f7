/*
 * Robolectric tests that drive reminders end to end, from the picker activity through the saved
 * note and the shadow AlarmManager to the posted notification and its intents. pick answers the
 * picker's time and recurrence dialogs in code. remindAndFire stores a note, saves a near alarm,
 * waits in real time until it is due, fires it and returns the notification. Saves go through
 * UpdateNoteTask on AsyncTask's serial executor, so finishTasks must run before the database or
 * alarms are checked. The fields due and preset carry times from these helpers to the assertions.
 */
package com.jalvonia.secure.notes;

import static com.jalvonia.secure.notes.NotesuiTestSupport.card;
import static com.jalvonia.secure.notes.NotesuiTestSupport.detail;
import static com.jalvonia.secure.notes.NotesuiTestSupport.field;
import static com.jalvonia.secure.notes.NotesuiTestSupport.idle;
import static com.jalvonia.secure.notes.NotesuiTestSupport.list;
import static com.jalvonia.secure.notes.NotesuiTestSupport.section;
import static com.jalvonia.secure.notes.NotesuiTestSupport.start;
import static com.jalvonia.secure.notes.NotesuiTestSupport.startedActivity;
import static com.jalvonia.secure.notes.NotesuiTestSupport.storeNote;
import static com.jalvonia.secure.notes.NotesuiTestSupport.stored;
import static com.jalvonia.secure.notes.NotesuiTestSupport.titlesShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ActionMode;
import android.widget.CompoundButton;

import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;
import com.jalvonia.secure.notes.pages.NoteListFragment;
import com.jalvonia.secure.notes.pages.ReminderDateAndTimePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import unnamed.AlarmFormatter;
import unnamed.DateTimePickerDialog;
import unnamed.Note;
import unnamed.UpdateNoteTask;

/**
 * Reminders as the app joins them: the picker started from the editor or the list, the alarm
 * the save schedules, the receiver it fires, and the notification's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesuiReminderTest {

    /**
     * System services are taken from this application so the shadows see whatever the code under
     * test scheduled or posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start MainActivity; tearDown drives it to destroyed, and it stays
     * null otherwise.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Written by remindAndFire and read by the daily test to derive the next trigger time.
     */
    private long due;
    /** The time the last picker opened at. */
    private long preset;

    @Before
    public void setUp() {
        // Every test starts from a device past the tour, with AsyncTask work run inline on the
        // test thread.
        NotesuiTestSupport.prepareDevice();
        // Robolectric's legacy spinner shadow calls the selection listener on every
        // setSelection; the recurrence picker reselects in that listener and would recurse.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared so the spinner setting does not carry over into later test classes in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Goes through the picker as the user does: OK on the time it shows, then a repeat or none
     * (the recurrence dialog cancelled). Returns the time chosen.
     */
    private long pick(Intent intent, boolean repeat) {
        // setup() takes the picker through create, start and resume; the time dialog is a fragment
        // tagged "dialog_time", looked up once the looper is idle.
        ReminderDateAndTimePickerActivity picker =
                Robolectric.buildActivity(ReminderDateAndTimePickerActivity.class, intent).setup().get();
        idle();
        DateTimePickerDialog time = (DateTimePickerDialog) picker.getSupportFragmentManager().findFragmentByTag("dialog_time");
        // Kept before the hour is added so the snooze test can check where the picker opened.
        preset = time.dateTimeCalendar.getTimeInMillis();
        // an hour past the preset time (a minute ahead at most), so the reminder is still to come once saved
        time.dateTimeCalendar.add(Calendar.HOUR_OF_DAY, 1);
        ((AlertDialog) time.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the activity hooks the recurrence dialog up after 300 ms
        NotesuiTestSupport.idleFor(300);
        Dialog recurrence = ((DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("recurrencePicker")).getDialog();
        if (repeat) {
            ((CompoundButton) recurrence.findViewById(R.id.repeat_switch)).setChecked(true);
            recurrence.findViewById(R.id.done_button).performClick();
        } else {
            // Cancelling sets no repeat, which leaves recurrenceRule null as the editor test
            // asserts.
            recurrence.cancel();
        }
        idle();
        // The picker finishes itself once the recurrence is answered, and the save is queued at
        // that point.
        assertTrue(picker.isFinishing());
        finishTasks();
        // The calendar now holds the preset plus one hour, and the tests expect that value as the
        // stored alarm.
        return time.dateTimeCalendar.getTimeInMillis();
    }

    /** Waits for the tasks already handed to AsyncTask (the save runs on a background thread). */
    private static void finishTasks() {
        // A no-op marker task: the serial executor runs tasks in submission order, so once it
        // completes every earlier task has completed. A timeout or failure becomes an
        // AssertionError, and the idle afterwards runs the main-thread callbacks those tasks
        // posted.
        FutureTask<Void> mark = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        try {
            mark.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Saves a reminder a moment from now as the app saves a note, and fires its alarm once due. */
    private Notification remindAndFire(String title, String rule) throws InterruptedException {
        Note note = storeNote(title, "at noon");
        // whole seconds, as the recurrence rules count
        due = (System.currentTimeMillis() / 1000 + 2) * 1000;
        note.setAlarm(due);
        note.recurrenceRule = rule;
        new UpdateNoteTask().execute(note);
        finishTasks();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The save must have scheduled exactly the note's time, with no rounding.
        assertEquals(due, alarm.getTriggerAtMs());
        // The sleep ends 1 ms past due by the wall clock, so the fired alarm is handled after its
        // time has passed.
        Thread.sleep(due - System.currentTimeMillis() + 1);
        alarms().fireAlarm(alarm);
        idle();
        // The notification is looked up with the note id as tag and 0 as id; the result is null if
        // nothing was posted.
        return notifications().getNotification(String.valueOf(note.id), 0);
    }

    /** Sends the notification's intent as the system does and returns the activity intent it starts. */
    private Intent send(PendingIntent intent) throws Exception {
        // The shadow records the activity that the pending intent launches, and tests build that
        // activity from the returned intent.
        intent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void reminderSetInTheEditorIsShownOnTheNoteAndInTheRemindersSection() {
        storeNote("Dentist", "at 10");
        controller = start(new Intent());
        card(list(controller.get()), 0).performClick();
        idle();
        NoteDetailFragment detail = detail(controller.get());

        // Tapping the reminder row starts the picker activity from MainActivity.
        detail.reminderWrapper.performClick();
        long time = pick(startedActivity(controller.get(), ReminderDateAndTimePickerActivity.class), false);

        Note note = stored("Dentist");
        // The alarm is stored as the decimal string of its milliseconds.
        assertEquals(String.valueOf(time), note.alarm);
        assertNull(note.recurrenceRule);
        assertEquals(time, alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(AlarmFormatter.formatRelativeTime(app, time), detail.datetime.getText().toString());
        controller.get().onBackPressed();
        idle();
        // The reminders section is selected through the navigation preference, and the list is
        // reloaded so it reads that setting again.
        section("reminders");
        list(controller.get()).loadNotes();
        idle();
        assertEquals(Arrays.asList("Dentist"), titlesShown(list(controller.get())));
    }

    @Test
    public void repeatingReminderSetFromTheListIsSavedOnEachNote() throws Exception {
        storeNote("Gym", "");
        storeNote("Swim", "");
        controller = start(new Intent());
        NoteListFragment list = list(controller.get());
        // The long click opens the action mode with the first card selected, and the plain click
        // adds the second card.
        card(list, 0).performLongClick();
        card(list, 1).performClick();
        // actionMode is private to the fragment and is read by reflection.
        ActionMode mode = field(list, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_notes_reminder, 0);
        idle();

        long time = pick(startedActivity(controller.get(), ReminderDateAndTimePickerActivity.class), true);

        for (String title : new String[]{"Gym", "Swim"}) {
            assertEquals(String.valueOf(time), stored(title).alarm);
            // the picker's repeat, once switched on
            assertEquals("FREQ=WEEKLY;WKST=SU", stored(title).recurrenceRule);
        }
        // One alarm is scheduled for each selected note.
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void dueRepeatingReminderShowsItsNoteAndIsScheduledForItsNextTime() throws Exception {
        Notification notification = remindAndFire("Call mum", "FREQ=DAILY");

        assertEquals("Call mum", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("at noon", notification.extras.getString(Notification.EXTRA_TEXT));
        // The next time is one calendar day after due; using Calendar follows local
        // daylight-saving shifts, which adding 86,400,000 ms would not.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(due);
        tomorrow.add(Calendar.DATE, 1);
        long next = tomorrow.getTimeInMillis();
        assertEquals(String.valueOf(next), stored("Call mum").alarm);
        assertEquals(next, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void dismissFromTheNotificationRemovesItAndTheOneOffReminderIsExpired() throws Exception {
        Notification notification = remindAndFire("Dentist", null);
        // A one-off reminder is marked expired once it has fired.
        assertTrue(stored("Dentist").alarmExpired);

        // Action 0 is the dismiss intent; it targets the picker activity, and setting that
        // activity up handles the intent.
        Robolectric.buildActivity(ReminderDateAndTimePickerActivity.class, send(notification.actions[0].actionIntent)).setup();

        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void snoozeFromTheNotificationOpensThePickerAtOneMinuteFromNowAndSetsTheNewTime() throws Exception {
        Notification notification = remindAndFire("Dentist", null);

        long before = System.currentTimeMillis();
        // Action 1 is the snooze intent, and the picker is answered as if the user had opened it
        // from the editor.
        long time = pick(send(notification.actions[1].actionIntent), false);
        long after = System.currentTimeMillis();

        assertTrue(notifications().getAllNotifications().isEmpty());
        // The lower bound floors before + 60 s to its minute: before = 125,000 gives 185,000,
        // which floors to 180,000. The upper bound is after + 60 s.
        assertTrue(preset >= (before + 60000) / 60000 * 60000 && preset <= after + 60000);
        assertEquals(String.valueOf(time), stored("Dentist").alarm);
        assertEquals(time, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void tappingTheNotificationOpensTheNote() throws Exception {
        Notification notification = remindAndFire("Dentist", null);

        // The content intent opens the picker, which starts MainActivity; startedActivity picks
        // that intent from the picker's started activities.
        ReminderDateAndTimePickerActivity picker = Robolectric.buildActivity(ReminderDateAndTimePickerActivity.class,
                send(notification.contentIntent)).setup().get();
        controller = start(startedActivity(picker, MainActivity.class));

        assertEquals("Dentist", detail(controller.get()).title.getText().toString());
    }

    @Test
    public void removingAReminderInTheEditorCancelsItsAlarm() {
        Note note = storeNote("Dentist", "");
        // The alarm is set an hour ahead so it is still pending when the editor opens.
        note.setAlarm(System.currentTimeMillis() + 3600 * 1000L);
        new UpdateNoteTask().execute(note);
        finishTasks();
        controller = start(new Intent());
        card(list(controller.get()), 0).performClick();
        idle();
        NoteDetailFragment detail = detail(controller.get());

        // A long click on the reminder row removes the reminder.
        detail.reminderWrapper.performLongClick();
        idle();

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(stored("Dentist").alarm);
        assertEquals("", detail.datetime.getText().toString());
    }
}
