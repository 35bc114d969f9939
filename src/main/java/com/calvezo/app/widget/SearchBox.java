/*
 * Inflates a search bar layout into this frame, wires its text field and clear button, and
 * forwards user input to an optional OnSearchListener. Every edit of the field sends the full
 * current text through onSearch. A close request goes to the listener in two cases: the delete key
 * pressed on an empty field, or the clear button tapped while the field is empty. Tapping the
 * clear button while the field holds text empties it, and that edit reaches the listener as an
 * empty query. With no listener set, both kinds of event are dropped.
 */
package com.calvezo.app.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calvezo.app.R;

public class SearchBox extends FrameLayout {

    /**
     * onSearch gets the whole field contents after each change, including an empty sequence after
     * a clear; onCloseSearch gets no data and only signals a close request.
     */
    public interface OnSearchListener {
        void onSearch(CharSequence query);

        void onCloseSearch();
    }

    private Context mContext;
    private FrameLayout mBarView;
    private EditText mEditText;
    private ImageView mIndicator;
    private ImageButton mClearBtn;

    private OnSearchListener mOnSearchListener;
    private LayoutInflater mInflater;

    private View.OnClickListener mOnClearListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearOrClose();
        }
    };

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the key-down of delete on an already empty field closes and consumes the event;
            // with text present it returns false, so the field handles the deletion itself.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DEL &&
                    mEditText.getText().toString().equals("")
                    ) {
                close();
                return true;
            }
            return false;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence text, int i, int i2, int i3) {
            if (mOnSearchListener != null) {
                mOnSearchListener.onSearch(text);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public void onSearch(CharSequence text) {}

    public void onCloseSearch() {}

    public SearchBox(Context context) {
        super(context);
        initSearchBox(context);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSearchBox(context);
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSearchBox(context);
    }

    /**
     * Inflating with a null root means the layout's own root layout_ attributes are not applied;
     * addView then attaches it with this frame's default params.
     */
    private void initSearchBox(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBarView = (FrameLayout)mInflater.inflate(R.layout.widget_searchbox, null);
        addView(mBarView);
        mEditText = (EditText)mBarView.findViewById(R.id.widget_searchbox_input);
        mIndicator = (ImageView)mBarView.findViewById(R.id.widget_searchbox_indicator);
        mClearBtn = (ImageButton)mBarView.findViewById(R.id.widget_searchbox_clear);

        // Must run after the lookups, since it configures the views just found.
        setDefaultValues();
    }

    private void setDefaultValues() {
        setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setTitle(mContext.getString(R.string.widget_search_hint));

        if (mIndicator != null) {
            // ImageView.setAlpha(int) takes 0 to 255, so 100 is about 39% opaque; the clear
            // button's 200 is about 78%.
            mIndicator.setAlpha(100);
        }

        if (mClearBtn != null) {
            mClearBtn.setAlpha(200);
            mClearBtn.setOnClickListener(mOnClearListener);
        }

        if (mEditText != null) {
            mEditText.addTextChangedListener(mTextWatcher);
            mEditText.setOnKeyListener(mOnKeyListener);
        }
    }

    /**
     * Focus is taken first so the input method attaches to this field before it is asked to show.
     */
    public void showKeyboard() {
        if (mEditText != null) {
            mEditText.requestFocus();
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(mEditText, 0);
        }
    }

    public void hideKeyboard() {
        if (mEditText != null) {
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * Makes the clear button a two-step control: the first tap empties the text and a second tap
     * on the empty field closes.
     */
    private void clearOrClose() {
        if (mEditText.getText().toString().equals("")) {
            close();
        } else {
            clear();
        }
    }

    /**
     * Goes through the text watcher, so the listener receives onSearch with an empty query.
     */
    public void clear() {
        mEditText.setText("");
    }

    /**
     * Only notifies; the text and the keyboard are left as they are.
     */
    public void close() {
        if (mOnSearchListener != null) {
            mOnSearchListener.onCloseSearch();
        }
    }

    public void setTitle(CharSequence text) {
        if (mEditText != null) {
            mEditText.setHint(text);
        }
    }

    public void setTitle(int resId) {
        if (mEditText != null) {
            mEditText.setHint(resId);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }
}
