/*
 * Drives the card list the way a user does under Robolectric. Each test starts from
 * CardsTestSupport.firstLaunch, which leaves the welcome card stored, a PIN chosen and the app
 * locked. It then opens the list through the drawer and the lock screen, taps rows, menus, the FAB
 * and the editor, and checks both the rows shown and what DbHelper returns. The editor runs as its
 * own activity, built from the intent the list started. backToList delivers the editor's result
 * and restarts the list, so the list goes through the same pause, stop and restart order as a real
 * round trip.
 */
package com.jalvonia.secure.notes.pages;

import static com.jalvonia.secure.notes.pages.CardsTestSupport.acrossProcesses;
import static com.jalvonia.secure.notes.pages.CardsTestSupport.assertShown;
import static com.jalvonia.secure.notes.pages.CardsTestSupport.nextStarted;
import static com.jalvonia.secure.notes.pages.CardsTestSupport.row;
import static com.jalvonia.secure.notes.pages.CardsTestSupport.text;
import static com.jalvonia.secure.notes.pages.CardsTestSupport.type;
import static com.jalvonia.secure.notes.pages.CardsTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.db.DbHelper;
import com.jalvonia.secure.notes.models.adapters.CardListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.LockScreenManager;
import unnamed.NoteData;

/** The card jobs as a user does them, from the drawer behind the lock, on the real database. */
@RunWith(RobolectricTestRunner.class)
public class CardsListTest {

