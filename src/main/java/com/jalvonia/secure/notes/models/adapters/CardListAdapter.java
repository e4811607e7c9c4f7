/*
 * Shows payment-card notes as expandable list rows and handles a multi-select mode driven by the
 * ListController's action mode. Expansion and selection are stored in two SparseBooleanArrays
 * keyed by adapter position. onBindViewHolder reads them to set visibility, and the click handlers
 * toggle them. With no action mode, a header tap expands or collapses the card and a long press
 * starts selection. Inside the action mode, taps toggle selection instead. expandAll, collapseAll
 * and selectAll rewrite a map and then redraw every row.
 */
package com.jalvonia.secure.notes.models.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.EditCreditCardActivity;

import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

import unnamed.NoteData;
import unnamed.ListController;
import unnamed.ThemeHelper;

public final class CardListAdapter extends RecyclerView.Adapter {

    /**
     * Cards shown, one row each; the keys of selectedCards and expandedCards are indices into this
     * list.
     */
    public ArrayList<NoteData> cards;
    /**
     * Holds only true entries, because deselecting deletes the key. Its size() is therefore the
     * number of selected cards.
     */
    public SparseBooleanArray selectedCards = new SparseBooleanArray();
    /**
     * A key is present only while that position is expanded; collapsing deletes it.
     */
    public SparseBooleanArray expandedCards = new SparseBooleanArray();

    private Activity activity;
    private OnCardCollapseListener collapseListener;
    private ListController selectionListener;


    /**
     * Null maps leave the empty defaults in place. Non-null ones are used as the same objects, so
     * the caller sees every change made here.
     */
    public CardListAdapter(Activity activity, ListController selectionListener, OnCardCollapseListener collapseListener, ArrayList<NoteData> cards, SparseBooleanArray selectedCards, SparseBooleanArray expandedCards) {
        this.activity = activity;
        this.collapseListener = collapseListener;
        this.selectionListener = selectionListener;
        this.cards = cards;
        if (selectedCards != null) this.selectedCards = selectedCards;
        if (expandedCards != null) this.expandedCards = expandedCards;
    }

