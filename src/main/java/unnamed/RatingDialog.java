/*
 * A rate-the-app dialog that comes up periodically and stops for good once the user answers.
 * shouldShowRateDialog decides when to show it from two preferences. Builder gathers texts, colors
 * and listeners, and create hands the builder to the dialog, whose onCreate applies them and
 * starts the star and finger hint animations. Touching the rating bar marks the dialog as
 * answered. A rating of four or more then opens the store by default, while a lower one turns the
 * dialog into a feedback form whose submit button passes the text to the feedback listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.pages.AppCustom;

public final class RatingDialog extends AppCompatDialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * Used for resources and colors, and passed to IntentUtils.rateApp by OpenStoreAction.
     */
    Context context;
    private Builder builder;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView feedbackSubmitButton;
    private TextView feedbackCancelButton;
    /**
     * Package-private so ShowFeedbackAction can swap the two button rows.
     */
    LinearLayout buttonsLayout;
    LinearLayout feedbackButtonsLayout;
    TextView titleView;
    ImageView iconView;
    RatingBar ratingBar;
    TextView feedbackTitle;
    EditText feedbackInput;
    /**
     * The common ancestor whose coordinates StarAnimationRunnable uses to compare the finger and
     * fifth-star positions. It is set near the end of onCreate.
     */
    RelativeLayout contentWrapper;
    View filledStrsWrapper;
    private int initialRating;

    /**
     * Records which branch the last rating change took: true for four stars or more.
     */
    private boolean highRating = true;

    private View star1;
    private View star2;
    private View star3;
    private View star4;
    /**
     * Package-private because StarAnimationRunnable measures it as the finger's target.
     */
    View star5;
    View finger;

    public RatingDialog(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
        this.initialRating = builder.initialRating;
    }


    /**
     * Each call moves a counter stored in preferences that starts at 1. A call that reads 1 to 19
     * stores the next value and returns false. The call that reads 20 resets it to 1 and returns
     * true, so on a fresh install the 20th call returns true, and every 20th call after that. Once
     * "showRateUsDialog" is true, the counter is left alone.
     */
    public static boolean shouldShowRateDialog() {
        //show the rate dialog on every 20th check
        boolean showed = AppCustom.getAppPreferences().getBoolean("showRateUsDialog", false);
        if (showed) {
            //once the user has rated or declined, don't show it again
            return false;
        }
        int countOfChecksForShowDialog = AppCustom.getAppPreferences().getInt("countOfChecksForShowDialogOrNot", 1);
        if (countOfChecksForShowDialog >= 20) {
            AppCustom.getAppPreferences().edit().putInt("countOfChecksForShowDialogOrNot", 1).apply();
            return true;
        } else {
            AppCustom.getAppPreferences().edit().putInt("countOfChecksForShowDialogOrNot", ++countOfChecksForShowDialog).apply();
            return false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set. The transparent background lets the layout draw its own shape.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_rating);

        // Cache view references
        titleView = findViewById(R.id.dialog_rating_title);
        negativeButton = findViewById(R.id.dialog_rating_button_negative);
        positiveButton = findViewById(R.id.dialog_rating_button_positive);
        feedbackTitle = findViewById(R.id.dialog_rating_feedback_title);
        feedbackSubmitButton = findViewById(R.id.dialog_rating_button_feedback_submit);
        feedbackCancelButton = findViewById(R.id.dialog_rating_button_feedback_cancel);
        ratingBar = findViewById(R.id.dialog_rating_rating_bar);
        iconView = findViewById(R.id.dialog_rating_icon);
        feedbackInput = findViewById(R.id.dialog_rating_feedback);
        buttonsLayout = findViewById(R.id.dialog_rating_buttons);
        feedbackButtonsLayout = findViewById(R.id.dialog_rating_feedback_buttons);
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);
        finger = findViewById(R.id.finger);

        // Set texts
        titleView.setText(builder.title);
        positiveButton.setText(builder.positiveText);
        negativeButton.setText(builder.negativeText);
        feedbackTitle.setText(builder.feedbackTitleText);
        feedbackSubmitButton.setText(builder.submitText);
        feedbackCancelButton.setText(builder.cancelText);
        feedbackInput.setHint(builder.feedbackHint);

        // Set text colors
        int gray500 = ContextCompat.getColor(context, R.color.gray_500);
        titleView.setTextColor(
                builder.titleColor != 0 ? ContextCompat.getColor(context, builder.titleColor) : ContextCompat.getColor(context, R.color.white));
        positiveButton.setTextColor(
                builder.positiveColor != 0 ? ContextCompat.getColor(context, builder.positiveColor) : gray500);
        negativeButton
                .setTextColor(builder.negativeColor != 0 ? ContextCompat.getColor(context, builder.negativeColor) :
                        ContextCompat.getColor(context, R.color.gray_650));
        feedbackTitle.setTextColor(
                builder.titleColor != 0 ? ContextCompat.getColor(context, builder.titleColor) : ContextCompat.getColor(context, R.color.white));
        // The feedback buttons reuse the positive and negative colors but fall back to different
        // defaults from the main buttons.
        feedbackSubmitButton.setTextColor(
                builder.positiveColor != 0 ? ContextCompat.getColor(context, builder.positiveColor) : ContextCompat.getColor(context, R.color.colorAccent));
        feedbackCancelButton.setTextColor(
                builder.negativeColor != 0 ? ContextCompat.getColor(context, builder.negativeColor) : ContextCompat.getColor(context, R.color.gray_500));
        if (builder.feedbackTextColor != 0) {
            feedbackInput.setTextColor(ContextCompat.getColor(context, builder.feedbackTextColor));
        }

        // Set button backgrounds
        if (builder.positiveBackground != 0) {
            positiveButton.setBackgroundResource(builder.positiveBackground);
            feedbackSubmitButton.setBackgroundResource(builder.positiveBackground);
        }
        if (builder.negativeBackground != 0) {
            negativeButton.setBackgroundResource(builder.negativeBackground);
            feedbackCancelButton.setBackgroundResource(builder.negativeBackground);
        }

        // Tint the rating bar (Android 4.4 and older only)
        if (builder.iconTint != 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            DrawableCompat.setTint(ratingBar.getProgressDrawable(), ContextCompat.getColor(context, builder.iconTint));
        }

        // Set app icon
        Drawable appIcon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        iconView.setImageDrawable(builder.iconDrawable == null ? appIcon : builder.iconDrawable);

        // The dialog itself handles rating changes and all four buttons, and onClick tells the
        // buttons apart by view id.
        ratingBar.setOnRatingBarChangeListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        feedbackSubmitButton.setOnClickListener(this);
        feedbackCancelButton.setOnClickListener(this);

        contentWrapper = findViewById(R.id.rating_dialog_content_wrapper);
        filledStrsWrapper = findViewById(R.id.filled_strs_wrapper);

        // Each star runs the same animation resource, with offsets stepping by 50 ms from 1200 ms
        // for star1 to 1400 ms for star5. setFillAfter holds the final frame instead of going
        // back.
        Animation fadeStar1Anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_after_finger_passes);
        fadeStar1Anim.setStartOffset(1200);
        fadeStar1Anim.setFillAfter(true);
        star1.startAnimation(fadeStar1Anim);
        Animation fadeStar2Anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_after_finger_passes);
        fadeStar2Anim.setFillAfter(true);
        fadeStar2Anim.setStartOffset(1250);
        star2.startAnimation(fadeStar2Anim);
        Animation fadeStar3Anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_after_finger_passes);
        fadeStar3Anim.setFillAfter(true);
        fadeStar3Anim.setStartOffset(1300);
        star3.startAnimation(fadeStar3Anim);
        Animation fadeStar4Anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_after_finger_passes);
        fadeStar4Anim.setFillAfter(true);
        fadeStar4Anim.setStartOffset(1350);
        star4.startAnimation(fadeStar4Anim);
        Animation fadeStar5Anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_after_finger_passes);
        fadeStar5Anim.setFillAfter(true);
        fadeStar5Anim.setStartOffset(1400);
        star5.startAnimation(fadeStar5Anim);

        // The finger animation is posted 200 ms later because StarAnimationRunnable reads view
        // positions and widths, which are only known after layout. The Handler is bound to the
        // thread running onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new StarAnimationRunnable(this), 200);
    }

    @Override
    public final void onClick(View view) {
        // Only the negative button stops future showings. The positive one just closes, so
        // shouldShowRateDialog keeps counting.
        if (view.getId() == R.id.dialog_rating_button_negative) {
            markRateUsDismissed();
            dismiss();
        } else if (view.getId() == R.id.dialog_rating_button_positive) {
            dismiss();
        } else if (view.getId() == R.id.dialog_rating_button_feedback_submit) {
            // Text that is empty after trimming shakes the input and keeps the dialog open.
            // Otherwise it goes to the feedback listener, if one is set, before closing.
            String text = feedbackInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                feedbackInput.startAnimation(animation);
            } else {
                if (builder.feedbackListener != null) {
                    builder.feedbackListener.onFeedback(text);
                }
                dismiss();
            }
        } else if (view.getId() == R.id.dialog_rating_button_feedback_cancel) {
            dismiss();
        }
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any change, whatever its value, marks the dialog as answered so it is not shown again.
        markRateUsDismissed();
        // The threshold is inclusive: 4 takes the high branch and anything below takes the low
        // one. A listener set on the builder replaces the default action for its branch.
        if (ratingBar.getRating() >= 4) {
            highRating = true;
            if (builder.positiveListener == null) {
                new OpenStoreAction(this).onAction();
            } else {
                builder.positiveListener.onAction();
            }
        } else {
            highRating = false;
            if (builder.negativeListener == null) {
                new ShowFeedbackAction(this).onAction();
            } else {
                builder.negativeListener.onAction();
            }
        }
        if (builder.callback != null) {
            ratingBar.getRating();
        }
    }

    /**
     * Writes the same flag that shouldShowRateDialog checks first.
     */
    private static void markRateUsDismissed() {
        AppCustom.getAppPreferences().edit().putBoolean("showRateUsDialog", true).apply();
    }

    @Override
    public final void show() {
        super.show();
    }

    /**
     * Collects the dialog's options. Its fields are package-private and read directly by
     * RatingDialog in onCreate and in the rating and click handlers. The constructor fills every
     * visible text from string resources, with the app name inserted into the title. Colors,
     * backgrounds and tint stay 0, which means not set.
     */
    public static final class Builder {

        public interface NegativeRatingListener {
            void onAction();
        }

        public interface PositiveRatingListener {
            void onAction();
        }

        public interface FeedbackListener {
            void onFeedback(String feedback);
        }

        public interface Listener {
        }

        /**
         * Handler for bad ratings, shows feedback dialog by default
         */
        NegativeRatingListener negativeListener;
        /**
         * When set, replaces OpenStoreAction for ratings of four or more.
         */
        PositiveRatingListener positiveListener;
        public FeedbackListener feedbackListener;
        Listener callback;
        String title;
        String positiveText;
        String negativeText;
        /**
         * Color resource ids, where 0 selects the defaults in onCreate.
         */
        int positiveColor;
        int negativeColor;
        Drawable iconDrawable;
        int positiveBackground;
        int negativeBackground;
        int titleColor;

        /**
         * Color resource id applied to the rating bar only on Android 4.4 and older.
         */
        int iconTint;

        /**
         * Color resource of feedback input text
         */
        int feedbackTextColor;
        String feedbackHint;
        String feedbackTitleText;
        String submitText;
        String cancelText;
        /**
         * Copied into the dialog by its constructor.
         */
        int initialRating = 1;
        @SuppressWarnings("FieldCanBeLocal")
        private float scale = 1;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
            title = this.context.getString(R.string.do_you_like_the_app, this.context.getString(R.string.app_name));
            positiveText = this.context.getString(R.string.later);
            negativeText = this.context.getString(R.string.never);
            feedbackTitleText = this.context.getString(R.string.feedback);
            submitText = this.context.getString(R.string.submit);
            cancelText = this.context.getString(R.string.cancel);
            feedbackHint = this.context.getString(R.string.feedback_hint);
        }

        public RatingDialog create() {
            return new RatingDialog(context, this);
        }

    }

    /**
     * Default high-rating action: calls IntentUtils.rateApp with the dialog's context and closes
     * the dialog.
     */
    private static final class OpenStoreAction implements Builder.PositiveRatingListener {

        final RatingDialog dialog;

        OpenStoreAction(RatingDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onAction() {
            IntentUtils.rateApp(dialog.context);
            dialog.dismiss();
        }
    }

    /**
     * Default low-rating action: keeps the dialog open and replaces the title, icon, rating bar
     * and main buttons with the feedback title, input and their buttons, focusing the input and
     * raising the keyboard.
     */
    private static final class ShowFeedbackAction implements Builder.NegativeRatingListener {

        final RatingDialog dialog;

        ShowFeedbackAction(RatingDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onAction() {
            dialog.feedbackTitle.setVisibility(View.VISIBLE);
            dialog.feedbackInput.setVisibility(View.VISIBLE);
            dialog.feedbackInput.requestFocus();
            KeyboardUtils.showKeyboard(dialog.feedbackInput);
            dialog.feedbackButtonsLayout.setVisibility(View.VISIBLE);
            dialog.buttonsLayout.setVisibility(View.GONE);
            dialog.iconView.setVisibility(View.GONE);
            dialog.titleView.setVisibility(View.GONE);
            dialog.ratingBar.setVisibility(View.GONE);
        }

    }
}
