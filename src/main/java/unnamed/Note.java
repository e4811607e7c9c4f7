/*
 * Holds one note's fields and carries a note between screens and processes. The copy constructor
 * gives the copy its own attachment lists, but the FileAttachment objects, the category and every
 * other reference stay shared with the source. writeToParcel and the private Parcel constructor
 * write and read the fields in one fixed order, and CREATOR rebuilds a note from such a parcel.
 * Any field that is added must go at the same position in both methods. The getters turn a null
 * title, content or attachment list into an empty value, so callers need no null checks.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A note. Times are epoch ms; the alarm is kept as text. Colours are ARGB ints as decimal strings,
 * "0" meaning the default colour. attachmentList holds the attachments as stored, so that a save
 * can find the files of attachments removed since.
 */
public class Note extends OptionBase implements Parcelable {

    /**
     * Used by the framework and by NoteWrapper.unwrap to rebuild a note from a parcel that
     * writeToParcel filled.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    /**
     * Boxed, so both times may be null; writeValue and readValue carry a null through a parcel
     * unchanged.
     */
    public Long createdDate;
    public Long dateModified;
    /**
     * The setters accept null even though these start as empty strings; getTitle and getContent
     * turn null back into an empty string.
     */
    public String title = "";
    public String content = "";
    public String color = "0";
    public Category category;
    public boolean archived;
    public boolean trashed;
    public boolean pinned;
    public boolean locked;
    /**
     * isChecklist reads null as false, and writeToParcel writes through it, so a null here comes
     * back as false after a parcel round trip.
     */
    public Boolean checklist = Boolean.FALSE;
    public String alarm;
    public String recurrenceRule;
    public boolean alarmExpired;
    public boolean reminderSet;
    public Double latitude;
    public Double longitude;
    public String shortcutId;
    /**
     * Public and replaceable by callers; when it is null, getAttachmentList returns a fresh empty
     * list that is not stored, so adding to that list changes nothing in the note.
     */
    public ArrayList<FileAttachment> attachmentList = new ArrayList<>();
    private ArrayList<FileAttachment> attachments = new ArrayList<>();

    public Note() {
    }

    /**
     * The lists are new ArrayLists, so adding or removing items on the copy leaves the source's
     * lists alone, but the items themselves are the same objects.
     */
    public Note(Note note) {
        super(note);
        createdDate = note.createdDate;
        dateModified = note.dateModified;
        title = note.title;
        content = note.content;
        color = note.color;
        category = note.category;
        archived = note.archived;
        trashed = note.trashed;
        pinned = note.pinned;
        locked = note.locked;
        checklist = note.checklist;
        alarm = note.alarm;
        recurrenceRule = note.recurrenceRule;
        alarmExpired = note.alarmExpired;
        reminderSet = note.reminderSet;
        latitude = note.latitude;
        longitude = note.longitude;
        shortcutId = note.shortcutId;
        // Read through the getter so that a null list in the source gives an empty list here
        // instead of a NullPointerException.
        attachmentList = new ArrayList<>(note.getAttachmentList());
        attachments = new ArrayList<>(note.getAttachments());
    }

    /**
     * Must read exactly in the order writeToParcel writes; one field out of place shifts every
     * later read and corrupts the note or throws.
     */
    private Note(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        createdDate = (Long) in.readValue(Long.class.getClassLoader());
        dateModified = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        content = in.readString();
        color = in.readString();
        category = (Category) in.readSerializable();
        archived = in.readInt() == 1;
        trashed = in.readInt() == 1;
        pinned = in.readInt() == 1;
        locked = in.readInt() == 1;
        // Always gives a non-null Boolean, even when the sender's checklist was null.
        checklist = in.readInt() == 1;
        alarm = in.readString();
        recurrenceRule = in.readString();
        alarmExpired = in.readInt() == 1;
        reminderSet = in.readInt() == 1;
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        shortcutId = in.readString();
        // Field initialisers run before this body, so both lists already exist for readTypedList
        // to fill.
        in.readTypedList(attachmentList, FileAttachment.CREATOR);
        in.readTypedList(attachments, FileAttachment.CREATOR);
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content != null ? content : "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isChecklist() {
        return checklist != null && checklist;
    }

    /**
     * A null alarm clears the text; any other value is stored as its decimal digits, e.g. 5000L
     * becomes "5000".
     */
    public void setAlarm(Long alarm) {
        this.alarm = alarm != null ? String.valueOf(alarm) : null;
    }

    public List<FileAttachment> getAttachments() {
        return attachments;
    }

    /**
     * The list given is kept, not copied, and null becomes an empty list, so getAttachments never
     * returns null.
     */
    public void setAttachments(ArrayList<FileAttachment> attachments) {
        this.attachments = attachments != null ? attachments : new ArrayList<FileAttachment>();
    }

    public List<FileAttachment> getAttachmentList() {
        return attachmentList != null ? attachmentList : new ArrayList<FileAttachment>();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flag bits are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed fields because it records null, which writeLong could
        // not.
        dest.writeValue(id);
        dest.writeValue(createdDate);
        dest.writeValue(dateModified);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(color);
        // Written as Serializable, so Category has to be Serializable; the whole category object
        // travels with the note.
        dest.writeSerializable(category);
        dest.writeInt(archived ? 1 : 0);
        dest.writeInt(trashed ? 1 : 0);
        dest.writeInt(pinned ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(isChecklist() ? 1 : 0);
        dest.writeString(alarm);
        dest.writeString(recurrenceRule);
        dest.writeInt(alarmExpired ? 1 : 0);
        dest.writeInt(reminderSet ? 1 : 0);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeString(shortcutId);
        // The getter makes a null attachmentList travel as an empty list, which the reader then
        // fills into its own list.
        dest.writeTypedList(getAttachmentList());
        dest.writeTypedList(attachments);
    }
}
