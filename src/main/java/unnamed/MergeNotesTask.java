/*
 * Combines several notes into one new, unsaved note in the background and opens it in the detail
 * view. onPreExecute shows a non-cancellable indeterminate dialog, and onPostExecute clears the
 * fragment's selection. If the activity still exists, it then tags the activity's intent with the
 * merge action before showing the result. Both screens are held weakly, so a gone activity means
 * nothing is merged or shown.
 */
package unnamed;

import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteListFragment;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class MergeNotesTask extends AsyncTask<Void, Void, Note>
{

	private WeakReference<MainActivity> activityRef;
	private WeakReference<NoteListFragment> fragmentRef;
	private ArrayList<Note> notes;

	@Override
	protected final void onPostExecute(final Note mergedNote)
	{
		if (fragmentRef.get() != null)
		{
			fragmentRef.get().clearSelection();
		}
		if (activityRef.get() != null && mergedNote != null)
		{
			activityRef.get().getIntent().setAction("action_merge");
			activityRef.get().showNoteDetail(mergedNote);
		}
	}

	@Override
	protected final Note doInBackground(final Void[] p1)
	{
		// Without a live activity, null is returned, and onPostExecute then shows nothing.
		if (activityRef.get() != null)
		{
			List<Note> notes = this.notes;
			ArrayList<FileAttachment> attachments = new ArrayList<>();
			Note mergedNote = new Note();
			// The title comes from the first note, so the list must hold at least one note; that
			// title is not repeated in the body.
			mergedNote.setTitle(notes.get(0).getTitle());
			StringBuilder sb = new StringBuilder();
			boolean appendTitle = false;
			String mergedAlarm = null;
			String mergedRecurrenceRule = null;
			Category mergedFolder = null;
			Double mergedLatitude = null, mergedLongitude = null;
			for (Note note : notes)
			{
				// A dashed rule framed by two line breaks on each side goes between notes once the
				// body has text and the next note has a title or content; e.g. A (content x) and B
				// (title T, content y) give x, separator, T, two line breaks, y.
				if (sb.length() > 0 && (!StringUtils.isBlank(note.getTitle()) || !StringUtils.isBlank(note.getContent())))
				{
					sb.append(System.getProperty("line.separator"));
					sb.append(System.getProperty("line.separator"));
					sb.append("----------------------");
					sb.append(System.getProperty("line.separator"));
					sb.append(System.getProperty("line.separator"));
				}
				if (appendTitle && !StringUtils.isBlank(note.getTitle()))
				{
					sb.append(note.getTitle());
				}
				if (appendTitle && !StringUtils.isBlank(note.getTitle()) && !StringUtils.isBlank(note.getContent()))
				{
					sb.append(System.getProperty("line.separator"));
					sb.append(System.getProperty("line.separator"));
				}
				if (!StringUtils.isBlank(note.getContent()))
				{
					sb.append(note.getContent());
				}
				// firstNonNull keeps the earliest value, so the first note with a folder or
				// coordinates decides; latitude and longitude are chosen independently.
				mergedFolder = (Category) ObjectUtils.firstNonNull(mergedFolder, note.getCategory());
				String alarm = note.alarm;
				// The alarm and its recurrence rule are taken together from the first note with a
				// non-blank alarm, so they always come from the same note.
				if (!StringUtils.isBlank(alarm) && mergedAlarm == null)
				{
					mergedRecurrenceRule = note.recurrenceRule;
					mergedAlarm = alarm;
				}
				mergedLatitude = (Double) ObjectUtils.firstNonNull(mergedLatitude, note.latitude);
				mergedLongitude = (Double) ObjectUtils.firstNonNull(mergedLongitude, note.longitude);
				AlbumUtils.addAlbumItems(note, attachments);
				appendTitle = true;
			}
			mergedNote.setContent(sb.toString());
			mergedNote.trashed = false;
			mergedNote.setCategory(mergedFolder);
			mergedNote.alarm = mergedAlarm;
			mergedNote.recurrenceRule = mergedRecurrenceRule;
			mergedNote.latitude = mergedLatitude;
			mergedNote.longitude = mergedLongitude;
			mergedNote.setAttachments(attachments);
			return mergedNote;
		}
		return null;

	}

	@Override
	protected final void onPreExecute()
	{
		if (fragmentRef.get() != null)
		{
			NoteListFragment f = fragmentRef.get();
			f.mergeDialog = new MaterialDialog.Builder(f.getContext())
					.content(R.string.merging_notes)
					.progress(true, 1)
					.progressIndeterminateStyle(true)
					.cancelable(false)
					.canceledOnTouchOutside(false)
					.build();
			f.mergeDialog.show();
		}
	}

	public MergeNotesTask(final MainActivity activity, final NoteListFragment fragment,
						  final ArrayList<Note> notes)
	{
		this.activityRef = new WeakReference<>(activity);
		this.fragmentRef = new WeakReference<>(fragment);
		this.notes = notes;
	}
}
