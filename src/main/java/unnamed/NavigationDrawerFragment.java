/*
 * Builds and runs the app's navigation drawer. It holds seven fixed section rows, a list of
 * categories loaded in the background, and entries for settings, about, creating a category and
 * removing ads. A section tap goes through onClick, which turns the row into an index into two
 * parallel string arrays, may demand the lock screen, then calls navigateTo. A category tap goes
 * through the list's item listener. Both paths end in handleSelection, which sets the toolbar
 * title, re-highlights the current row, closes the drawer and, 300 ms later, swaps or reloads the
 * content fragment. Category data arrives through EventBus events, which are received only between
 * onStart and onStop, and it survives recreation because the instance is retained. Most setup runs
 * only when the host is a MainActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import com.jalvonia.secure.notes.R;
import com.jalvonia.secure.notes.models.views.NonScrollableListView;
import com.jalvonia.secure.notes.pages.AboutActivity;
import com.jalvonia.secure.notes.pages.AppCustom;
import com.jalvonia.secure.notes.pages.CardListFragment;
import com.jalvonia.secure.notes.pages.CategoryActivity;
import com.jalvonia.secure.notes.pages.MainActivity;
import com.jalvonia.secure.notes.pages.NoteListFragment;
import com.jalvonia.secure.notes.pages.SecureGalleryFragment;
import com.jalvonia.secure.notes.pages.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Acts as the click listener for every fixed drawer row, and receives EventBus events through its
 * public onEvent overloads.
 */
