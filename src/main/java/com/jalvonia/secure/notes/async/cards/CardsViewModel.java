/*
 * Keeps the card list for the card screen in a view model; cards stays null until a load starts,
 * and needsReload reports exactly that.
 */
package com.jalvonia.secure.notes.async.cards;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;

import unnamed.NoteData;

/**
 * Holds the loaded cards for the card list; LoadCardsTask fills it.
 */
public class CardsViewModel extends ViewModel {

    /**
     * Null until a load is started. After that, observers see the list held inside.
     */
    public MutableLiveData<ArrayList<NoteData>> cards;

    /**
     * True until a load has been started.
     */
    public final boolean needsReload() {
        return cards == null;
    }
}
