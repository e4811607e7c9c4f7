/*
 * Settings screen that hosts SettingsPreferenceFragment in content_frame under a toolbar with an
 * up arrow. Each onStart asks LockScreenManager to require unlocking, and a broadcast receiver
 * closes the screen when the "closeActivitiesAfterScreenIsOff" action arrives. Back navigation
 * first replays fragmentStack, showing its last entry, before falling back to the default
 * behavior.
 */
package com.jalvonia.secure.notes.pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvonia.secure.notes.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LockScreenManager;
import unnamed.SettingsPreferenceFragment;

public class SettingsActivity extends AppCompatActivity {
    /**
     * History of settings fragments for back navigation; entries are only removed in
     * onBackPressed, and the list is public for callers to add to.
     */
    public List<Fragment> fragmentStack = new ArrayList<>();
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The toolbar's navigation arrow behaves exactly like the back key.
        toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsPreferenceFragment()).commit();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        registerReceiver(closeReceiver, new IntentFilter("closeActivitiesAfterScreenIsOff"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen from the background asks for unlock
        // again.
        LockScreenManager.requireUnlock(this);
    }

    @Override
    public void onDestroy() {
        // A static field outlives the activity, so the callback is cleared when the activity is
        // destroyed.
        LockScreenManager.passwordCallback = null;
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private void onToolbarNavigationClick(View view) {
        onBackPressed();
    }

    public final void showFragment(Fragment fragment) {
        // The replace is not added to the fragment manager's back stack, so back navigation relies
        // only on fragmentStack.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fade_in, R.animator.fade_out
                        , R.animator.fade_in, R.animator.fade_out)
                .replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragmentStack.size() > 0) {
            // Removes the last fragment and shows it; with an empty stack the activity handles
            // back normally and closes.
            showFragment(fragmentStack.remove(fragmentStack.size() - 1));
        } else super.onBackPressed();
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("closeActivitiesAfterScreenIsOff"))
                finish();
        }
    };
}
