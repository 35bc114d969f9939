/*
 * Search button that, when pressed, hides itself and places a new SearchBox in the action bar;
 * text typed there filters the channels adapter. Closing the box reverses these steps.
 * showSearchDialog and hideSearchDialog work as a pair: the first stores the clicked button and
 * the box, and the second clears the box and restores the button. isOpened reads that button's
 * visibility. On screens that are not large, the home logo is removed while searching and set back
 * afterwards.
 */
package com.calvezo.app.activity.action;

import android.view.View;
import android.widget.ImageButton;

import com.calvezo.app.R;
import com.calvezo.app.ScreenHelper;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.adapter.ChannelsAdapter;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.widget.ActionBar;
import com.calvezo.app.widget.SearchBox;

public class SearchAction extends ActionBar.BarAction {

    private ChannelsAdapter mListAdapter;

    private SearchBox.OnSearchListener mSearchListener = new SearchBox.OnSearchListener() {
        @Override
        public void onSearch(CharSequence text) {
            // Removes every character that is not a word character, digit or space, then trims the
            // result; for example, "Abc-1!" becomes "Abc1".
            String filter = text.toString().replaceAll("[^\\w\\d ]", "");
            filter = filter.trim();
            // If no word characters remain, the filter is reset to the empty string, so input made
            // only of symbols filters with "".
            if (filter.replaceAll("\\W", "").length() == 0) {
                filter = "";
            }

            if (SearchAction.this.mListAdapter != null) {
                Log.d("SearchAction filter: " + filter);
                SearchAction.this.mListAdapter.getFilter().filter(filter);
            }
        }

        @Override
        public void onCloseSearch() {
            hideSearchDialog();
        }
    };
    /* Private members */
    private SearchBox mSearchBox;
    private ImageButton mActionBtn;

    public SearchAction(ActionBar bar, String accessibilityDescription) {
        super(bar, accessibilityDescription, R.drawable.actionbar_search);
    }

    public void setAdapter(ChannelsAdapter adapter) {
        this.mListAdapter = adapter;
    }

    /**
     * True only between showSearchDialog hiding the button and hideSearchDialog showing it again.
     * It is false before the first press.
     */
    public boolean isOpened() {
        return (mActionBtn != null) && (mActionBtn.getVisibility() == ImageButton.GONE);
    }

    @Override
    public void performAction(View view) {
        showSearchDialog(view);
    }

    private void showSearchDialog(View view) {
        Log.d("SearchAction: show");

        /* remove home logo */
        if (!ScreenHelper.isLargeScreen()) {
            getActionBar().clearHomeLogo();
        }

        /* hide clicked button */
        mActionBtn = (ImageButton) view;
        if (mActionBtn != null) {
            mActionBtn.setVisibility(ImageButton.GONE);
        }

        /* create new search box */
        mSearchBox = new SearchBox(MainActivity.getInstance().getContext());
        // A new box is built on every show, so no text from an earlier search carries over.
        mSearchBox.setOnSearchListener(mSearchListener);

        /* add search box into action bar */
        getActionBar().setViewer(mSearchBox);

        /* show keyboard */
        mSearchBox.showKeyboard();
    }

    public void hideSearchDialog() {
        Log.d("SearchAction: hide");

        /* hide keyboard */
        if (mSearchBox != null) {
            mSearchBox.clear();
            mSearchBox.hideKeyboard();
        }

        /* remove search box from action bar */
        getActionBar().clearViewer();

        /* show clicked button */
        if (mActionBtn != null) {
            mActionBtn.setVisibility(ImageButton.VISIBLE);
        }

        /* show home logo */
        if (!ScreenHelper.isLargeScreen()) {
            getActionBar().setHomeLogo(R.drawable.logo);
        }
    }

    public void hideKeyboard() {
        if (mSearchBox != null) {
            mSearchBox.hideKeyboard();
        }
    }

}