    /**
     * Set only by openCards. openEditor and backToList drive its lifecycle, and tearDown destroys
     * it.
     */
    private ActivityController<MainActivity> main;
    /**
     * The fragment found after unlocking. Its adapter.cards list is read directly as the data
     * behind the rows.
     */
    private CardListFragment cards;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with the welcome card as the only stored
        // card unless storeCard adds one before openCards.
        CardsTestSupport.firstLaunch();
    }

    /** Leaves the list as a user does, so this screen does not stay on the app-wide event bus. */
    @After
    public void tearDown() {
        // main is assigned only in openCards; the check keeps tearDown from throwing when a test
        // failed before reaching it.
        if (main != null) {
            // A controller moves through lifecycle states in order, so pause and stop come before
            // destroy.
            main.pause().stop().destroy();
        }
    }

    private void openCards() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        cards = CardsTestSupport.openCardsFromDrawer(main);
    }

    /**
     * Writes straight to the database, bypassing the editor. It must run before openCards for the
     * list to show the card: storeCard("Second", …) then openCards gives two rows.
     */
    private static void storeCard(String title, String number) {
        NoteData card = new NoteData();
        card.setCreatedDate(Calendar.getInstance().getTimeInMillis());
        card.title = title;
        card.body = number;
        DbHelper.getInstance().updateCard(card, true);
    }

    /** Opens the editor from the list as the tap does; the list's screen is stopped meanwhile. */
    private EditCreditCardActivity openEditor(Intent intent) {
        // Paired with the restart().resume() in backToList, so the list sees a stop and restart
        // around every editor visit.
        main.pause().stop();
        // The editor gets the parcelled copy, so it only sees extras that survive parcelling.
        return Robolectric.buildActivity(EditCreditCardActivity.class, acrossProcesses(intent)).setup().get();
    }

    /**
     * request is null when the editor was started without asking for a result (the edit icon).
     * Otherwise the editor's result code and parcelled result intent are handed to main as the
     * answer to that request before the list resumes.
     */
    private void backToList(ShadowActivity.IntentForResult request, Activity editor) {
        // Save and cancel must both finish the editor by themselves; a screen left open fails
        // here.
        assertTrue(editor.isFinishing());
        if (request != null) {
            Intent result = shadowOf(editor).getResultIntent();
            shadowOf(main.get()).receiveResult(request.intent, shadowOf(editor).getResultCode(),
                    result == null ? null : acrossProcesses(result));
        }
        main.restart().resume();
    }

    /**
     * Linear search over the adapter's list by exact title; -1 when absent, which the delete test
     * asserts. A card with a null title would throw in equals.
     */
    private int positionOf(String title) {
        for (int i = 0; i < cards.adapter.cards.size(); i++) {
            if (cards.adapter.cards.get(i).title.equals(title)) return i;
        }
        return -1;
    }

    @Test
    public void openCardsFromDrawerBehindLockShowsTheWelcomeCard() {
        openCards();
        assertTrue(LockScreenManager.unlocked);
        // First launch stores exactly one card. Its body 4111111111111111 is split so the first
        // box shows 4111 and the fourth shows 1111 (see the edit test's stored body).
        assertEquals(1, cards.adapter.getItemCount());
        CardListAdapter.CardViewHolder row = row(cards, 0);
        assertEquals("My card", row.cardTitle.getText().toString());
        assertEquals("4111", row.cardNumber1.getText().toString());
        assertEquals("1111", row.cardNumber4.getText().toString());
        assertEquals("12/30", row.cardEnd.getText().toString());
        assertEquals("John Doe", row.cardHolderName.getText().toString());
        assertEquals(View.VISIBLE, row.creditCardContentWrapper.getVisibility());
    }

    @Test
    public void addCardFromFabShowsItWithCardSavedMessage() {
        openCards();
        cards.cardFab.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        // The FAB starts the editor for a result, which is why backToList gets this request back.
        assertEquals("action_new_credit_card", request.intent.getAction());
        EditCreditCardActivity editor = openEditor(request.intent);
        type(editor, R.id.cardTitle, "Travel");
        type(editor, R.id.cardNumber1, "1234");
        type(editor, R.id.cardNumber2, "5678");
        type(editor, R.id.cardNumber3, "9012");
        type(editor, R.id.cardNumber4, "3456");
        type(editor, R.id.cardEnd, "01/29");
        type(editor, R.id.cardHolderName, "Ann Lee");
        type(editor, R.id.cardPin, "0000");
        type(editor, R.id.cardSecureNumber, "321");
        editor.findViewById(R.id.saveCardButton).performClick();
        backToList(request, editor);

        assertShown(main.get(), R.string.card_saved);
        // The new card comes after the welcome card, so it is read at position 1.
        assertEquals(2, cards.adapter.getItemCount());
        CardListAdapter.CardViewHolder row = row(cards, 1);
        assertEquals("Travel", row.cardTitle.getText().toString());
        assertEquals("5678", row.cardNumber2.getText().toString());
        assertEquals("Ann Lee", row.cardHolderName.getText().toString());
        assertEquals("321", row.cardSecureNumber.getText().toString());
        ArrayList<NoteData> stored = DbHelper.getInstance().getCreditCards("Travel");
        assertEquals(1, stored.size());
        // The four boxes are joined with no separator: 1234 + 5678 + 9012 + 3456 gives
        // 1234567890123456.
        assertEquals("1234567890123456", stored.get(0).body);
        // The row and the stored card share an id, so the list holds the saved record rather than
        // a separate copy.
        assertEquals(cards.adapter.cards.get(1).id, stored.get(0).id);
    }

    @Test
    public void editCardFromItsIconShowsTheChange() {
        openCards();
        // The edit icon starts the editor without asking for a result. So the intent is found with
        // nextStarted, and backToList is given null.
        row(cards, 0).editCardIcon.performClick();
        Intent intent = nextStarted(main.get(), EditCreditCardActivity.class);
        assertEquals("action_edit_credit_card", intent.getAction());
        EditCreditCardActivity editor = openEditor(intent);
        assertEquals("My card", text(editor, R.id.cardTitle));
        assertEquals("4111", text(editor, R.id.cardNumber1));
        assertEquals("John Doe", text(editor, R.id.cardHolderName));
        type(editor, R.id.cardTitle, "Salary card");
        type(editor, R.id.cardHolderName, "Jane Doe");
        editor.findViewById(R.id.saveCardButton).performClick();
        backToList(null, editor);

        // The changed row appears only after background work, so the test polls instead of
        // asserting at once.
        waitUntil(() -> "Salary card".equals(row(cards, 0).cardTitle.getText().toString()));
        assertEquals("Jane Doe", row(cards, 0).cardHolderName.getText().toString());
        assertShown(main.get(), R.string.card_saved);
        // An empty argument returns every stored card in these tests: 1 here and after a cancel, 2
        // once a card is added.
        ArrayList<NoteData> stored = DbHelper.getInstance().getCreditCards("");
        assertEquals(1, stored.size());
        assertEquals("Salary card", stored.get(0).title);
        // The number is stored unchanged, because only the title and holder fields were retyped.
        assertEquals("4111111111111111", stored.get(0).body);
    }

    @Test
    public void cancelEditingLeavesTheCardsAsTheyWere() {
        openCards();
        cards.cardFab.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        EditCreditCardActivity editor = openEditor(request.intent);
        type(editor, R.id.cardTitle, "Not kept");
        editor.findViewById(R.id.cancelCardButton).performClick();
        // Cancel reports RESULT_CANCELED, and the typed title is neither stored nor shown.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        backToList(request, editor);

        assertEquals(1, cards.adapter.getItemCount());
        assertEquals(1, DbHelper.getInstance().getCreditCards("").size());
    }

    @Test
    public void cardWithEmptyFieldsIsSavedAsTyped() {
        openCards();
        cards.cardFab.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        EditCreditCardActivity editor = openEditor(request.intent);
        // Saving with every box untouched is accepted: a card with an empty title is stored and
        // listed, and the From and End labels still show.
        editor.findViewById(R.id.saveCardButton).performClick();
        backToList(request, editor);

        assertShown(main.get(), R.string.card_saved);
        assertEquals(2, cards.adapter.getItemCount());
        CardListAdapter.CardViewHolder row = row(cards, 1);
        assertEquals("", row.cardTitle.getText().toString());
        assertEquals(View.VISIBLE, row.cardFromLabel.getVisibility());
        assertEquals(View.VISIBLE, row.cardEndLabel.getVisibility());
        assertEquals(2, DbHelper.getInstance().getCreditCards("").size());
    }

    @Test
    public void expandAndCollapseOneCardThenAll() {
        storeCard("Second", "5500000000000004");
        openCards();
        // The arrow collapses only its own row; tapping the header of that row expands it again.
        row(cards, 0).topArrowIcon.performClick();
        assertEquals(View.GONE, row(cards, 0).creditCardContentWrapper.getVisibility());
        assertEquals(View.VISIBLE, row(cards, 1).creditCardContentWrapper.getVisibility());
        row(cards, 0).creditCardHeaderWrapper.performClick();
        assertEquals(View.VISIBLE, row(cards, 0).creditCardContentWrapper.getVisibility());

        // The menu items act on every row at once, and isStateExpanded follows the last choice.
        shadowOf(main.get()).clickMenuItem(R.id.menu_collapse_all);
        assertEquals(View.GONE, row(cards, 0).creditCardContentWrapper.getVisibility());
        assertEquals(View.GONE, row(cards, 1).creditCardContentWrapper.getVisibility());
        assertFalse(CardListFragment.isStateExpanded());
        shadowOf(main.get()).clickMenuItem(R.id.menu_expand_all);
        assertEquals(View.VISIBLE, row(cards, 0).creditCardContentWrapper.getVisibility());
        assertEquals(View.VISIBLE, row(cards, 1).creditCardContentWrapper.getVisibility());
        assertTrue(CardListFragment.isStateExpanded());
    }

    @Test
    public void selectCardsAndSelectAll() {
        storeCard("Second", "5500000000000004");
        openCards();
        // A long press starts the action mode, whose title is the selected count: 1, then 2 after
        // select all, 1 after tapping a selected header.
        row(cards, 0).creditCardHeaderWrapper.performLongClick();
        assertEquals("1", cards.getActionMode().getTitle().toString());
        assertEquals(View.VISIBLE, row(cards, 0).selectionCover.getVisibility());
        cards.getActionMode().getMenu().performIdentifierAction(R.id.menu_select_all_cards, 0);
        assertEquals("2", cards.getActionMode().getTitle().toString());
        assertEquals(View.VISIBLE, row(cards, 1).selectionCover.getVisibility());

        row(cards, 1).creditCardHeaderWrapper.performClick();
        assertEquals("1", cards.getActionMode().getTitle().toString());
        // Tapping the last selected card deselects it, which ends the action mode (getActionMode
        // gives null) and hides its cover.
        row(cards, 0).creditCardContentWrapper.performClick();
        assertNull(cards.getActionMode());
        assertEquals(View.GONE, row(cards, 0).selectionCover.getVisibility());
    }

    @Test
    public void deleteSelectedCardKeepsTheOtherAsItWas() {
        storeCard("Second", "5500000000000004");
        openCards();
        // Titles are read before deleting, so the test does not depend on the order in which the
        // two cards are listed.
        String deleted = cards.adapter.cards.get(0).title;
        String kept = cards.adapter.cards.get(1).title;
        row(cards, 0).creditCardHeaderWrapper.performLongClick();
        cards.getActionMode().getMenu().performIdentifierAction(R.id.menu_delete_card, 0);
        // Delete asks first. Only the positive button of the confirmation dialog removes the card.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        assertShown(main.get(), R.string.card_deleted);
        // Deletion reaches the database in the background, so the count is polled.
        waitUntil(() -> DbHelper.getInstance().getCreditCards("").size() == 1);
        assertEquals(kept, DbHelper.getInstance().getCreditCards("").get(0).title);
        assertEquals(-1, positionOf(deleted));
        assertEquals(1, cards.adapter.getItemCount());
        assertNull(cards.getActionMode());
        assertEquals(kept, row(cards, 0).cardTitle.getText().toString());
        // The card that is left stays expanded after the delete.
        assertEquals(View.VISIBLE, row(cards, 0).creditCardContentWrapper.getVisibility());
    }

    @Test
    public void recycledRowOfACardWithoutDatesShowsNoValidFromDate() {
        NoteData dated = new NoteData();
        dated.title = "Dated";
        dated.body = "5500000000000004";
        // validFrom is set only on this card, and no created date is set, unlike storeCard.
        dated.validFrom = "01/24";
        DbHelper.getInstance().updateCard(dated, true);
        storeCard("Plain", "4000000000000002");
        openCards();
        CardListAdapter.CardViewHolder row = row(cards, positionOf("Dated"));

        // Rebinds the holder that showed "Dated" to the position of "Plain", as RecyclerView does
        // when it reuses a row. The from text must be cleared, not carried over.
        cards.adapter.onBindViewHolder(row, positionOf("Plain"));

        assertEquals("", row.cardFrom.getText().toString());
    }

    @Test
    public void copyCardNumberToClipboard() {
        openCards();
        row(cards, 0).copyCardNumber.performClick();
        ClipboardManager clipboard = main.get().getSystemService(ClipboardManager.class);
        // The clipboard gets the whole stored number, not one of the four boxes.
        assertEquals("4111111111111111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertShown(main.get(), R.string.card_number_copied);
    }
}
