/*
 * Shows the about screen: a toolbar with an up arrow, rate, share and feedback rows, an ad-free
 * medal, and the installed version name. ButterKnife.bind in onCreate fills the @BindView fields,
 * so every use of those views must come after that call. Each time the screen becomes visible,
 * onStart plays an entrance sequence: five stars start 200 ms apart, then the store icon pulses at
 * 1000 ms. A receiver registered in onCreate and removed in onDestroy finishes the activity when
 * the "closeActivitiesAfterScreenIsOff" broadcast arrives.
 */
package com.jalvonia.secure.notes.pages;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import unnamed.BillingManager;
import unnamed.IntentUtils;
import unnamed.LockScreenManager;
import unnamed.NavigationActivity;

public class AboutActivity extends NavigationActivity implements View.OnClickListener {

    @BindView(R.id.rate_us_wrapper) View rateUsBtn;
    @BindView(R.id.share_wrapper) View shareBtn;
    @BindView(R.id.feedback_wrapper) View feedbackBtn;

    @BindView(R.id.star1) View star1;
    @BindView(R.id.star2) View star2;
    @BindView(R.id.star3) View star3;
    @BindView(R.id.star4) View star4;
    @BindView(R.id.star5) View star5;
    @BindView(R.id.google_play_icon) View playIcon;

    @BindView(R.id.removed_ads_medal) View removedAdsMedal;
    @BindView(R.id.version_name) TextView versionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding resolves the annotated fields from the content view, so it has to follow
        // setContentView and precede every access to those fields below.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar();
        // Taps on the toolbar arrow go through navigateUp to onNavigateUp, so the arrow and system
        // up both end in onBackPressed.
        toolbar.setNavigationOnClickListener(this::navigateUp);

        rateUsBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);

        // The medal's visibility is set only here, at creation, so a later change in
        // BillingManager's state is not shown until the activity is created again.
        removedAdsMedal.setVisibility(BillingManager.isAdsRemoved() ? View.VISIBLE : View.GONE);

        // Looks up this app's own package; if the lookup throws, the version label is hidden
        // rather than left showing its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName.setText(getString(R.string.version_name, pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName.setVisibility(View.GONE);
        }

        // Must stay paired with unregisterReceiver in onDestroy; the filter admits only this
        // action string.
        registerReceiver(screenOffReceiver, new IntentFilter("closeActivitiesAfterScreenIsOff"));
    }

    @Override
    public boolean onNavigateUp() {
        // Up is treated as back, and returning true reports the navigation as handled.
        this.onBackPressed();
        return true;
    }

    // Closes this screen when the app broadcasts that the screen went off
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The null check comes first so equals is never called on a missing action.
            if (intent.getAction() != null && intent.getAction().equals("closeActivitiesAfterScreenIsOff")) {
                finish();
            }
        }
    };

    @Override public void onStart() {
        super.onStart();
        // Placed in onStart rather than onCreate, so it runs every time the screen returns to the
        // foreground, not just on first creation.
        LockScreenManager.requireUnlock(this);

        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_and_fade_animation);
        star1.startAnimation(animation1);
        // Each star loads its own Animation from the same resource, so each one keeps its own
        // start time.
        final Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_and_fade_animation);
        // Each later star starts 200 ms after the one before: star1 at 0, then 200, 400, 600 and
        // 800 ms.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                star2.startAnimation(animation2);
            }
        }, 200);
        final Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_and_fade_animation);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                star3.startAnimation(animation3);
            }
        }, 400);
        final Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_and_fade_animation);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                star4.startAnimation(animation4);
            }
        }, 600);
        final Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_and_fade_animation);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                star5.startAnimation(animation5);
            }
        }, 800);


        // Grows from 1 to 1.3 in 200 ms, then repeat count 1 with REVERSE plays it back to 1,
        // giving one 400 ms pulse that ends at normal size.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(playIcon, "scaleX", 1f, 1.3f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(playIcon, "scaleY", 1f, 1.3f);
        scaleUpX.setInterpolator(new AccelerateInterpolator());
        scaleUpY.setInterpolator(new AccelerateInterpolator());
        scaleUpX.setDuration(200);
        scaleUpY.setDuration(200);

        scaleUpX.setRepeatCount(1);
        scaleUpX.setRepeatMode(ValueAnimator.REVERSE);
        scaleUpY.setRepeatCount(1);
        scaleUpY.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet scale = new AnimatorSet();
        // play().with() starts both axes together, so the icon scales evenly.
        scale.play(scaleUpX).with(scaleUpY);

        // The pulse starts at 1000 ms, 200 ms after star5 begins.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                scale.start();
            }
        }, 1000);
    }

    private void navigateUp(View view) {
        onNavigateUp();
    }

    /**
     * Dispatches on view id; only the three rows given this listener in onCreate reach this
     * method.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_us_wrapper :
                IntentUtils.rateApp(this);
                break;
            case R.id.share_wrapper :
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the summary string, a newline, then a store listing link
                // built from getPackageName, so it always points at the installed package.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_summary) + "\n https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_app_chooser_title)));
                break;
            case R.id.feedback_wrapper :
                IntentUtils.sendFeedbackEmail(this, null);
                break;
        }
    }

    @Override public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
