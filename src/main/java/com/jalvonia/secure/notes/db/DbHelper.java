/*
 * Stores notes, their file attachments, categories, cards and gallery items in one SQLite
 * database, behind a single helper built on the app context. Writes that assign ids take the first
 * free id at or after a timestamp through freeId, and upserts rely on REPLACE conflicts against
 * the id primary key. Every note read goes through queryNotes, which attaches categories from an
 * in-memory map and loads each note's attachment rows. List queries build their WHERE clause from
 * the drawer section in sectionWhere. Attachment rows belong to their note and are rewritten as a
 * whole on each save.
 */
package com.jalvonia.secure.notes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jalvonia.secure.notes.pages.AppCustom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import unnamed.Attachment;
import unnamed.Category;
import unnamed.FileAttachment;
import unnamed.NavigationUtils;
import unnamed.Note;
import unnamed.NoteData;

/**
 * The app's database: notes with their attachments, categories, cards and secure gallery items.
 * Ids are creation timestamps in ms, moved on by one while taken.
 */
public final class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notes.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NOTES = "notes";
    private static final String TABLE_ATTACHMENTS = "attachments";
    private static final String TABLE_CATEGORIES = "categories";
    private static final String TABLE_CARDS = "cards";
    private static final String TABLE_GALLERY = "gallery";

    /**
     * Shared helper that callers reach through getInstance. It is replaced whenever AppCustom
     * hands back a different context object.
     */
    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DbHelper getInstance() {
        Context appContext = AppCustom.getAppContext();
        // Compares context identity, so a new application context object yields a new helper
        // rather than reusing one bound to the old context.
        if (instance == null || instance.context != appContext) {
            instance = new DbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Boolean flags are INTEGER columns holding 0 or 1. ContentValues stores Java booleans
        // that way, and queryNotes reads them back with == 1.
        db.execSQL("CREATE TABLE " + TABLE_NOTES + " (id INTEGER PRIMARY KEY, created_date INTEGER,"
                + " date_modified INTEGER, title TEXT, content TEXT, color TEXT, category_id INTEGER,"
                + " archived INTEGER, trashed INTEGER, pinned INTEGER, locked INTEGER, checklist INTEGER,"
                + " alarm TEXT, recurrence_rule TEXT, alarm_expired INTEGER, reminder_set INTEGER,"
                + " latitude REAL, longitude REAL, shortcut_id TEXT)");
        // This table has no primary key. Rows are tied to a note only by note_id, and
        // getAttachments relies on rowid to return them in insert order.
        db.execSQL("CREATE TABLE " + TABLE_ATTACHMENTS + " (id INTEGER, note_id INTEGER, uri TEXT,"
                + " filename TEXT, mime_type TEXT, size INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_CATEGORIES + " (id INTEGER PRIMARY KEY, name TEXT,"
                + " description TEXT, color TEXT, created_date INTEGER)");
        // Card fields are written into these columns under other names; see getCreditCards and
        // updateCard.
        db.execSQL("CREATE TABLE " + TABLE_CARDS + " (id INTEGER PRIMARY KEY, title TEXT, body TEXT,"
                + " subtitle TEXT, author TEXT, colour TEXT, category TEXT, extra TEXT,"
                + " created_date INTEGER, last_modified INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_GALLERY + " (id INTEGER PRIMARY KEY, type INTEGER, path TEXT,"
                + " title TEXT, size INTEGER, created INTEGER, modified INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The first id from start on that the table does not hold yet.
     */
    private long freeId(SQLiteDatabase db, String table, Long start) {
        // Example: with start 1000 and ids 1000 and 1001 taken, the result is 1002. A null, zero
        // or negative start begins at the current time instead.
        long id = start != null && start > 0 ? start : now();
        // Issues one lookup query per taken id, stepping by one until a gap is found.
        while (exists(db, table, id)) {
            id++;
        }
        return id;
    }

    private static boolean exists(SQLiteDatabase db, String table, long id) {
        try (Cursor c = db.query(table, new String[]{"id"}, "id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            return c.moveToFirst();
        }
    }

    // ---- notes

    /**
     * Inserts a new note (id null) or updates it, with its attachments. Touching sets the
     * modification time to now. Returns the note as stored.
     */
    public synchronized Note updateNote(Note note, boolean updateLastModified) {
        SQLiteDatabase db = getWritableDatabase();
        // The note row and its attachment rows change together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls both back.
        db.beginTransaction();
        try {
            if (note.id == null) {
                if (note.createdDate == null) note.createdDate = now();
                // A new id is derived from the creation time, so note ids are normally creation
                // timestamps, bumped by one while taken.
                note.id = freeId(db, TABLE_NOTES, note.createdDate);
            }
            if (updateLastModified || note.dateModified == null) {
                note.dateModified = now();
            }
            ContentValues values = new ContentValues();
            values.put("id", note.id);
            // A note that arrives with an id but no creation date gets its id stored as
            // created_date, since ids start out as timestamps.
            values.put("created_date", note.createdDate != null ? note.createdDate : note.id);
            values.put("date_modified", note.dateModified);
            values.put("title", note.getTitle());
            values.put("content", note.getContent());
            values.put("color", note.color);
            values.put("category_id", note.getCategory() != null ? note.getCategory().id : null);
            values.put("archived", note.archived);
            values.put("trashed", note.trashed);
            values.put("pinned", note.pinned);
            values.put("locked", note.locked);
            values.put("checklist", note.isChecklist());
            values.put("alarm", note.alarm);
            values.put("recurrence_rule", note.recurrenceRule);
            values.put("alarm_expired", note.alarmExpired);
            values.put("reminder_set", note.reminderSet);
            values.put("latitude", note.latitude);
            values.put("longitude", note.longitude);
            values.put("shortcut_id", note.shortcutId);
            // REPLACE removes any row with this id and inserts a fresh one. Every column is
            // therefore rewritten from the object, including nulls for fields it does not set.
            db.insertWithOnConflict(TABLE_NOTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // Existing attachment rows are dropped and the current list is reinserted, so
            // attachments removed from the note disappear. This happens inside the same
            // transaction.
            db.delete(TABLE_ATTACHMENTS, "note_id = ?", new String[]{String.valueOf(note.id)});
            for (FileAttachment attachment : note.getAttachments()) {
                ContentValues a = new ContentValues();
                a.put("id", attachment.id);
                a.put("note_id", note.id);
                // getUri() must not be null here, since toString is called on it.
                a.put("uri", attachment.getUri().toString());
                a.put("filename", attachment.filename);
                a.put("mime_type", attachment.mimeType);
                a.put("size", attachment.size);
                a.put("duration", attachment.duration);
                db.insert(TABLE_ATTACHMENTS, null, a);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reads the note back after the commit, so the caller gets what was stored, including the
        // Category object with its note count and the reloaded attachment list.
        return getNote(note.id);
    }

    public Note getNote(long id) {
        ArrayList<Note> notes = queryNotes("id = ?", new String[]{String.valueOf(id)});
        return notes.isEmpty() ? null : notes.get(0);
    }

    /**
     * With checkNavigation, the notes of the drawer's current section; otherwise every note not in
     * the trash.
     */
    public ArrayList<Note> getAllNotes(boolean checkNavigation) {
        List<String> args = new ArrayList<>();
        // sectionWhere adds a bind argument only for the category section. In the trash-free case
        // args stays empty.
        String where = checkNavigation ? sectionWhere(args) : "trashed = 0";
        return queryNotes(where, args.toArray(new String[0]));
    }

    /**
     * Notes of the current section whose title or text contains the pattern.
     */
    public ArrayList<Note> getNotesByPattern(String pattern) {
        List<String> args = new ArrayList<>();
        // The section condition and the OR are each parenthesised, so the OR cannot widen the
        // section filter. The backslash is declared as the LIKE escape character.
        String where = "(" + sectionWhere(args) + ") AND (title LIKE ? ESCAPE '\\' OR content LIKE ? ESCAPE '\\')";
        // Backslash is doubled first so the escapes added for % and _ are not doubled again.
        // Example: "5%" becomes "%5\%%", which matches a literal "5%" anywhere. SQLite LIKE
        // ignores ASCII case by default.
        String like = "%" + pattern.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        args.add(like);
        args.add(like);
        return queryNotes(where, args.toArray(new String[0]));
    }

    /**
     * Checklist notes of the current section whose title or item text (without the check marks)
     * contains the pattern, ignoring case.
     */
    public ArrayList<Note> getNotesByPatternAndChecklist(String pattern) {
        ArrayList<Note> result = new ArrayList<>();
        String lowerPattern = pattern.toLowerCase();
        for (Note note : getNotesByPattern(pattern)) {
            // The SQL search matched the raw text, check marks included. Here "[x] " and "[ ] "
            // are stripped and the match is repeated, so a pattern like "x] milk" that only
            // matched because of a mark is dropped.
            String items = note.getContent().replace("[x] ", "").replace("[ ] ", "");
            // Non-checklist notes returned by the SQL search are dropped here.
            if (note.isChecklist() && (note.getTitle().toLowerCase().contains(lowerPattern)
                    || items.toLowerCase().contains(lowerPattern))) {
                result.add(note);
            }
        }
        return result;
    }

    /**
     * The notes whose ids are listed (comma separated) and not in the trash; with no ids, the same
     * notes as getAllNotes.
     */
    public ArrayList<Note> getNotes(String ids, boolean checkNavigation) {
        // Only this fallback consults the navigation section. A list of ids ignores it.
        if (ids == null || ids.trim().isEmpty()) {
            return getAllNotes(checkNavigation);
        }
        String[] parts = ids.split(",");
        // Builds one placeholder per id: "4, 9" gives "trashed = 0 AND id IN (?, ?)" with the
        // trimmed args "4" and "9".
        StringBuilder where = new StringBuilder("trashed = 0 AND id IN (");
        for (int i = 0; i < parts.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            parts[i] = parts[i].trim();
        }
        where.append(")");
        return queryNotes(where.toString(), parts);
    }

    /**
     * The condition for the section stored under "navigation": notes, archive, reminders, trash,
     * uncategorized or a category (the cards and gallery codes fall back to notes).
     */
    private static String sectionWhere(List<String> args) {
        // The section is read from NavigationUtils at call time, so the same call can return
        // different notes after the drawer changes.
        switch (NavigationUtils.getNavigationIndex()) {
            case 1:
                return "archived = 1 AND trashed = 0";
            case 2:
                return "alarm IS NOT NULL AND trashed = 0";
            case 3:
                return "trashed = 1";
            case 4:
                return "category_id IS NULL AND trashed = 0";
            case 7:
                // The only case that adds a bind argument: the selected category's id.
                args.add(String.valueOf(NavigationUtils.getNavigationId()));
                return "category_id = ? AND trashed = 0";
            // Any other index, including 0, lists active notes that are neither archived nor
            // trashed.
            default:
                return "archived = 0 AND trashed = 0";
        }
    }

    private ArrayList<Note> queryNotes(String where, String[] args) {
        SQLiteDatabase db = getReadableDatabase();
        // Categories are loaded once per query into a map keyed by id, so every note shares the
        // same Category objects with their counts.
        HashMap<Long, Category> categories = new HashMap<>();
        for (Category category : getCategories()) {
            categories.put(category.id, category);
        }
        ArrayList<Note> notes = new ArrayList<>();
        // Rows come back with the most recently modified note first.
        try (Cursor c = db.query(TABLE_NOTES, null, where, args, null, null, "date_modified DESC")) {
            while (c.moveToNext()) {
                Note note = new Note();
                note.id = c.getLong(c.getColumnIndexOrThrow("id"));
                note.createdDate = c.getLong(c.getColumnIndexOrThrow("created_date"));
                note.dateModified = c.getLong(c.getColumnIndexOrThrow("date_modified"));
                note.title = c.getString(c.getColumnIndexOrThrow("title"));
                note.content = c.getString(c.getColumnIndexOrThrow("content"));
                note.color = c.getString(c.getColumnIndexOrThrow("color"));
                int categoryIndex = c.getColumnIndexOrThrow("category_id");
                // A category_id whose category row is gone ends up as a null category rather than
                // an error.
                note.category = c.isNull(categoryIndex) ? null : categories.get(c.getLong(categoryIndex));
                note.archived = c.getInt(c.getColumnIndexOrThrow("archived")) == 1;
                note.trashed = c.getInt(c.getColumnIndexOrThrow("trashed")) == 1;
                note.pinned = c.getInt(c.getColumnIndexOrThrow("pinned")) == 1;
                note.locked = c.getInt(c.getColumnIndexOrThrow("locked")) == 1;
                note.checklist = c.getInt(c.getColumnIndexOrThrow("checklist")) == 1;
                note.alarm = c.getString(c.getColumnIndexOrThrow("alarm"));
                note.recurrenceRule = c.getString(c.getColumnIndexOrThrow("recurrence_rule"));
                note.alarmExpired = c.getInt(c.getColumnIndexOrThrow("alarm_expired")) == 1;
                note.reminderSet = c.getInt(c.getColumnIndexOrThrow("reminder_set")) == 1;
                int latitude = c.getColumnIndexOrThrow("latitude");
                int longitude = c.getColumnIndexOrThrow("longitude");
                // Coordinates stay null when not stored, rather than reading as 0.0.
                note.latitude = c.isNull(latitude) ? null : c.getDouble(latitude);
                note.longitude = c.isNull(longitude) ? null : c.getDouble(longitude);
                note.shortcutId = c.getString(c.getColumnIndexOrThrow("shortcut_id"));
                // Runs one attachment query per note on the same database handle.
                ArrayList<FileAttachment> attachments = getAttachments(db, note.id);
                note.setAttachments(attachments);
                // attachmentList gets its own copy of the list, separate from the one passed to
                // setAttachments.
                note.attachmentList = new ArrayList<>(attachments);
                notes.add(note);
            }
        }
        return notes;
    }

    private static ArrayList<FileAttachment> getAttachments(SQLiteDatabase db, long noteId) {
        ArrayList<FileAttachment> attachments = new ArrayList<>();
        try (Cursor c = db.query(TABLE_ATTACHMENTS, null, "note_id = ?", new String[]{String.valueOf(noteId)},
                null, null, "rowid")) {
            while (c.moveToNext()) {
                String uri = c.getString(c.getColumnIndexOrThrow("uri"));
                // A null uri column produces a null Uri on the attachment.
                attachments.add(new FileAttachment(c.getLong(c.getColumnIndexOrThrow("id")),
                        uri != null ? Uri.parse(uri) : null,
                        c.getString(c.getColumnIndexOrThrow("mime_type")),
                        c.getLong(c.getColumnIndexOrThrow("duration")),
                        c.getLong(c.getColumnIndexOrThrow("size")),
                        c.getString(c.getColumnIndexOrThrow("filename"))));
            }
        }
        return attachments;
    }

    /**
     * Deletes the note and its attachment rows; true when the note was there.
     */
    public synchronized boolean deleteNote(Note note) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(note.id)};
        // Only the notes delete decides the result. The attachment rows for this id are removed
        // either way.
        int deleted = db.delete(TABLE_NOTES, "id = ?", args);
        db.delete(TABLE_ATTACHMENTS, "note_id = ?", args);
        return deleted > 0;
    }

    /**
     * Stores the archived state, with the reminder fields the caller cleared.
     */
    public void archiveNote(Note note, boolean archive) {
        note.archived = archive;
        ContentValues values = new ContentValues();
        values.put("archived", archive);
        values.put("reminder_set", note.reminderSet);
        values.put("alarm", note.alarm);
        values.put("recurrence_rule", note.recurrenceRule);
        // Only the listed columns change. date_modified is kept, so archiving does not move the
        // note in lists sorted by modification.
        updateNoteColumns(note, values);
    }

    /**
     * Moves the note to the trash or restores it, with the alarm and shortcut the caller cleared.
     */
    public void trashNote(Note note, boolean trash) {
        note.trashed = trash;
        ContentValues values = new ContentValues();
        values.put("trashed", trash);
        values.put("alarm", note.alarm);
        values.put("shortcut_id", note.shortcutId);
        updateNoteColumns(note, values);
    }

    public void pinNote(Note note, boolean pinned) {
        note.pinned = pinned;
        // Pinning keeps the existing modification time and only fills it in when it is missing.
        if (note.dateModified == null) note.dateModified = now();
        ContentValues values = new ContentValues();
        values.put("pinned", pinned);
        values.put("date_modified", note.dateModified);
        updateNoteColumns(note, values);
    }

    public void colorNote(Note note, String color) {
        note.color = color;
        ContentValues values = new ContentValues();
        values.put("color", color);
        updateNoteColumns(note, values);
    }

    /**
     * A partial UPDATE by id. It changes nothing when no row has this id, for example a note never
     * saved.
     */
    private void updateNoteColumns(Note note, ContentValues values) {
        getWritableDatabase().update(TABLE_NOTES, values, "id = ?", new String[]{String.valueOf(note.id)});
    }

    // ---- categories

    /**
     * Inserts a new category (id null; the new id is set on it) or updates it.
     */
    public synchronized Category updateCategory(Category category) {
        SQLiteDatabase db = getWritableDatabase();
        if (category.id == null) {
            if (category.createdDate == null) category.createdDate = now();
            // Same id scheme as notes: the first free id at or after the creation time, which is
            // also filled in when missing.
            category.id = freeId(db, TABLE_CATEGORIES, category.createdDate);
        }
        ContentValues values = new ContentValues();
        values.put("id", category.id);
        values.put("name", category.name);
        values.put("description", category.description);
        values.put("color", category.color);
        values.put("created_date", category.createdDate);
        db.insertWithOnConflict(TABLE_CATEGORIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Returns the same object, not a re-read, so its count field is not refreshed.
        return category;
    }

    public Category getCategory(long id) {
        for (Category category : getCategories()) {
            // Scans a fresh query of all categories, including their note counts, on every call.
            if (category.id == id) return category;
        }
        return null;
    }

    /**
     * All categories by name, each with the count of its notes not in the trash.
     */
    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        // The correlated subquery counts each category's notes that are not trashed. Names are
        // sorted ignoring case.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT c.id, c.name, c.description, c.color,"
                + " c.created_date, (SELECT COUNT(*) FROM " + TABLE_NOTES + " n WHERE n.category_id = c.id"
                + " AND n.trashed = 0) FROM " + TABLE_CATEGORIES + " c ORDER BY c.name COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                Category category = new Category();
                category.id = c.getLong(0);
                category.name = c.getString(1);
                category.description = c.getString(2);
                category.color = c.getString(3);
                // A null created_date stays null instead of becoming 0.
                category.createdDate = c.isNull(4) ? null : c.getLong(4);
                category.count = c.getInt(5);
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * Deletes the category; its notes become uncategorized.
     */
    public synchronized void deleteCategory(Category category) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(category.id)};
        ContentValues values = new ContentValues();
        values.putNull("category_id");
        // Notes are moved out first, trashed ones included, and then the category row is deleted.
        db.update(TABLE_NOTES, values, "category_id = ?", args);
        db.delete(TABLE_CATEGORIES, "id = ?", args);
    }

    // ---- cards

    /**
     * All cards, newest change first; a non-empty filter keeps those whose title contains it.
     */
    public ArrayList<NoteData> getCreditCards(String filter) {
        ArrayList<NoteData> cards = new ArrayList<>();
        String where = null;
        String[] args = null;
        // A null or empty filter returns every card.
        if (filter != null && !filter.isEmpty()) {
            where = "title LIKE ?";
            // The filter is not escaped, so % and _ in it act as LIKE wildcards.
            args = new String[]{"%" + filter + "%"};
        }
        try (Cursor c = getReadableDatabase().query(TABLE_CARDS, null, where, args, null, null,
                "last_modified DESC")) {
            while (c.moveToNext()) {
                NoteData card = new NoteData();
                card.id = c.getLong(c.getColumnIndexOrThrow("id"));
                card.title = c.getString(c.getColumnIndexOrThrow("title"));
                card.body = c.getString(c.getColumnIndexOrThrow("body"));
                // Column names differ from the fields. validFrom is in subtitle, validThru in
                // author, holderName in colour, pin in category and cvv in extra. updateCard
                // writes the same mapping, so both places must change together.
                card.validFrom = c.getString(c.getColumnIndexOrThrow("subtitle"));
                card.validThru = c.getString(c.getColumnIndexOrThrow("author"));
                card.holderName = c.getString(c.getColumnIndexOrThrow("colour"));
                card.pin = c.getString(c.getColumnIndexOrThrow("category"));
                card.cvv = c.getString(c.getColumnIndexOrThrow("extra"));
                card.createdDate = c.getLong(c.getColumnIndexOrThrow("created_date"));
                card.lastModified = c.getLong(c.getColumnIndexOrThrow("last_modified"));
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Inserts a new card (id null; the new id is set on it) or updates it; notify also marks it
     * changed now.
     */
    public synchronized NoteData updateCard(NoteData card, boolean notify) {
        SQLiteDatabase db = getWritableDatabase();
        if (card.id == null) {
            // A null createdDate makes freeId start at the current time. createdDate itself is not
            // filled in.
            card.id = freeId(db, TABLE_CARDS, card.createdDate);
        }
        // Both null and 0 count as "never modified" and are replaced with the current time.
        if (notify || card.lastModified == null || card.lastModified == 0) {
            card.lastModified = now();
        }
        ContentValues values = new ContentValues();
        values.put("id", card.id);
        values.put("title", card.title);
        values.put("body", card.body);
        values.put("subtitle", card.validFrom);
        values.put("author", card.validThru);
        values.put("colour", card.holderName);
        values.put("category", card.pin);
        values.put("extra", card.cvv);
        values.put("created_date", card.createdDate);
        values.put("last_modified", card.lastModified);
        // Replaces any existing card row with this id, rewriting every column.
        db.insertWithOnConflict(TABLE_CARDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return card;
    }

    public void deleteCard(NoteData card) {
        getWritableDatabase().delete(TABLE_CARDS, "id = ?", new String[]{String.valueOf(card.id)});
    }

    // ---- secure gallery

    public void addOrUpdateGalleryItem(Attachment item) {
        ContentValues values = new ContentValues();
        // The caller must supply the id. No freeId is used here, and a matching id replaces the
        // existing row.
        values.put("id", item.id);
        values.put("type", item.type);
        values.put("path", item.path);
        values.put("title", item.title);
        values.put("size", item.size);
        values.put("created", item.created);
        values.put("modified", item.modified);
        getWritableDatabase().insertWithOnConflict(TABLE_GALLERY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public HashMap<Long, Attachment> getAllGalleryItems() {
        HashMap<Long, Attachment> items = new HashMap<>();
        // No ORDER BY. The result is a map keyed by id, so the caller gets no defined order.
        try (Cursor c = getReadableDatabase().query(TABLE_GALLERY, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                Attachment item = new Attachment();
                item.id = c.getLong(c.getColumnIndexOrThrow("id"));
                item.type = c.getInt(c.getColumnIndexOrThrow("type"));
                item.path = c.getString(c.getColumnIndexOrThrow("path"));
                item.title = c.getString(c.getColumnIndexOrThrow("title"));
                item.size = c.getLong(c.getColumnIndexOrThrow("size"));
                item.created = c.getLong(c.getColumnIndexOrThrow("created"));
                item.modified = c.getLong(c.getColumnIndexOrThrow("modified"));
                items.put(item.id, item);
            }
        }
        return items;
    }

    public void deleteSGalleryItem(String id) {
        // The id arrives as a string and is bound as a parameter.
        getWritableDatabase().delete(TABLE_GALLERY, "id = ?", new String[]{id});
    }
}