public final class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    /**
     * Row order is notes, archive, reminders, trash, uncategorized, cards, gallery.
     * highlightSelected pairs row i with navigation_list_codes[i], so this order must match that
     * array's order.
     */
    private List<LinearLayout> menuItems;
    DrawerLayout drawerLayout;
    LinearLayout removeAdsItem;
    /**
     * Holds the thank-you dialog after a verified purchase so that onDestroyView can dismiss it.
     */
    private MaterialDialog dialog;
    /**
     * Stays null until the first CategoryListEvent arrives. Because the instance is retained, the
     * list outlives activity recreation, and onActivityCreated can refill the list without a new
     * load.
     */
    private ArrayList<Category> categories;
    NonScrollableListView tagList;
    private DrawerAdapter tagAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields across configuration changes. View references are looked up again in
        // onActivityCreated because the old views belong to the destroyed activity.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers the onEvent handlers only while the fragment is started, so
        // events posted while it is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_nav_drawer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ButterKnife.bind(this, getActivity());
        View rootView = getView();
        if (getMainActivity() != null) {
            // Set up the drawer.
            drawerLayout = getMainActivity().findViewById(R.id.drawer_layout);
            drawerLayout.setFocusableInTouchMode(false);
            // The tag list sits inside this fragment's own layout. The drawer layout, by contrast,
            // is looked up on the activity.
            this.tagList = rootView.findViewById(R.id.drawer_tag_list);

            // A category tap passes the category id, as a string, to updateNavigation. The row is
            // checked and the selection handled only when that call returns true, so a refused
            // navigation leaves the current selection unchanged.
            tagList.setOnItemClickListener((parent, view, position, id) -> {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    if (tagList.getAdapter() != null) {
                        Object item = tagList.getAdapter().getItem(position);
                        if (((MainActivity) getActivity()).updateNavigation(String.valueOf(((Category) item).id))) {
                            tagList.setItemChecked(position, true);
                            handleSelection(new ResultEvent(tagList.getItemAtPosition(position)));
                        }
                    }
                }
            });

            // A long press opens the category editor instead of navigating.
            tagList.setOnItemLongClickListener(this::onTagLongClick);

            // Categories survive recreation through the retained instance. When they are still
            // null, a background load is started and the list is filled later by
            // onEvent(CategoryListEvent).
            if (categories != null) {
                refreshTagList();
            } else loadCategories();

            // Opening the drawer refreshes the visible content fragment if it supports refreshing.
            // Closing the drawer rebuilds the toolbar menu.
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                @Override
                public void onDrawerOpened(View drawerView) {
                    if (getMainActivity() != null) {
                        Fragment fragment = getMainActivity().fragmentManager().findFragmentById(R.id.fragment_container);
                        if (fragment instanceof RefreshableFragment)
                            ((RefreshableFragment) fragment).refresh();
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (getMainActivity() != null) {
                        getMainActivity().getToolbarDelegate().refreshMenu();
                    }
                }
            });
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

            // Set up navigation section
            LinearLayout menuItem = rootView.findViewById(R.id.menu_item_notes);
            menuItem.setOnClickListener(this);
            TextView item_text = rootView.findViewById(R.id.menu_tv_notes);
            // Each row's label comes from navigation_list at the same index its code has in
            // navigation_list_codes. For example, the archive row reads [1] here, and onClick uses
            // index 1 for archive.
            item_text.setText(getResources().getStringArray(R.array.navigation_list)[0]);

            LinearLayout menuItem2 = rootView.findViewById(R.id.menu_item_credit_cards);
            menuItem2.setOnClickListener(this);
            TextView item_text2 = rootView.findViewById(R.id.menu_tv_cards);
            item_text2.setText(getResources().getStringArray(R.array.navigation_list)[5]);

            LinearLayout menuItem3 = rootView.findViewById(R.id.menu_item_secure_gallery);
            menuItem3.setOnClickListener(this);
            TextView item_text3 = rootView.findViewById(R.id.menu_tv_secure_gallery);
            item_text3.setText(getResources().getStringArray(R.array.navigation_list)[6]);

            LinearLayout menuItem4 = rootView.findViewById(R.id.menu_item_reminder);
            menuItem4.setOnClickListener(this);
            TextView item_text4 = rootView.findViewById(R.id.menu_tv_reminders);
            item_text4.setText(getResources().getStringArray(R.array.navigation_list)[2]);

            LinearLayout menuItem5 = rootView.findViewById(R.id.menu_item_uncategorized);
            menuItem5.setOnClickListener(this);
            TextView item_text5 = rootView.findViewById(R.id.menu_tv_uncategorized);
            item_text5.setText(getResources().getStringArray(R.array.navigation_list)[4]);

            ViewGroup createNewCategoryBtn = rootView.findViewById(R.id.create_new_category);
            createNewCategoryBtn.setOnClickListener(this);

            LinearLayout menuItem6 = rootView.findViewById(R.id.menu_item_archive);
            menuItem6.setOnClickListener(this);
            TextView item_text6 = rootView.findViewById(R.id.menu_tv_archive);
            item_text6.setText(getResources().getStringArray(R.array.navigation_list)[1]);

            LinearLayout menuItem7 = rootView.findViewById(R.id.menu_item_trash);
            menuItem7.setOnClickListener(this);
            TextView item_text7 = rootView.findViewById(R.id.menu_tv_trash);
            item_text7.setText(getResources().getStringArray(R.array.navigation_list)[3]);

            // The list is built in index order, not declaration order. For instance, menuItem6
            // (archive) comes second because archive is index 1.
            menuItems = new ArrayList<>(Arrays.asList(menuItem, menuItem6, menuItem4, menuItem7, menuItem5, menuItem2,
                    menuItem3));

            // Set up settings item
            LinearLayout setting_item = rootView.findViewById(R.id.menu_item_settings);
            setting_item.setOnClickListener(this);
            TextView setting_tv = rootView.findViewById(R.id.menu_tv_settings);
            setting_tv.setText(R.string.settings);

            // Set up about item
            LinearLayout about_item = rootView.findViewById(R.id.menu_item_about);
            about_item.setOnClickListener(this);

            // Set up remove ads item
            removeAdsItem = rootView.findViewById(R.id.menu_item_remove_ads);
            // The stored flag decides the first visibility. The billing check below may change it
            // later.
            removeAdsItem.setVisibility(BillingManager.isAdsRemoved() ? View.GONE : View.VISIBLE);
            removeAdsItem.setOnClickListener(this);
            // Only onAdsRemovedChecked does any work in this instance. It saves the flag and shows
            // or hides the row. The null check guards against the row not being set yet.
            BillingManager billingManager = new BillingManager(getActivity()) {
                @Override
                public void onAdsRemovedChecked(boolean c) {
                    BillingManager.setAdsRemoved(c);
                    if (NavigationDrawerFragment.this.removeAdsItem != null)
                        NavigationDrawerFragment.this.removeAdsItem.setVisibility(c ? View.GONE : View.VISIBLE);
                }

                @Override
                public void showError(String errorMsg) {

                }

                @Override
                public void onPurchaseVerified(boolean success) {

                }
            };
            billingManager.billingClient.a(new BillingSetupListener(billingManager));

            // Restores the highlight for the current navigation code, for example after rotation.
            highlightSelected(NavigationUtils.getNavigationCode());
        }
        // Theming runs even when the host is not a MainActivity, and so does the view lookup it
        // relies on.
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_notes));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_cards));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_secure_gallery));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_reminders));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_uncategorized));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_create_new_category));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_archive));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_trash));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_settings));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_remove_ads));
        ThemeHelper.applyTheme(AppCustom.getAppPreferences(), rootView.findViewById(R.id.menu_tv_about));
    }

    final MainActivity getMainActivity() {
        // Returns null for any other host, so callers only need a single null check before using
        // MainActivity methods.
        return getActivity() != null && getActivity() instanceof MainActivity ? (MainActivity) super.getActivity() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the thank-you dialog, if one was shown, so it does not outlive the view it was
        // opened from.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Opens CategoryActivity with the pressed Category as the "category" extra. It is started from
     * the activity, so the result for request code 2 goes to the activity and not to this
     * fragment's onActivityResult. Returning true consumes the long press, which stops the item
     * click listener from also firing.
     */
    private boolean onTagLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null && getActivity() instanceof MainActivity && tagList.getAdapter() != null) {
            Object item = tagList.getAdapter().getItem(position);
            if (item != null) {
                MainActivity activity = (MainActivity) getActivity();
                Intent categoryIntent = new Intent(activity, CategoryActivity.class);
                categoryIntent.putExtra("category", (Category) item);
                activity.startActivityForResult(categoryIntent, 2);
            }
        } else {
            SnackbarUtils.showSnackbar(getActivity(), R.string.category_deleted);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 105 is the request code that onClick uses when creating a category. After a successful
        // result, the categories are reloaded so the new one appears.
        if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            loadCategories();
        }
    }

    public void onEvent(NotesChangedEvent event) {
        // Any change to notes triggers an asynchronous category reload. The refreshed list arrives
        // later as a CategoryListEvent.
        loadCategories();
    }

    public void onEvent(CategoryListEvent event) {
        // Replaces the retained list wholesale and rebuilds the adapter from it.
        categories = event.categories;
        refreshTagList();
    }

    private void refreshTagList() {
        // Setup tag adapter
        tagAdapter = new DrawerAdapter(getLayoutInflater(), categories);
        tagList.setAdapter(tagAdapter);
        tagList.adjustHeight();
    }

    public void handleSelection(ResultEvent event) {
        // Handle tag selection
        if (event.result.getClass().isAssignableFrom(Category.class)) {
            Category tagItem = (Category) event.result;
            if (getMainActivity() != null)
                getMainActivity().getToolbarDelegate().getToolbar().setTitle(tagItem.name);
        } else {
            Category categoryItem = (Category) event.result;
            if (getMainActivity() != null)
                getMainActivity().getToolbarDelegate().getToolbar().setTitle(categoryItem.name);
        }
        // Re-highlights before the drawer closes, so the row state already matches the new
        // navigation code.
        refreshNavigation();
        // Closes the drawer
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
            // The 300 ms delay lets the drawer start closing before the content fragment is
            // replaced or reloaded.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getMainActivity() == null) return;
                    boolean fromDrawer = false;
                    MainActivity activity = NavigationDrawerFragment.this.getMainActivity();
                    if (activity != null) {
                        // Notes, archive, reminders, trash, uncategorized and categories share the note list
                        int navigationIndex = NavigationUtils.getNavigationIndex();
                        Class<?> fragmentClass;
                        // Indices 0 to 4 and 7 share the note list. Index 5 shows cards, and every
                        // other index, including 6, shows the gallery. For example, trash (3)
                        // gives NoteListFragment.
                        if (navigationIndex == 0 || navigationIndex == 1 || navigationIndex == 2
                                || navigationIndex == 3 || navigationIndex == 4 || navigationIndex == 7) {
                            fragmentClass = NoteListFragment.class;
                        } else {
                            if (NavigationUtils.getNavigationIndex() == 5) {
                                fragmentClass = CardListFragment.class;
                            } else {
                                fragmentClass = SecureGalleryFragment.class;
                            }
                        }
                        Fragment currentFragment = activity.fragmentManager().findFragmentById(R.id.fragment_container);
                        // A replacement happens only when the container holds a different fragment
                        // class. Otherwise fromDrawer stays false and an existing note list gets
                        // loadNotes() below.
                        if (!fragmentClass.equals(currentFragment.getClass())) {
                            if (NavigationDrawerFragment.this.getMainActivity() != null) {
                                FragmentManager fragmentManager = NavigationDrawerFragment.this.getMainActivity().fragmentManager();

                                // Each fragment type is added under its own tag.
                                if (fragmentClass.equals(NoteListFragment.class)) {
                                    fragmentManager.beginTransaction().replace(R.id
                                            .fragment_container, new NoteListFragment(), "fragment_list").commit();
                                } else if (fragmentClass.equals(SecureGalleryFragment.class)) {
                                    fragmentManager.beginTransaction().replace(R.id
                                            .fragment_container, new SecureGalleryFragment(),
                                            "fragment_secure_gallery").commit();
                                } else if (fragmentClass.equals(CardListFragment.class)) {
                                    fragmentManager.beginTransaction().replace(R.id
                                            .fragment_container, new CardListFragment(),
                                            "fragment_credit_card").commit();
                                }
                            }
                            fromDrawer = true;
                        }
                    }
                    if (!fromDrawer) {
                        Fragment currentFragment = NavigationDrawerFragment.this.getMainActivity().fragmentManager
                                ().findFragmentById(R.id.fragment_container);
                        // When the note list stays in place, for example moving from archive to
                        // trash, it must reload its notes for the new section.
                        if (currentFragment instanceof NoteListFragment) {
                            ((NoteListFragment) currentFragment).loadNotes();
                        }
                    }
                }
            }, 300);
        }
    }

    private void refreshNavigation() {
        // Refresh drawer tag list
        if (tagAdapter != null) {
            // Redraws the existing tag adapter without reloading any data.
            tagAdapter.notifyDataSetChanged();
        }

        // Highlighting the selected navigation item
        String navigationCode = NavigationUtils.getNavigationCode();
        highlightSelected(navigationCode);
    }

    /**
     * The category reload is asynchronous, but the navigation highlight is refreshed at once.
     */
    public void onEvent(DataChangedEvent event) {
        // Refresh drawer tag list
        loadCategories();

        // Refresh drawer navigation
        refreshNavigation();
    }

    /**
     * Each call starts a new task on the shared thread pool, so several loads can run at the same
     * time. Each result comes back through onEvent(CategoryListEvent).
     */
    private static void loadCategories() {
        new LoadCategoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the host is a MainActivity.
        if (getMainActivity() == null) return;
        int id = v.getId();
        // The starting value 1 is the archive index. The archive case simply breaks and keeps it.
        int navigationIndex = 1;

        // The create-category button is handled separately at the end of the method. Every other
        // id goes through the switch below.
        if (id != R.id.create_new_category) {
            switch (id) {
                case R.id.menu_item_about:
                    Intent aboutActivityIntent = new Intent(getMainActivity(), AboutActivity.class);
                    getMainActivity().startActivity(aboutActivityIntent);
                    return;
                case R.id.menu_item_archive:
                    break;
                case R.id.menu_item_credit_cards:
                    navigationIndex = 5;
                    break;
                case R.id.menu_item_reminder:
                    navigationIndex = 2;
                    break;
                case R.id.menu_item_remove_ads:
                    showRemoveAdsDialog();
                    return;
                case R.id.menu_item_secure_gallery:
                    navigationIndex = 6;
                    break;
                case R.id.menu_item_settings:
                    Intent settingsActivityIntent = new Intent(getMainActivity(), SettingsActivity.class);
                    getMainActivity().startActivity(settingsActivityIntent);
                    return;
                case R.id.menu_item_trash:
                    navigationIndex = 3;
                    break;
                case R.id.menu_item_uncategorized:
                    navigationIndex = 4;
                    break;
                // The notes row and any unlisted id fall back to index 0.
                default:
                    navigationIndex = 0;
                    break;
            }
            // navigationIndex indexes both arrays, so the code and its description must sit at the same
            // position in navigation_list_codes and navigation_list.
            final String navigationCode = AppCustom.getInstance().getResources().getStringArray(R.array
                    .navigation_list_codes)[navigationIndex];
            final String navigationDescription = AppCustom.getInstance().getResources().getStringArray(R.array
                    .navigation_list)[navigationIndex];
            // When navigation to the code is not allowed, the click does nothing.
            if (getMainActivity().isNavigationAllowed(navigationCode)) {
                // For locked sections, navigation happens only inside the unlock callback, after
                // success sets the unlocked flag. The return stops the code from navigating before
                // the user unlocks.
                if (LockScreenManager.shouldLockForState(navigationIndex)) {
                    LockScreenManager.showLockScreen(getMainActivity(), (succeed) -> {
                        if (succeed) {
                            LockScreenManager.unlocked = true;
                            navigateTo(navigationCode, navigationDescription);
                        }
                    }, false);
                    return;
                }
                navigateTo(navigationCode, navigationDescription);
            }
            return;
        }
        // Started from the fragment rather than the activity, so result code 105 comes back to
        // this fragment's onActivityResult. The "noHome" extra is sent as true.
        Intent createCategoryIntent = new Intent(getContext(), CategoryActivity.class);
        createCategoryIntent.putExtra("noHome", true);
        startActivityForResult(createCategoryIntent, 105);
    }

    private void navigateTo(String navigationCode, String navigationDescription) {
        // When updateNavigation returns false, the title, highlight and content all stay as they
        // were.
        if (getMainActivity() != null && getMainActivity().updateNavigation(navigationCode)) {
            getMainActivity().getIntent().setAction(Intent.ACTION_MAIN);
            // This Category exists only to carry the section description into handleSelection,
            // which uses it as the toolbar title.
            handleSelection(new ResultEvent(new Category(navigationDescription)));
        }
    }

    /**
     * Highlights the selected item in navigation drawer
     *
     * @param itemCode Code of the currently selected navigation item
     */
    private void highlightSelected(String itemCode) {
        String[] itemCodes = AppCustom.getInstance().getResources().getStringArray(R.array.navigation_list_codes);
        // Returns without changes when the rows are not set up yet, or when the row count does not
        // match the code count.
        if (menuItems == null || menuItems.size() != itemCodes.length) {
            return;
        }
        for (int i = 0; i < itemCodes.length; i++) {
            // Every row is cleared first, so only the matching row keeps the selected color. A
            // code that matches no row leaves all rows transparent.
            menuItems.get(i).setBackgroundColor(ContextCompat.getColor(AppCustom.getInstance(), R.color.transparent));
            if (itemCodes[i].equals(itemCode)) {
                menuItems.get(i).setBackgroundColor(ContextCompat.getColor(AppCustom.getInstance(), R.color.menu_bg_selected));
            }
        }
    }

    public void showRemoveAdsDialog() {
        // A new BillingManager is created on each tap. Only onPurchaseVerified(true) stores the
        // flag, hides the item and shows the thank-you dialog. Errors appear as a snackbar on the
        // drawer layout.
        new BillingManager(getActivity()) {
            @Override
            public void showError(String errorMsg) {
                // Errors are shown as a short snackbar anchored on the drawer layout.
                Snackbar.make(NavigationDrawerFragment.this.drawerLayout, errorMsg, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onPurchaseVerified(boolean success) {
                // A failed verification changes nothing. Success saves the flag, hides the row
                // and, when the host is a MainActivity, shows a cancelable thank-you dialog.
                if (success) {
                    BillingManager.setAdsRemoved(true);
                    NavigationDrawerFragment.this.removeAdsItem.setVisibility(View.GONE);
                    if (getMainActivity() != null) {
                        // The dialog is stored in the field so that onDestroyView can dismiss it.
                        dialog = new MaterialDialog.Builder(getMainActivity())
                                .customView(R.layout.thank_you_dialog, false)
                                .cancelable(true)
                                .canceledOnTouchOutside(true)
                                .build();
                        dialog.show();
                    }
                }
            }

            @Override
            public void onAdsRemovedChecked(boolean c) {

            }
        }.restorePurchases();
    }
}
