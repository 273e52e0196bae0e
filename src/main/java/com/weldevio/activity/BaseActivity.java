/*
 * Abstract base activity that builds a shared toolbar, search and dialog setup around each
 * subclass's layout. onCreate sets the subclass layout, then finds the toolbar, title and
 * SearchView in it, styles them and installs the toolbar as the support action bar. onPostCreate
 * then calls attachActivityViews followed by initActivityViews. Subclasses or their parts register
 * listeners that receive details and delete menu clicks and search submissions. One progress
 * dialog is created lazily and reused, and information dialogs go through a single helper. Colors
 * come from Storage shop settings, so Storage must be initialized before any of these activities
 * is created.
 */
package com.weldevio.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldevio.R;
import com.weldevio.dialog.InformationDialog;
import com.weldevio.util.Storage;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Must be set before a query is submitted, because both search submit handlers call it
     * directly.
     */
    protected OnSearchStartListener searchStartListener;
    /**
     * Created on the first showWaitingDialog call and reused for the life of the activity.
     */
    private ProgressDialog progressDialog;
    private OnDetailsClickListener detailsClicklistener;
    private OnDeleteNotificationClickListener deleteNotificationClickListener;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain my_toolbar with toolbar_title and search inside it, since
        // initActionBar looks them up right after.
        setContentView(getContentView());
        initActionBar();
    }

    public void setDetailsClicklistener(OnDetailsClickListener detailsClicklistener) {
        this.detailsClicklistener = detailsClicklistener;
    }

    public void setListener(OnDeleteNotificationClickListener deleteNotificationClickListener) {
        this.deleteNotificationClickListener = deleteNotificationClickListener;
    }

    public OnDetailsClickListener getDetailsClicklistener() {
        return detailsClicklistener;
    }

    public void setSearchStartListener(OnSearchStartListener l) {
        searchStartListener = l;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has finished, so subclass views are attached first
        // and only then initialized.
        attachActivityViews();
        initActivityViews();
    }

    /**
     * Acts only on API 21 or higher. The system-bar flag is added even when hex is null or lacks a
     * leading '#', but then the color is left unchanged.
     */
    public void changeStatusBarColor(String hex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            if (hex != null && hex.startsWith("#")) {
                int color = Color.parseColor(hex);
                window.setStatusBarColor(color);
                setStatusBarIconsColor(color);
            }
        }
    }

    private void setStatusBarIconsColor(int color) {
        /*
         * Weighted brightness of the color; above 186 the
         * background counts as light and the status bar
         * icons are drawn dark.
         */
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // For example, white (255, 255, 255) scores 255, above 186, so icons turn dark; pure red
        // (255, 0, 0) scores about 76, so icons stay light.
        boolean shouldChangeIconsColorToGray = 0.299 * red
                + 0.587 * green + 0.114 * blue > 186;

        /*
         * Light status bar icons are only supported
         * on Android 6.0 (API 23) or higher.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getWindow().getDecorView();

            if (shouldChangeIconsColorToGray) {
                // Sets this flag as the only system UI flag, replacing any others on the decor
                // view.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // Clears every system UI visibility flag, not only the light status bar one.
                view.setSystemUiVisibility(0);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the home, details and delete items handled here; any other item takes
        // super's result.
        boolean handled = true;
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_details) {
            // Nothing happens, not even the title toggle, when no details listener is registered.
            if (detailsClicklistener != null) {
                detailsClicklistener.onDetailsClick();
                // Toggles the title by comparing its text with the details string. A details title
                // becomes the preview string and any other title becomes the details string, so
                // repeated clicks alternate between the two.
                if (item.getTitle().toString().equals(getResources().getString(R.string.actionbar_menu_details))) {
                    SpannableString newItemTitle = new SpannableString(getResources().getString(R.string.actionbar_menu_preview));
                    // Colors the whole new title with the shop body text color; Color.parseColor
                    // throws IllegalArgumentException for an unrecognized color string.
                    newItemTitle.setSpan(new ForegroundColorSpan(
                            Color.parseColor(
                                    Storage.getInstance().getShopSettings().getBodyTextColor()
                            )
                    ), 0, newItemTitle.length(), 0);
                    item.setTitle(newItemTitle);
                } else {
                    SpannableString newItemTitle = new SpannableString(getResources().getString(R.string.actionbar_menu_details));
                    newItemTitle.setSpan(new ForegroundColorSpan(
                            Color.parseColor(
                                    Storage.getInstance().getShopSettings().getBodyTextColor()
                            )
                    ), 0, newItemTitle.length(), 0);
                    item.setTitle(newItemTitle);
                }
            }
        } else if (itemId == R.id.action_delete) {
            if (deleteNotificationClickListener != null) {
                deleteNotificationClickListener.onDeleteNotification();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    protected abstract void attachActivityViews();

    protected abstract int getContentView();

    protected abstract String getActionBarTitle();

    protected abstract void initActivityViews();

    /**
     * Empty hook for subclasses; it receives null if getSupportActionBar returned none.
     */
    protected void styleActionBar(ActionBar actionBar) {

    }

    /**
     * Does nothing when no view has focus; otherwise it hides the keyboard and then clears the
     * focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            focusedView.clearFocus();
        }
    }

    public void forceExit() {
        // Calls AppCompatActivity's onBackPressed directly, bypassing any subclass override of
        // onBackPressed.
        super.onBackPressed();
    }

    public SearchView getSearchView() {
        return searchView;
    }

    private void initActionBar() {
        // toolbar is dereferenced on the next line, before the null check further down, so the
        // layout must contain it.
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        searchView = (SearchView) toolbar.findViewById(R.id.search);

        // Styling SearchView
        EditText searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.grey));

        // The search plate is the input area behind the query text; it is painted white whatever
        // the shop colors are.
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        searchPlate.setBackgroundColor(Color.parseColor("#ffffff"));

        // Tapping the collapsed search view expands it.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Collapses the search view again when it loses focus with an empty query.
                if (!b && searchView.getQuery().toString().equals("")) {
                    searchView.setIconified(true);
                }
            }
        });

        // Set event listeners
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchStartListener.onSearchStart(s);
                searchView.clearFocus();
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        if (toolbar != null) {
            String logoBarColor = Storage.getInstance().getShopSettings().getLogoBarBackgroundColor();

            // The toolbar background and title color are applied only when a logo bar color is
            // set. The title color additionally needs a parseable body text color.
            if (logoBarColor != null) {
                toolbar.setBackgroundColor(Color.parseColor(logoBarColor));
                toolbarTitle.setTextColor(Color.parseColor(Storage.getInstance().getShopSettings().getBodyTextColor()));
            }

            // Set the ActionBar
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();

            if (supportActionBar != null) {
                // Hides the built-in home, title and up elements, so only the custom toolbar_title
                // text shows.
                supportActionBar.setDisplayShowHomeEnabled(false);
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayHomeAsUpEnabled(false);
            }

            styleActionBar(supportActionBar);
        }

    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    /**
     * Each color is applied independently and only when it is non-null; parseColor throws on an
     * unrecognized string.
     */
    public void onCustomizeToolbar(String backgroundColor, String textColor) {
        ActionBar actionBar = getSupportActionBar();

        if (backgroundColor != null && actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColor)));
        }

        if (textColor != null && toolbarTitle != null) {
            toolbarTitle.setTextColor(Color.parseColor(textColor));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // This local searchView shadows the field and belongs to the menu's search item, not the
        // toolbar. Both forward submitted text to the same searchStartListener.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setQueryHint("Search... ");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchStartListener.onSearchStart(s);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The spinner tint comes from the body secondary color only when the dialog is first created.
     * Later calls only update cancelable and the message, and a null message keeps the previous
     * one. show() is skipped while the dialog is already showing.
     */
    public void showWaitingDialog(String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

            int bodySecondaryColor = Color.parseColor(Storage.getInstance().getShopSettings().getBodySecondaryColor());
            // mutate() gives this drawable its own state, so the color filter does not change the
            // spinner drawable shared by other ProgressBars.
            Drawable dra = new ProgressBar(this).getIndeterminateDrawable().mutate();
            dra.setColorFilter(bodySecondaryColor, PorterDuff.Mode.SRC_IN);

            progressDialog.setIndeterminateDrawable(dra);
        }

        progressDialog.setCancelable(cancelable);
        if (message != null) {
            progressDialog.setMessage(message);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showWaitingDialog(String message) {
        showWaitingDialog(message, false);
    }

    public void showWaitingDialog() {
        // Passes a non-null message, so any message from an earlier call is replaced.
        showWaitingDialog("");
    }


    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    public void dismissWaitingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showInformationDialog(int messageResourceId) {
        DialogFragment dialog = InformationDialog.newInstance(0, messageResourceId);
        showDialogFragment(dialog);
    }

    public void showInformationDialog(int titleResourceId, int messageResourceId) {
        DialogFragment dialog = InformationDialog.newInstance(titleResourceId, messageResourceId);
        showDialogFragment(dialog);
    }

    public void showInformationDialog(String message) {
        DialogFragment dialog = InformationDialog.newInstance(null, message);
        showDialogFragment(dialog);
    }

    public void showInformationDialog(String title, String message) {
        DialogFragment dialog = InformationDialog.newInstance(title, message);
        showDialogFragment(dialog);
    }

    /**
     * Every showInformationDialog overload ends here. An IllegalStateException, which
     * FragmentManager throws for example after the activity state is saved, is printed and the
     * dialog is not shown.
     */
    private void showDialogFragment(DialogFragment dialog) {
        try {
            dialog.show(getSupportFragmentManager(), "info_dialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Interface for details menu item onClick events
     */
    public interface OnDetailsClickListener {
        void onDetailsClick();
    }

    /**
     * Interface for delete menu item onClick events
     */
    public interface OnDeleteNotificationClickListener {
        void onDeleteNotification();
    }

    /**
     * Receives the submitted query text from either the toolbar SearchView or the menu SearchView.
     */
    public interface OnSearchStartListener {
        void onSearchStart(String text);
    }
}
