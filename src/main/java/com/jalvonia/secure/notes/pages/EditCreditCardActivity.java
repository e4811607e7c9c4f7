/*
 * Lets the user create or edit a card's title, four number groups, validity dates, holder name,
 * PIN and CVV. onCreate picks the card, either one passed in with the edit action or a fresh one,
 * and copies its fields into the views. save copies the views back into that same object, joins
 * the number groups into body and hands the card to UpdateCardTask. A new card goes back to the
 * caller as the activity result, while an edited one is announced through a sticky CardEvent.
 */
package com.jalvonia.secure.notes.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

import unnamed.CardEvent;
import unnamed.KeyboardUtils;
import unnamed.LockScreenManager;
import unnamed.NoteData;
import unnamed.UpdateCardTask;

/**
 *      This is an Activity used to create or edit credit card information
 */
public class EditCreditCardActivity extends AppCompatActivity {
    private NoteData card;
    /**
     * Read in save to choose how the card is reported: as the activity result when true, as a
     * sticky event when false.
     */
    private boolean isNewCard = false;

    /**
     * Assigned by EditCreditCardActivity_ViewBinding when ButterKnife.bind runs in onCreate, and
     * null until then.
     */
    public EditText cardTitle;
    public EditText cardNumber1;
    public EditText cardNumber2;
    public EditText cardNumber3;
    public EditText cardNumber4;
    public EditText cardFrom;
    public EditText cardEnd;
    public EditText cardHolderName;
    public EditText cardPin;
    public EditText cardSecureNumber;
    public Button saveBtn;
    public Button cancelBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_credit_card);
        // Must run before any use of the view fields below, because they stay null until the
        // binding assigns them.
        ButterKnife.bind(this);

        // Editing needs both this exact action string and a card extra. Any other intent,
        // including the edit action without the extra, starts a new card.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("action_edit_credit_card")
                && getIntent().getSerializableExtra("keyForIntentDataNewCardCreated") != null) {
            card = (NoteData) getIntent().getSerializableExtra("keyForIntentDataNewCardCreated");
            isNewCard = false;
        } else {
            card = new NoteData();
            card.setCreatedDate(Calendar.getInstance().getTimeInMillis());
            // Keyed by its creation time now, so the card returned below and later edits of it
            // name the same row even before UpdateCardTask has stored it.
            card.id = card.createdDate;
            isNewCard = true;
        }
        cardTitle.setText(card.title);
        // The four fields read indices 0 to 3, so splitContent must return at least four parts,
        // even for a new, empty card.
        String[] cardNumbers = card.splitContent();
        cardNumber1.setText(cardNumbers[0]);
        cardNumber2.setText(cardNumbers[1]);
        cardNumber3.setText(cardNumbers[2]);
        cardNumber4.setText(cardNumbers[3]);
        cardFrom.setText(card.validFrom);
        cardEnd.setText(card.validThru);
        cardHolderName.setText(card.holderName);
        cardPin.setText(card.pin);
        cardSecureNumber.setText(card.cvv);

        cancelBtn.setOnClickListener(this::cancel);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            saveBtn.setBackgroundColor(ContextCompat.getColor(AppCustom.getAppContext(), R.color.positiveButtonBg));
        }
        saveBtn.setOnClickListener(this::save);
    }

    @Override public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the lock check repeats
        // each time the screen comes back into view.
        LockScreenManager.requireUnlock(this);
    }

    private void cancel(View view) {
        // Leaves the card object unchanged and passes nothing to UpdateCardTask.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void save(View view) {
        card.title = cardTitle.getText().toString();
        // The groups are joined without separators. For example, 1234, 5678, 9012 and 3456 become
        // 1234567890123456.
        card.body = "" + cardNumber1.getText().toString() + cardNumber2.getText().toString()
                + cardNumber3.getText().toString() + cardNumber4.getText().toString();
        card.validFrom = cardFrom.getText().toString();
        card.validThru = cardEnd.getText().toString();
        card.holderName = cardHolderName.getText().toString();
        card.pin = cardPin.getText().toString();
        card.cvv = cardSecureNumber.getText().toString();
        new UpdateCardTask(card).execute();
        // Dismisses the soft keyboard before finish so it does not stay over the screen the user
        // returns to.
        KeyboardUtils.hideKeyboard(saveBtn);

        if (isNewCard) {
            // Sent under the same extra key that onCreate reads when editing, so a caller can pass
            // this card back later with the edit action.
            setResult(Activity.RESULT_OK, new Intent().putExtra("keyForIntentDataNewCardCreated", card));
        } else {
            // Sticky: the list is paused behind this screen and takes it when it resumes.
            EventBus.getDefault().postSticky(new CardEvent(card));
        }

        finish();
    }

}