    //Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every row gets a card holder.
        return inflateCardView(parent);
    }

    private CardViewHolder inflateCardView(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.credit_card_layout, parent, false);
        // The theme is applied once, when the row is inflated, not on each rebind.
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), v);
        return new CardViewHolder(v);
    }

    /**
     * Its fields are filled by the view-binding class when ButterKnife.bind runs in the
     * constructor.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        public View creditCardRoot;
        public View creditCardHeaderWrapper;
        public TextView cardTitle;
        public ImageView editCardIcon;
        public ImageView topArrowIcon;
        public LinearLayout creditCardContentWrapper;
        public ImageView copyCardNumber;
        public TextView cardNumber1;
        public TextView cardNumber2;
        public TextView cardNumber3;
        public TextView cardNumber4;
        public TextView cardFromLabel;
        public TextView cardFrom;
        public TextView cardEnd;
        public TextView cardEndLabel;
        public TextView cardHolderName;
        public TextView cardPin;
        public TextView cardSecureNumber;
        public View selectionCover;

        public ExpandableLayout expandableLayout;

        public CardViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    //Replace the contents of a view (invoked by the layout manager)
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        final CardViewHolder holder = (CardViewHolder) vh;
        final NoteData card = cards.get(position);
        holder.cardTitle.setText(card.title);

        // Listeners are set again on every bind because holders are recycled. Each handler reads
        // the holder's current adapter position when it fires.
        holder.creditCardHeaderWrapper.setOnClickListener(v -> onCardHeaderClicked(holder, v));
        holder.creditCardHeaderWrapper.setOnLongClickListener(v -> onCardHeaderLongClicked(holder, v));
        holder.editCardIcon.setOnClickListener(v -> onEditCardClicked(card, v));
        holder.topArrowIcon.setOnClickListener(v -> onTopArrowClicked(holder, v));
        holder.creditCardContentWrapper.setOnClickListener(v -> onCardContentClicked(holder, v));
        holder.creditCardContentWrapper.setOnLongClickListener(v -> onCardContentLongClicked(holder, v));

        // The stored state is applied without animation (second argument false), so a recycled row
        // snaps to its card's state instead of animating from the previous card's.
        if (expandedCards.get(holder.getAdapterPosition(), false)) {
            holder.creditCardContentWrapper.setVisibility(View.VISIBLE);
            holder.expandableLayout.setExpanded(true, false);
        } else {
            holder.creditCardContentWrapper.setVisibility(View.GONE);
            holder.expandableLayout.setExpanded(false, false);
        }

        // The cover is shown on rows whose position is in selectedCards.
        if (selectedCards.get(holder.getAdapterPosition(), false)) {
            holder.selectionCover.setVisibility(View.VISIBLE);
        } else {
            holder.selectionCover.setVisibility(View.GONE);
        }

        holder.copyCardNumber.setOnClickListener(v -> copyCardNumber(holder, v));

        // splitContent must return at least four parts, because indices 0 to 3 are read with no
        // length check.
        String[] cardNumbers = card.splitContent();
        holder.cardNumber1.setText(cardNumbers[0]);
        holder.cardNumber2.setText(cardNumbers[1]);
        holder.cardNumber3.setText(cardNumbers[2]);
        holder.cardNumber4.setText(cardNumbers[3]);

        // When both dates are empty, both label pairs stay visible. Otherwise each
        // pair shows only when its field has text.
        if (card.validFrom.isEmpty() && card.validThru.isEmpty()) {
            // In this branch validFrom is empty, so cardFrom is given empty text while staying
            // visible.
            holder.cardFromLabel.setVisibility(View.VISIBLE);
            holder.cardFrom.setVisibility(View.VISIBLE);
            holder.cardFrom.setText(card.validFrom);
            holder.cardEndLabel.setVisibility(View.VISIBLE);
            holder.cardEnd.setVisibility(View.VISIBLE);
        } else {
            if (card.validFrom.isEmpty()) {
                holder.cardFromLabel.setVisibility(View.GONE);
                holder.cardFrom.setVisibility(View.GONE);
            } else {
                holder.cardFromLabel.setVisibility(View.VISIBLE);
                holder.cardFrom.setVisibility(View.VISIBLE);
                holder.cardFrom.setText(card.validFrom);
            }
            if (card.validThru.isEmpty()) {
                holder.cardEndLabel.setVisibility(View.GONE);
                holder.cardEnd.setVisibility(View.GONE);
            } else {
                holder.cardEndLabel.setVisibility(View.VISIBLE);
                holder.cardEnd.setVisibility(View.VISIBLE);
                holder.cardEnd.setText(card.validThru);
            }
        }
        // Runs after every branch, so cardEnd always shows validThru, including the empty string
        // when both dates are blank.
        holder.cardEnd.setText(card.validThru);
        holder.cardHolderName.setText(card.holderName);
        holder.cardPin.setText(card.pin);
        // The PIN and CVV are placed in the content section, which is visible only while the card
        // is expanded.
        holder.cardSecureNumber.setText(card.cvv);
    }

    /**
     * Outside the action mode a header tap expands or collapses the card. Inside it, the tap
     * toggles selection.
     */
    private void onCardHeaderClicked(CardViewHolder holder, View v) {
        if (selectionListener.getActionMode() == null) {
            toggleExpanded(holder);
        } else {
            toggleSelection(holder.getAdapterPosition());
        }
    }

    /**
     * Returns true only when the long press starts selection. In the action mode it returns false,
     * so Android also delivers the normal click, which toggles selection through
     * onCardHeaderClicked.
     */
    private boolean onCardHeaderLongClicked(CardViewHolder holder, View v) {
        if (selectionListener.getActionMode() == null) {
            toggleSelection(holder.getAdapterPosition());
            selectionListener.onReady();
            return true;
        }
        return false;
    }

    /**
     * Opens the edit screen with the edit action string, passing the card under the key the
     * receiving activity reads. Nothing happens if activity is null.
     */
    private void onEditCardClicked(NoteData card, View v) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditCreditCardActivity.class);
            intent.setAction("action_edit_credit_card");
            intent.putExtra("keyForIntentDataNewCardCreated", card);
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike the header, the arrow toggles expansion even while the action mode is active.
     */
    private void onTopArrowClicked(CardViewHolder holder, View v) {
        toggleExpanded(holder);
    }

    /**
     * A tap on the content area only matters in the action mode; otherwise it does nothing.
     */
    private void onCardContentClicked(CardViewHolder holder, View v) {
        if (selectionListener.getActionMode() != null) {
            toggleSelection(holder.getAdapterPosition());
        }
    }

    /**
     * Same rule as the header long press: it starts selection and consumes the event only when no
     * action mode is active.
     */
    private boolean onCardContentLongClicked(CardViewHolder holder, View v) {
        if (selectionListener.getActionMode() == null) {
            toggleSelection(holder.getAdapterPosition());
            selectionListener.onReady();
            return true;
        }
        return false;
    }

    /**
     * Builds the number from the four displayed parts with no separators. For example, "1234",
     * "5678", "9012" and "3456" copy as "1234567890123456". If the clipboard service is
     * unavailable it returns before any snackbar is shown.
     */
    private void copyCardNumber(CardViewHolder holder, View v) {
        Context context = activity;
        String cardNumber = holder.cardNumber1.getText().toString() + holder.cardNumber2.getText().toString() + holder.cardNumber3.getText().toString() + holder.cardNumber4.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("Copy to clipboard", cardNumber));

        // The snackbar is anchored to the copy icon. A copy icon is added beside its text only
        // when the text view is found and really is a TextView.
        Snackbar snackbar = Snackbar.make(holder.copyCardNumber, R.string.card_number_copied, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (snackbarView != null && snackbarView instanceof TextView) {
            TextView text = (TextView) snackbarView;
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_content_copy_white_24dp, 0, 0, 0);
            text.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.small_padding));
        }
        snackbar.show();
    }

    //Return the size of your dataset (invoked by the layout manager)
    @Override
    public final int getItemCount() {
        return cards.size();
    }

    /**
     * Marks positions 0 to size-1 as expanded. notifyDataSetChanged then rebinds every row, and
     * onBindViewHolder shows each one expanded without animation.
     */
    public final void expandAll() {
        int cardsCount = cards.size();
        for (int i = 0; i < cardsCount; i++) {
            expandedCards.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing the map collapses every row on rebind. Unlike toggleExpanded, it does not call
     * collapseListener.
     */
    public final void collapseAll() {
        expandedCards.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns an empty list when there are more selected keys than cards. Otherwise it maps each
     * key, in ascending key order, to its card. For example, keys {0, 3} with five cards give
     * cards 0 and 3.
     */
    public final ArrayList<NoteData> getSelectedCards() {
        if (selectedCards.size() > cards.size()) {
            return new ArrayList<>();
        }
        ArrayList<NoteData> returnVal = new ArrayList<>(selectedCards.size());
        for (int i = 0; i < selectedCards.size(); i++) {
            returnVal.add(cards.get(selectedCards.keyAt(i)));
        }
        return returnVal;
    }

    /**
     * Rebuilds the selection as every position, calls onReady, redraws all rows, then sets the
     * action mode title to the new count.
     */
    public final void selectAll() {
        selectedCards.clear();
        int cardsCount = cards.size();
        for (int i = 0; i < cardsCount; i++) {
            selectedCards.put(i, true);
        }
        selectionListener.onReady();
        notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * The action mode title is the number of selected cards, e.g. "3". Nothing changes when no
     * action mode is active.
     */
    public final void updateSelectionCount() {
        if (selectionListener.getActionMode() != null) {
            int size = selectedCards.size();
            selectionListener.getActionMode().setTitle(String.valueOf(size));
        }
    }

    /**
     * A negative indexOfKey means the position is not selected yet. Only that one row is redrawn.
     * Once the last selection is removed, the listener's refresh is called.
     */
    private void toggleSelection(int position) {
        if (selectedCards.indexOfKey(position) < 0) {
            selectedCards.put(position, true);
        } else {
            selectedCards.delete(position);
        }

        notifyItemChanged(position);
        updateSelectionCount();
        if (selectedCards.size() == 0) {
            selectionListener.refresh();
        }
    }

    /**
     * Chooses the direction from the content's current visibility, not from expandedCards. Both
     * directions animate. Only collapsing records nothing new and calls
     * collapseListener.onCardCollapsed.
     */
    private void toggleExpanded(CardViewHolder holder) {
        if (holder.creditCardContentWrapper.getVisibility() == View.GONE) {
            if (expandedCards != null) {
                holder.creditCardContentWrapper.setVisibility(View.VISIBLE);
                holder.expandableLayout.setExpanded(true, true);
                expandedCards.put(holder.getAdapterPosition(), true);
            }
        } else {
            holder.creditCardContentWrapper.setVisibility(View.GONE);
            holder.expandableLayout.setExpanded(false, true);
            expandedCards.delete(holder.getAdapterPosition());
            collapseListener.onCardCollapsed();
        }
    }

    /**
     * Lets the owner react when the user collapses a single card through toggleExpanded.
     */
    public interface OnCardCollapseListener {
        void onCardCollapsed();
    }
}
