/*
 * Shows the saved cards in a RecyclerView, with a floating button that opens an editor for a new
 * card, a contextual action mode for selecting and deleting cards, and toolbar items that expand
 * or collapse every card. Cards come from a view model scoped to the activity, whose LiveData is
 * filled by a background load task. Each time data arrives, a new adapter is built around the
 * selection and expansion positions restored from the saved bundle. After an editor result, an
 * event-bus update or a delete, the adapter's cards, selectedCards and expandedCards are changed
 * in place and followed by the matching notify call. The expand or collapse choice is stored in
 * app preferences and reapplied whenever data arrives.
 */
package com.jalvonia.secure.notes.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.async.cards.CardsViewModel;
import com.jalvonia.secure.notes.models.adapters.CardListAdapter;
import com.jalvonia.secure.notes.models.misc.SmoothLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.CardEvent;
import unnamed.CardSavedEvent;
import unnamed.CustomAppScreen;
import unnamed.DeleteCardsTask;
import unnamed.DeviceCapabilities;
import unnamed.ListController;
import unnamed.LoadCardsTask;
import unnamed.NoteData;
import unnamed.RefreshableFragment;
import unnamed.SparseBooleanUtils;
import unnamed.ToolbarHelper;

public class CardListFragment extends CustomAppScreen
        implements ListController, RefreshableFragment, CardListAdapter.OnCardCollapseListener {
    /**
     * Bundle keys under which the selected and expanded positions are saved, converted to
     * HashSet<Integer> so they can be stored as Serializable values.
     */
    private static final String KEY_FOR_A_BUNDLE_TO_GET_SAVED_SELECTED_CARD_ITEMS =
            "keyForaBundleToGetSavedSelectedCardItems";
    private static final String KEY_FOR_A_BUNDLE_TO_GET_EXPANDED_ITEMS = "keyForaBundleToGetExpandedItems";
    /**
     * The editor's result intent must carry the new card as a serializable NoteData under this
     * key.
     */
    private static final String KEY_FOR_INTENT_DATA_NEW_CARD_CREATED = "keyForIntentDataNewCardCreated";
    /**
     * Action set on the editor intent when it is opened for a new card.
     */
    private static final String ACTION_NEW_CARD = "action_new_credit_card";
    /**
     * Read with a default of true, so cards start expanded until the user picks collapse.
     */
    private static final String PREF_KEY_STATE_IS_EXPANDED = "stateIsExpanded";
    /**
     * Matched in onActivityResult to recognise the new-card editor's result.
     */
    private static final int REQUEST_CODE_CREATE_CARD = 10;

    public FloatingActionButton cardFab;
    public RecyclerView cardList;
    ProgressWheel progress_wheel;
    ImageView emptyListImage;
    TextView emptyListText;
    CoordinatorLayout coordinatorLayout;

    private CardsViewModel viewModel;
    MainActivity activity;
    CardListAdapter adapter;
    /**
     * Positions restored from the saved bundle; they stay null on a first creation and are passed
     * to each new adapter as they are.
     */
    SparseBooleanArray selectedItems;
    SparseBooleanArray expandedItems;
    private ActionMode actionMode;
    private MaterialDialog deleteDialog;
    /**
     * Kept from onCreateOptionsMenu so the expand and collapse items can be toggled later; it is
     * null until then, so every use checks it first.
     */
    private Menu menu;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards_list, container, false);
        // Fills the view fields through CardListFragment_ViewBinding; they are null before this
        // call.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity lets the loaded cards outlive this fragment's view, so a
        // recreated fragment can reuse them without a new load.
        this.viewModel = ViewModelProviders.of(getActivity()).get(CardsViewModel.class);
        activity = (MainActivity) getActivity();

        if (savedInstanceState != null) {
            selectedItems = SparseBooleanUtils.toSparseBooleanArray(
                    (HashSet<Integer>) savedInstanceState.getSerializable(KEY_FOR_A_BUNDLE_TO_GET_SAVED_SELECTED_CARD_ITEMS));
            expandedItems = SparseBooleanUtils.toSparseBooleanArray(
                    (HashSet<Integer>) savedInstanceState.getSerializable(KEY_FOR_A_BUNDLE_TO_GET_EXPANDED_ITEMS));
        }

        SmoothLayoutManager manager = new SmoothLayoutManager(getContext());
        cardList.setLayoutManager(manager);
        cardList.setItemAnimator(new DefaultItemAnimator());

        ToolbarHelper.ToolbarScrollListener scrollListener =
                new ToolbarHelper.ToolbarScrollListener(activity.toolbar, cardFab);
        cardList.addOnScrollListener(scrollListener);

        applyThemeColors();

        cardFab.setOnClickListener(this::onAddCardClick);
        activity.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        activity.getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24px);
        activity.getSupportActionBar()
                .setTitle(R.string.credit_cards);

        updateEmptyView();

        // A pending reload shows the progress wheel and hides the list at once; the observer below
        // fades them back when data arrives.
        if (viewModel.needsReload()) {
            setContentVisible(false);
        }
        // A new MutableLiveData is created before the task starts, so the loaded cards land in the
        // object observed below; this also covers the first visit, when cards is still null.
        if (viewModel.needsReload() || viewModel.cards == null) {
            viewModel.cards = new MutableLiveData<>();
            LoadCardsTask.start(viewModel).execute();
        }
        // Runs for every value the LiveData emits, including one it already holds, so a recreated
        // fragment is shown again without reloading.
        viewModel.cards.observe(this, cards -> {
            adapter = new CardListAdapter(getActivity(), this, this,
                    cards, selectedItems, expandedItems);
            cardList.setAdapter(adapter);
            // A restored, non-empty selection reopens action mode so the selection stays usable
            // after recreation.
            if (selectedItems != null && selectedItems.size() != 0) {
                onReady();
            }
            ToolbarHelper.showToolbar(activity.toolbar, false);
            setContentVisible(true);
            updateEmptyView();
            // The stored preference is applied after the adapter is built from the restored
            // positions, and it also sets which of the expand and collapse menu items is visible.
            if (isStateExpanded()) {
                expandAll();
            } else {
                collapseAll();
            }
        });
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before the first data arrives there is no adapter; nothing is saved then, and a later
        // restore reads null sets.
        if (adapter != null) {
            outState.putSerializable(
                    KEY_FOR_A_BUNDLE_TO_GET_SAVED_SELECTED_CARD_ITEMS,
                    SparseBooleanUtils.toHashSet(adapter.selectedCards));
            outState.putSerializable(
                    KEY_FOR_A_BUNDLE_TO_GET_EXPANDED_ITEMS,
                    SparseBooleanUtils.toHashSet(adapter.expandedCards));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sticky registration with priority 1 delivers events posted while this screen was paused
        // as soon as it resumes; together with onPause, events are handled only while the screen
        // is in the foreground.
        EventBus.getDefault().registerSticky(this, 1);
    }

    @Override
    public final void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void onNavigationClick(View view) {
        // This handler only opens the drawer; a click while it is open does nothing.
        if (activity != null && activity.drawerLayout != null
                && !activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activity.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void onAddCardClick(View view) {
        // Ends any running action mode before the editor opens.
        refresh();
        Intent intent = new Intent(getContext(), EditCreditCardActivity.class);
        intent.setAction(ACTION_NEW_CARD);
        startActivityForResult(intent, REQUEST_CODE_CREATE_CARD);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is used only for this request code with RESULT_OK, a non-null card extra and
        // an existing adapter.
        if (requestCode == REQUEST_CODE_CREATE_CARD && resultCode == Activity.RESULT_OK
                && intent.getSerializableExtra(KEY_FOR_INTENT_DATA_NEW_CARD_CREATED) != null
                && adapter != null) {
            NoteData card = (NoteData)
                    intent.getSerializableExtra(KEY_FOR_INTENT_DATA_NEW_CARD_CREATED);
            // The new card goes at the end: with 3 cards it lands at position 3, is flagged
            // expanded there, inserted and scrolled into view.
            int position = adapter.cards.size();
            adapter.cards.add(card);
            adapter.expandedCards.put(position, true);
            adapter.notifyItemInserted(position);
            cardList.smoothScrollToPosition(position);
            updateEmptyView();
        }
    }

    private void applyThemeColors() {
        activity.toolbar.setBackgroundColor(
                ContextCompat.getColor(AppCustom.getAppContext(), R.color.toolbar_default));
        // Setting the status bar colour requires Lollipop; older versions change only the toolbar.
        if (DeviceCapabilities.isLollipopOrLater()) {
            activity.getWindow().setStatusBarColor(
                    ContextCompat.getColor(AppCustom.getAppContext(), R.color.toolbar_default_dark));
        }
    }

    /**
     * Showing fades the wheel out and the list in over a duration from resources, while hiding
     * switches the alphas at once.
     */
    final void setContentVisible(boolean contentVisible) {
        if (contentVisible) {
            ViewCompat.animate(progress_wheel)
                    .setDuration(AppCustom.getAppContext().getResources().getInteger(R.integer.list_view_fade_anim))
                    .alpha(0.0F);
            ViewCompat.animate(cardList)
                    .setDuration(AppCustom.getAppContext().getResources().getInteger(R.integer.list_view_fade_anim))
                    .alpha(1.0F);
            cardFab.show();
        } else {
            progress_wheel.setAlpha(1.0F);
            cardList.setAlpha(0.0F);
            cardFab.hide();
        }
    }

    /**
     * The empty message shows while the list, its adapter or any items are missing, so it also
     * appears before the first load completes.
     */
    final void updateEmptyView() {
        if (cardList == null || cardList.getAdapter() == null
                || cardList.getAdapter().getItemCount() == 0) {
            emptyListImage.setImageResource(R.drawable.ic_baseline_credit_card_24px);
            emptyListImage.setVisibility(View.VISIBLE);
            emptyListText.setText(R.string.empty_view_no_active_cards);
            emptyListText.setVisibility(View.VISIBLE);
        } else {
            emptyListText.setVisibility(View.GONE);
            emptyListImage.setVisibility(View.GONE);
        }
    }

    /**
     * Recolours the toolbar and status bar while cards are selected; ending the mode clears the
     * selection, restores the normal colours and syncs the expand and collapse items.
     */
    final class ActionModeCallback implements ActionMode.Callback {
        @Override
        public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.menu_cards, menu);
            // Stored so onReady won't start a second mode and refresh can finish this one.
            CardListFragment.this.actionMode = actionMode;
            activity.toolbar.setBackgroundColor(
                    ContextCompat.getColor(getContext(), R.color.toolbar_action_mode_on));
            if (DeviceCapabilities.isLollipopOrLater()) {
                activity.getWindow().setStatusBarColor(
                        ContextCompat.getColor(getContext(), R.color.toolbar_action_mode_on_dark));
            }
            return true;
        }

        @Override
        public final void onDestroyActionMode(ActionMode actionMode) {
            cardFab.show();
            // The selection is cleared and every row is rebound, so no row keeps its selected
            // state after the mode ends.
            adapter.selectedCards.clear();
            adapter.notifyDataSetChanged();
            applyThemeColors();
            CardListFragment.this.actionMode = null;
            updateExpandCollapseItems();
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // While selecting, delete and select-all are offered and expand and collapse are
            // hidden.
            menu.findItem(R.id.menu_delete_card)
                    .setVisible(true);
            menu.findItem(R.id.menu_select_all_cards)
                    .setVisible(true);

            menu.findItem(R.id.menu_expand_all)
                    .setVisible(false);
            menu.findItem(R.id.menu_collapse_all)
                    .setVisible(false);

            if (adapter != null) {
                adapter.updateSelectionCount();
            }
            return true;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Expand-all is ignored when there are no cards; every other item goes to
            // handleMenuItem, and true is returned in every case so the click counts as handled.
            if (menuItem.getItemId() == R.id.menu_delete_card
                    || menuItem.getItemId() == R.id.menu_expand_all) {
                if (menuItem.getItemId() == R.id.menu_expand_all && adapter.getItemCount() == 0) {
                    return true;
                }
                handleMenuItem(menuItem);
            } else {
                handleMenuItem(menuItem);
            }
            return true;
        }
    }

    @Override
    public final void onReady() {
        // Guards against starting a second action mode; the field is set in onCreateActionMode.
        if (actionMode == null) {
            activity.startSupportActionMode(new ActionModeCallback());
        }
    }

    @Override
    public final ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public final void refresh() {
        // Here refresh only ends action mode, and the callback's onDestroyActionMode then clears
        // the selection.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void onCardCollapsed() {
        if (cardList == null) {
            return;
        }
        // Skipped once the views are unbound; otherwise the check runs 200 ms later on the calling
        // thread's looper rather than at once.
        new Handler().postDelayed(this::updateToolbarScroll, 200L);
    }

    private void updateToolbarScroll() {
        // When the list cannot scroll either way, all of its content fits on screen, so the
        // toolbar is forced visible.
        if (!cardList.canScrollVertically(1)
                && !cardList.canScrollVertically(-1)) {
            ToolbarHelper.showToolbar(activity.toolbar, true);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_cards, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
        // Kept for updateExpandCollapseItems, expandAll and collapseAll.
        this.menu = menu;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_select_all_cards).setVisible(true);
        updateExpandCollapseItems();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Expand-all is acted on only when cards exist, while select-all and collapse are always
        // passed on; any other item, home included, goes straight to the superclass.
        if (item.getItemId() == R.id.menu_expand_all
                && adapter != null && adapter.getItemCount() != 0) {
            handleMenuItem(item);
        } else if (item.getItemId() == R.id.menu_select_all_cards
                || item.getItemId() == R.id.menu_collapse_all) {
            handleMenuItem(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by the options menu and the action-mode callback; a null item returns false at once.
     */
    public final boolean handleMenuItem(MenuItem menuItem) {
        if (menuItem == null) {
            return false;
        }

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    activity.drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    activity.drawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            case R.id.menu_collapse_all:
            case R.id.menu_expand_all:
                expandOrCollapseAll(menuItem);
                break;
            case R.id.menu_delete_card:
                showDeleteDialog();
                break;
            case R.id.menu_select_all_cards:
                if (adapter != null) {
                    adapter.selectAll();
                }
                break;
            default:
                new StringBuilder("Wrong element chosen: ").append(menuItem.getItemId());
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Any item other than expand-all collapses; the preference is saved first, so the next data
     * load reapplies the same choice.
     */
    private void expandOrCollapseAll(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_expand_all) {
            saveExpandedState(true);
            expandAll();
        } else {
            saveExpandedState(false);
            collapseAll();
        }
    }

    /**
     * Shows exactly one of the two items, chosen by the stored preference.
     */
    private void updateExpandCollapseItems() {
        if (menu == null) {
            return;
        }
        if (isStateExpanded()) {
            menu.findItem(R.id.menu_expand_all)
                    .setVisible(false);
            menu.findItem(R.id.menu_collapse_all)
                    .setVisible(true);
        } else {
            menu.findItem(R.id.menu_expand_all)
                    .setVisible(true);
            menu.findItem(R.id.menu_collapse_all)
                    .setVisible(false);
        }
    }

    final void expandAll() {
        if (adapter != null) {
            adapter.expandAll();
        }
        if (menu != null) {
            menu.findItem(R.id.menu_expand_all)
                    .setVisible(false);
            menu.findItem(R.id.menu_collapse_all)
                    .setVisible(true);
        }
    }

    final void collapseAll() {
        if (adapter != null) {
            adapter.collapseAll();
        }
        if (menu != null) {
            menu.findItem(R.id.menu_collapse_all)
                    .setVisible(false);
            menu.findItem(R.id.menu_expand_all)
                    .setVisible(true);
        }
    }

    /**
     * apply() writes to disk in the background but updates the in-memory value at once, so
     * isStateExpanded sees the new value immediately.
     */
    private static void saveExpandedState(boolean stateIsExpanded) {
        AppCustom.getAppPreferences().edit().putBoolean(PREF_KEY_STATE_IS_EXPANDED, stateIsExpanded)
                .apply();
    }

    static boolean isStateExpanded() {
        return AppCustom.getAppPreferences().getBoolean(PREF_KEY_STATE_IS_EXPANDED, true);
    }

    public void onEvent(CardSavedEvent event) {
        // Posted sticky while this screen is paused behind the editor; taken once delivered.
        EventBus.getDefault().removeStickyEvent(event);
        if (activity != null) {
            showSnackbar(R.string.card_saved);
        }
    }

    /**
     * The sticky copy is removed so it isn't delivered again when the screen next resumes.
     */
    public void onEvent(CardEvent cardEvent) {
        EventBus.getDefault().removeStickyEvent(cardEvent);
        if (adapter != null) {
            NoteData card = cardEvent.card;
            // Linear search by id; for example, an updated card whose id matches row 2 replaces
            // row 2, and only that row is rebound.
            int position = -1;
            for (int i = 0; i < adapter.cards.size(); i++) {
                if (adapter.cards.get(i).id.equals(card.id)) {
                    position = i;
                    break;
                }
            }
            // A card that is no longer listed has no row to update.
            if (position != -1) {
                adapter.cards.set(position, card);
                adapter.notifyItemChanged(position);
            }
        }
    }

    private void showDeleteDialog() {
        View dialogLayout = getLayoutInflater()
                .inflate(R.layout.confirm_deletion_dialog, null);
        TextView deletionConfirmation = dialogLayout.findViewById(R.id.deletion_confirmation_text);
        deletionConfirmation.setText(R.string.delete_card_confirmation);

        // Kept in a field so onStop can dismiss it; the positive button calls onDeleteConfirmed.
        deleteDialog = new MaterialDialog.Builder(activity)
                .customView(dialogLayout, false)
                .positiveText(R.string.delete)
                .onPositive(this::onDeleteConfirmed)
                .build();
        deleteDialog.show();
    }

    private void showSnackbar(int text) {
        // Attached to the coordinator layout so it appears within this screen's layout.
        Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Leaving the screen ends selection and drops any open delete dialog.
        refresh();

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        if (adapter != null) {
            // The message is chosen before the selection is cleared below: 2 selected cards give
            // the plural string and 1 gives the singular.
            int text = adapter.getSelectedCards().size() > 1
                    ? R.string.cards_deleted : R.string.card_deleted;
            // The background delete is started with the selected cards, and the list is updated
            // locally without waiting for it.
            new DeleteCardsTask(
                    adapter.getSelectedCards())
                    .execute();
            // Expanded flags follow their cards, since positions shift with the removals below.
            ArrayList<NoteData> expanded = new ArrayList<>();
            // Captures the card objects at the expanded positions, since the positions themselves
            // change once cards are removed.
            for (int i = 0; i < adapter.expandedCards.size(); i++) {
                expanded.add(adapter.cards.get(adapter.expandedCards.keyAt(i)));
            }
            // Remove from the highest position down so earlier removals don't shift later ones
            for (int i = adapter.selectedCards.size() - 1; i >= 0; i--) {
                // SparseBooleanArray keys are ascending, so walking backwards removes, for
                // selected {1, 4}, position 4 first and then 1; in ascending order the old 4 would
                // already have shifted to 3.
                int position = adapter.selectedCards.keyAt(i);
                adapter.cards.remove(position);
                adapter.notifyItemRemoved(position);
            }
            // Once the cards are gone, the remaining expanded cards are flagged at their new positions.
            adapter.expandedCards.clear();
            for (NoteData card : expanded) {
                // Deleted cards fail the contains check and lose their flag; for example, with
                // expanded {0, 3} and row 1 deleted, the card formerly at 3 is flagged at 2.
                if (adapter.cards.contains(card)) {
                    adapter.expandedCards.put(adapter.cards.indexOf(card), true);
                }
            }
            adapter.selectedCards.clear();
            // Ends action mode; its callback also clears the selection and rebinds every row.
            refresh();
            updateEmptyView();
            showSnackbar(text);

            ToolbarHelper.showToolbar(activity.toolbar, false);
        }
    }
}
