/*
 * Saves an edited note in the background and then refreshes whatever shows it. updateNote works on
 * a copy and deletes the files of attachments the note no longer holds. If the alarm lies in the
 * future, it also sets alarmExpired to false and reschedules the alarm. It then writes through
 * DbHelper.updateNote, and a null result marks a failed write. onPostExecute updates a
 * NoteDetailFragment that is still reachable, then always notifies MainActivity and posts a sticky
 * NotesChangedEvent. It also posts a NoteFlagEvent when notifyOnUpdate is set.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteDetailFragment;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class UpdateNoteTask extends AsyncTask<Note, Void, Note> {

	/**
	 * Passed straight to DbHelper.updateNote; the no-argument constructor sets it to false.
	 */
	private boolean updateFlag = true;
	private boolean notifyOnUpdate = false;
	private WeakReference<NoteDetailFragment> fragmentRef;
	/**
	 * Used only as the second value of the NoteFlagEvent.
	 */
	private boolean pendingFlag;

	public UpdateNoteTask() {
		updateFlag = false;
		notifyOnUpdate = false;
		fragmentRef = new WeakReference<>(null);
	}

	public UpdateNoteTask(boolean updateFlag, NoteDetailFragment frag){
		this.updateFlag = updateFlag;
		this.notifyOnUpdate = false;
		fragmentRef = new WeakReference<>(frag);
	}

	public UpdateNoteTask(boolean updateFlag,
						  boolean notifyOnUpdate, boolean pendingFlag){

		this.updateFlag = updateFlag;
		this.notifyOnUpdate = notifyOnUpdate;
		this.fragmentRef = new WeakReference<>(null);
		this.pendingFlag = pendingFlag;
	}

	@Override
	protected final Note doInBackground(Note[] notes) {
		return updateNote(notes);
	}

	@Override
	protected final void onPostExecute(Note note) {

        // When the fragment is absent or collected, the UI step is skipped, but the notifications
        // below still run.
        if(fragmentRef.get() != null){
            NoteDetailFragment fragment = fragmentRef.get();

            if (note == null) { // if update goes wrong
                if(fragment.hasActivityToolbar) {
                    SnackbarUtils.showSnackbar(fragment.getActivity(),
                            R.string.error, R.drawable.ic_baseline_error_outline_24px);
                } else {
                    SnackbarUtils.showSnackbar(fragment.attachmentFab,
                            R.string.error, R.drawable.ic_baseline_error_outline_24px);
                }
            } else {
                // The reminder snackbar appears only when the new alarm differs from the
                // fragment's last saved copy and lies in the future. The alarm string is parsed as
                // epoch milliseconds.
                if(note.alarm != null && !note.alarm.equals(fragment.savedNote.alarm)){
                    String formattedReminder = null;

                    String newAlarmTime = note.alarm;
                    long alarmTimeLong;
                    if (newAlarmTime != null && (alarmTimeLong = Long.parseLong(newAlarmTime)) > Calendar.getInstance().getTimeInMillis()) {
                        formattedReminder = AppCustom.getStringRes(R.string.alarm_set_on) + " " +
                                AlarmFormatter.formatRelativeTime(AppCustom.getAppContext(),
                                        alarmTimeLong);
                    }

                    if(formattedReminder != null){
                        SnackbarUtils.showSnackbar(fragment.attachmentFab, formattedReminder);
                    }
                }

                // Each field gets its own copy, so later edits to fragment.note can be compared
                // against savedNote.
                fragment.note = new Note(note);
                fragment.savedNote = new Note(fragment.note);
                fragment.updateUi();
                fragment.updateAttachmentViews();
                fragment.updateMenu();

            }
        }

        // Main activity refresh
        MainActivity.onNotesChanged(AppCustom.getAppContext());

		// postSticky keeps the event for subscribers that register later.
		EventBus.getDefault().postSticky(new NotesChangedEvent());

		if(notifyOnUpdate){
		    // note is null here when the database write failed.
		    EventBus.getDefault().post(new NoteFlagEvent(note, pendingFlag));
        }

	}

    /**
     * Deletes for good the files of the stored attachments that the note no longer has.
     */
    private static void syncAttachments(Note note) {
        // Each current attachment is matched against stored, first by equals and then by filename,
        // and every match is removed from stored. The files of the entries left over are deleted,
        // using the last path segment of their URI.
        List<FileAttachment> stored = note.getAttachmentList();

		/* Named attachments that are still present are taken off the list;
		   files of the remaining ones are deleted */
		for (FileAttachment inputAttach : note.getAttachments()) {
			// Entries without a filename never match, so they keep no stored entry from deletion.
			if (inputAttach.filename != null) {
				int index = stored.indexOf(inputAttach); //try to find
				// Example: stored holds a.jpg and b.jpg, and the note still has a copy of a.jpg
				// that is not equal by equals. The filename loop finds the stored a.jpg and
				// removes it, so only b.jpg's file is deleted.
				if (index == -1) {
					for (FileAttachment attachment : stored) {
						if (attachment.filename.equals(inputAttach.filename)) {
							inputAttach = attachment;
							break;
						}
					}
				}

				// When no match was found, inputAttach itself is passed to remove, which leaves
				// stored unchanged.
				stored.remove(inputAttach);
			}
		}

		for (FileAttachment attachment : stored) {
			AttachmentStorage.deleteAttachment(AppCustom.getAppContext(),
					attachment.getUri().getLastPathSegment());
		}
    }

    /* Saves a copy of the note, deleting files of removed attachments.
     * A future alarm is marked as not expired and scheduled again.
     * Returns null if the database update fails.
     */
	private Note updateNote(Note[] notes) {
        boolean alarmTimeChanged = false;
        Note inputModel = new Note(notes[0]);

        // copy changes to prepared attachments
        List<FileAttachment> attachments = notes[0].getAttachmentList();
        // The original note's list replaces the copy's list only when it is non-empty, and it is
        // wrapped in a new ArrayList.
        if(attachments != null && attachments.size() != 0) {
            inputModel.attachmentList = new ArrayList<>(attachments);
        }

        // delete missing attachments with their distinct files
        syncAttachments(inputModel);

        String alarmTime = inputModel.alarm;
        // Only a non-empty alarm string is parsed. A past alarm leaves alarmExpired as it was and
        // schedules nothing.
        if(!TextUtils.isEmpty(alarmTime) && DateHelper.isInFuture(Long.parseLong(alarmTime))) {
            alarmTimeChanged = true;
        }
        if(alarmTimeChanged)
            inputModel.alarmExpired = false;

        Note updated = null;

        try {
            // Any exception from the database write makes this method return null, which
            // onPostExecute treats as failure. The alarm is scheduled only after a successful
            // write, using the note that was returned.
            updated = DbHelper.getInstance().updateNote(inputModel, updateFlag);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if(alarmTimeChanged)
            AlarmScheduler.scheduleAlarm(AppCustom.getAppContext(), updated);

        return updated;
    }
}
