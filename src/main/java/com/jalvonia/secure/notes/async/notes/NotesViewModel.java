/*
 * Keeps the shown note list in a view model. setNotes creates the LiveData on first use, so
 * needsReload turns false after the first call.
 */
package com.jalvonia.secure.notes.async.notes;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;

import unnamed.Note;

/**
 * Holds the note list shown. Setting notes to null asks for a reload.
 */
public class NotesViewModel extends ViewModel {

    public MutableLiveData<ArrayList<Note>> notes;

    public final boolean needsReload() {
        return notes == null;
    }

    public final void setNotes(ArrayList<Note> list) {
        if (notes == null) {
            // Created lazily here, so even setNotes(null) leaves the field non-null and
            // needsReload false. Only a null field counts as needing a reload.
            notes = new MutableLiveData<>();
        }
        notes.setValue(list);
    }
}
