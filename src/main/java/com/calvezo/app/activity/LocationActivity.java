/*
 * Lets the user pick a city and sends that choice to the server as a location request. Typed
 * search text goes to a background looper thread, which asks the platform Geocoder for matching
 * places and posts filtered results back to the main thread through GeoHandler, where the list
 * adapter is refreshed. When the thread starts, it looks up "NY". If that lookup fails, the screen
 * switches to a country spinner whose selection loads city names from a bundled cities.xml asset
 * on the same thread. Tapping a list entry wraps the country code and city in a LocationCommand
 * task run by AsyncTaskManager, and onTaskComplete either finishes the activity or shows an error
 * dialog.
 */
package com.calvezo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.app.R;
import com.calvezo.app.adapter.LocationAdapter;
import com.calvezo.app.api.util.HttpResponse;
import com.calvezo.app.api.util.Log;
import com.calvezo.app.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.app.util.AsyncTaskManager.Command.LocationCommand;
import com.calvezo.app.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.app.util.AsyncTaskManager.Task;
import com.calvezo.app.widget.ActionBar;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LocationActivity extends Activity implements OnTaskCompleteListener {

    /**
     * Message codes shared by both handlers: GET, GET_CITIES and QUIT are posted to the background
     * thread, while RESULT, FAIL, RESULT_CITIES and LOADING are posted back to the main thread.
     */
    private final static int HANDLER_GEOCODER_GET = 1;
    private final static int HANDLER_GEOCODER_QUIT = 2;
    private final static int HANDLER_GEOCODER_RESULT = 3;
    private final static int HANDLER_GEOCODER_FAIL = 4;
    private final static int HANDLER_GEOCODER_GET_CITIES = 5;
    private final static int HANDLER_GEOCODER_RESULT_CITIES = 6;
    private final static int HANDLER_GEOCODER_LOADING = 7;
    /**
     * Maximum number of addresses requested from the Geocoder for one query, before filtering and
     * de-duplication.
     */
    private final static int GEOCODER_MAX_RESULT = 15;

    private TextView mSearchText;
    private ActionBar mActionBar;
    private LocationAdapter mListAdapter;
    private Geocoder mGeocoder;
    private ListView mListView;
    private Button mSkipButton;
    private Spinner mCountrySpinner;
    private LinearLayout mSearchCityHolder;
    private LinearLayout mSearchCountryHolder;
    private GeocoderThread mGeocoderThread;
    private GeoHandler mGeoListener;
    private List<String> mCountryNames = new ArrayList<String>();
    private List<String> mCountryCodes = new ArrayList<String>();
    /**
     * Cities keyed by country code, filled lazily from cities.xml and, in this class, read and
     * written only on the geocoder thread.
     */
    private Map<String, List<String>> mCitiesMap = new HashMap<String, List<String>>();
    /**
     * True from start until the first geocoder message other than LOADING reaches the main thread;
     * handleGeoMessage uses it to treat the startup "NY" lookup as a probe rather than a search
     * result.
     */
    private boolean mGeocoderTest = true;
    private AsyncTaskManager mAsyncTaskManager;


    private View.OnClickListener mOnSkipButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            skip();
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
            // The adapter holds Address objects after geocoder searches and plain city names in
            // country-spinner mode, so the item's type decides where the country code comes from.
            Object obj = mListAdapter.getItem(position);
            if (obj == null) return;
            if (obj instanceof Address) {
                Address address = (Address)obj;
                sendLocationRequest(address.getCountryCode(), address.getLocality());
            } else if (obj instanceof String && mCountrySpinner != null) {
                String cityName = (String)obj;
                // In spinner mode the country comes from the spinner's selected name, mapped
                // through getCodeByCountry; an unknown name yields a null code that is passed on
                // unchanged.
                String countryName = (String)mCountrySpinner.getSelectedItem();
                String countryCode = getCodeByCountry(countryName);
                sendLocationRequest(countryCode, cityName);
            }
        }
    };

    private TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            String query = s.toString();
            // Every edit posts a new lookup; geoRequestHandle ignores empty text and drops any
            // request still queued, so only the newest text is searched after the current one
            // finishes.
            mGeocoderThread.geoRequestHandle(query);
        }
    };

    private AdapterView.OnItemSelectedListener mCountrySelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            String countryName = (String)adapterView.getItemAtPosition(position);
            if (countryName == null) return;
            String code = getCodeByCountry(countryName);
            // A name with no matching code starts no city lookup.
            if (code == null) return;
            mGeocoderThread.geoCitiesHandle(code);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        init();
    }

    @Override
    protected void onDestroy() {
        // Posts QUIT to the background looper so its thread ends along with the activity.
        mGeocoderThread.quit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        skip();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the next instance across a configuration change;
        // getAsyncTaskManager reattaches it through getLastNonConfigurationInstance.
        return getAsyncTaskManager().retainTask();
    }

    protected void onStart() {
        super.onStart();
        // The manager is enabled in onStart and onResume and disabled in onPause and onStop.
        getAsyncTaskManager().setEnabled(true);
    }

    protected void onStop() {
        super.onStop();
        getAsyncTaskManager().setEnabled(false);
    }

    protected void onResume() {
        super.onResume();
        getAsyncTaskManager().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAsyncTaskManager().setEnabled(false);
    }

    private Context getContext() {
        return this;
    }

    private AsyncTaskManager getAsyncTaskManager() {
        // Created on first use so the retained task from a previous instance is handed over
        // exactly once, whichever caller reaches it first.
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }
        return mAsyncTaskManager;
    }

    private void init() {
        initView();
        // countries_names and countries_codes are parallel arrays; getCodeByCountry maps a name to
        // the code at the same index.
        Collections.addAll(mCountryNames, getContext().getResources().getStringArray(R.array.countries_names));
        Collections.addAll(mCountryCodes, getContext().getResources().getStringArray(R.array.countries_codes));
        mGeocoder = new Geocoder(getContext(), Locale.US);
        // Built here on the main thread, so this handler binds to the main looper and its messages
        // run on the UI thread.
        mGeoListener = new GeoHandler( this);
        mGeocoderThread = new GeocoderThread();
        // Started last because run immediately sends a lookup that uses both mGeocoder and
        // mGeoListener.
        mGeocoderThread.start();
    }

    private void initView() {
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mSearchCityHolder = (LinearLayout)findViewById(R.id.location_city_search_holder);
        mSearchCountryHolder = (LinearLayout)findViewById(R.id.location_country_search_holder);
        mSearchText = (TextView)findViewById(R.id.location_search_text);
        if (mSearchText != null) mSearchText.addTextChangedListener(mSearchTextWatcher);
        mCountrySpinner = (Spinner)findViewById(R.id.location_country_spinner);
        mSkipButton = (Button)findViewById(R.id.location_skip_button);
        if (mSkipButton != null) mSkipButton.setOnClickListener(mOnSkipButtonClickListener);
        mListView = (ListView)findViewById(R.id.location_list);
        if (mListView != null) {
            mListAdapter = new LocationAdapter(getContext());
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(mItemClickListener);
        }

        initActionBar();
    }

    private void initActionBar() {
        mActionBar.setTitle(getString(R.string.location_title));
        mActionBar.setHomeAction(new SkipAction());
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void skip() {
        // Back, the skip button, the home action, a 2xx response and a missing response all finish
        // with RESULT_FIRST_USER.
        setResult(RESULT_FIRST_USER);
        finish();
    }

    private void sendLocationRequest(String country, String city) {
        final Task task = new Task(new LocationCommand(country, city));
        task.setMessage(getContext().getString(R.string.loading_location));
        getAsyncTaskManager().setupTask(task);
    }

    /**
     * Runs on the geocoder thread because the Geocoder call blocks; results and failures go to
     * GeoHandler instead of touching views here.
     */
    private void geoRequest(final String query) {
        if (mGeocoder != null) {
            List<Address> list = new ArrayList<Address>();
            try {
                list = mGeocoder.getFromLocationName(query, GEOCODER_MAX_RESULT);
            } catch (Exception e) {
                Log.d("geoRequest: " + e.getMessage());
                mGeoListener.sendMessage(Message.obtain(mGeoListener, HANDLER_GEOCODER_FAIL));
                return;
            }
            mGeoListener.sendMessage(Message.obtain(mGeoListener, HANDLER_GEOCODER_RESULT, getFilteredAddresses(list)));
        }
    }

    private void geoRequestCities(final String countryCode) {
        List<String> list = getCitiesByCode(countryCode);
        List<String> out = new ArrayList<String>();
        // Blank names are dropped; if the code has no cities, nothing is posted and the list keeps
        // its current contents.
        if (list != null && list.size() > 0) {
            for (String city : list) {
                if (city != null && city.length() > 0) {
                    out.add(city);
                }
            }
            mGeoListener.sendMessage(Message.obtain(mGeoListener, HANDLER_GEOCODER_RESULT_CITIES, out));
        }
    }
    private List<String> getCitiesByCode(String countryCode) {
        if (countryCode == null) return null;

        // Parsing happens once, on first use; if it stores no groups, the asset is parsed again on
        // the next request.
        if (mCitiesMap.size() <= 0) {
            parseCitiesFromXml();
        }

        return mCitiesMap.get(countryCode);
    }

    private void parseCitiesFromXml() {
        // Asks the main thread to show a loading toast before the blocking parse begins.
        mGeoListener.sendMessage(Message.obtain(mGeoListener, HANDLER_GEOCODER_LOADING));
        List<String> names = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        try (InputStream in = getAssets().open("cities.xml")) {
            // Code of the group being collected; it starts empty and never matches a real code
            // because empty codes are skipped.
            String tmpCode = "";
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                String code = parser.getAttributeValue(null, "code");
                // Only start tags named city that carry a non-empty code attribute count;
                // enclosing tags and all others are skipped.
                if (!tag.equals("city") || code == null || code.length() <= 0) continue;
                // Cities are grouped by country code; store the group when the code changes
                if (!tmpCode.equals(code)) {
                    if (names.size() > 0) {
                        // A copy is stored because names is cleared and reused for the next group.
                        // Example: codes US, US, FR store US with two names when the FR tag is
                        // reached. A code that reappears later replaces its earlier group, so each
                        // code's cities must be contiguous.
                        List<String> cities = new ArrayList<String>(names);
                        mCitiesMap.put(tmpCode, cities);
                    }
                    names.clear();
                    tmpCode = code;
                }
                // nextText reads the element's text content and leaves the parser on its end tag.
                names.add(parser.nextText());
            }
            // The last group has no later code change to trigger storage, so it is stored after
            // the loop.
            if (names.size() > 0) {
                mCitiesMap.put(tmpCode, new ArrayList<String>(names));
            }
        } catch (Exception e) {
            // A parse error keeps the groups already stored; the group being collected when the
            // error occurs is not stored.
            Log.d("parseCitiesFromXml: " + e.getMessage());
        }
    }

    /**
     * Keeps only addresses with both a locality and a country code, and removes duplicates keyed
     * on locality plus country name, preserving order. Example: three Springfield results in the
     * United States become one, while Paris in France and Paris in the United States both stay.
     */
    private List<Address> getFilteredAddresses(List<Address> list) {
        List<Address> out = new ArrayList<Address>();
        List<String> strings = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (Address address : list) {
                if (address == null)
                    continue;
                String city = address.getLocality();
                String code = address.getCountryCode();
                if (city == null || code == null) continue;
                String str = address.getLocality() + address.getCountryName();
                if (strings.contains(str)) continue;
                out.add(address);
                strings.add(str);
            }
        }
        return out;
    }

    private void handleGeoMessage(Message message) {

        if (message.what == HANDLER_GEOCODER_LOADING) {
            Toast.makeText(getContext(), R.string.location_loading_cities, Toast.LENGTH_LONG).show();
        }

        // Failure switches to country mode: the spinner gets the country names and its selection
        // listener, the city search holder is hidden, and the probe flag is cleared.
        if (message.what == HANDLER_GEOCODER_FAIL) {
            mGeocoderTest = false;
            if (mCountrySpinner != null) {
                mCountrySpinner.setOnItemSelectedListener(mCountrySelectedListener);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                        R.array.countries_names, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mCountrySpinner.setAdapter(adapter);
            }
            mSearchCityHolder.setVisibility(View.GONE);
            mSearchCountryHolder.setVisibility(View.VISIBLE);
        } else {
            // The first message other than FAIL or LOADING after start clears the flag and is
            // dropped. This keeps the startup "NY" lookup out of the list.
            if (mGeocoderTest) {
                mGeocoderTest = false;
                return;
            }
        }

        if (message.what == HANDLER_GEOCODER_RESULT) {
            if (message.obj != null) {
                List<Address> out = (List<Address>)message.obj;
                // An empty result leaves the list as it was.
                if (out.size() > 0) mListAdapter.setAddressList(out);
            }
        }

        if (message.what == HANDLER_GEOCODER_RESULT_CITIES) {
            if (message.obj != null) {
                List<String> out = (List<String>)message.obj;
                if (out.size() > 0) mListAdapter.setCitiesList(out);
            }
        }
    }

    private String getCodeByCountry(String countryName) {
        if (mCountryCodes == null || mCountryNames == null || countryName == null) return null;
        // Example: if a name sits at index 5 of the names array, the code at index 5 is returned;
        // an unknown name gives null.
        int pos = mCountryNames.indexOf(countryName);
        if (pos != -1) {
            String code = null;
            try {
                // If the codes array is shorter than the names array, get throws; the exception is
                // logged and null is returned.
                code = mCountryCodes.get(pos);
                return code;
            } catch (Exception e) {
                Log.d("getCodeByCountry: " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public void onTaskComplete(Task task) {
        if (task == null) {
            Log.d("Location onTaskComplete: null");
        } else if (task.getCommandName().equals("Location")) {
            onLocation(task);
        }
    }

    private void onLocation(Task task) {
        if (task == null || task.isCancelled()) return;
        HttpResponse response = null;
        try {
            // If get throws, response stays null and the activity finishes below as if no response
            // came.
            response = (HttpResponse)task.get();
        } catch (Exception e) {
            Log.d("onLocation: " + e.getMessage());
        }

        if (response == null) {
            skip();
            return;
        }

        int code = response.getResponseCode();
        // A 2xx code finishes the activity. A 500 shows a localized server error. Any other code
        // shows the code and message, for example "404: Not Found".
        if (code >= 200 && code < 300) { // 2xx success
            skip();
        } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            showLocationErrorDialog(getResources().getString(R.string.location_server_error));
        } else {
            showLocationErrorDialog(response.getResponseCode() + ": " + response.getResponseMessage());
        }
    }

    private void showLocationErrorDialog(String msg) {
        // A null or empty message shows no dialog; any failure while showing the dialog is only
        // logged.
        if (msg == null || msg.length() <= 0) return;
        try {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.location_error)
                    .setMessage(msg)
                    .setPositiveButton(R.string.buttons_ok, null)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showLocationErrorDialog: " + e.getMessage());
        }
    }

    /**
     * Home action on the action bar; pressing it leaves the screen the same way as the skip button
     * and back.
     */
    class SkipAction extends ActionBar.AbstractAction {

        public SkipAction() {
            super(getResources().getString(R.string.app_name), R.drawable.actionbar_home);
        }

        @Override
        public void performAction(View view) {
            skip();
        }
    }

    /**
     * Delivers geocoder results to the activity on the main thread; the weak reference lets a
     * destroyed activity be collected, and messages that arrive after that are dropped.
     */
    static class GeoHandler extends Handler {
        private final WeakReference<LocationActivity> mActivity;

        public GeoHandler(LocationActivity activity) {
            mActivity = new WeakReference<LocationActivity>(activity);
        }

        public void handleMessage(Message msg) {
            LocationActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleGeoMessage(msg);
            }
        }
    }

    /**
     * Background looper thread that runs Geocoder lookups, city loading and shutdown one at a
     * time, each as a message to mHandler handled in arrival order.
     */
    private class GeocoderThread extends Thread implements Handler.Callback {

        private Handler mHandler;
        public void run() {
            Looper.prepare();
            // mHandler exists only after the looper is prepared, so requests made before this
            // point see it null and are dropped.
            mHandler = new Handler(this);
            // The first request is the probe whose result handleGeoMessage either discards or, on
            // failure, uses to switch to country mode.
            geoRequestHandle("NY");
            Looper.loop();
        }

        public void geoRequestHandle(String query) {
            if (mHandler != null && query != null && query.length() > 0) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendMessage(Message.obtain(mHandler, HANDLER_GEOCODER_GET, query));
            }
        }

        public void geoCitiesHandle(String code) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendMessage(Message.obtain(mHandler, HANDLER_GEOCODER_GET_CITIES, code));
            }
        }

        public void quit() {
            if (mHandler != null) mHandler.sendEmptyMessage(HANDLER_GEOCODER_QUIT);
        }
        @Override
        public boolean handleMessage(Message msg) {
            // Each message is handled while holding the monitor of the GeocoderThread instance.
            synchronized (mGeocoderThread) {return handleAction(msg);}
        }

        private boolean handleAction(Message msg) {
            // Returns true for GET, GET_CITIES and QUIT, and false for any other code; a failing
            // request is logged but still counts as handled.
            boolean out = false;

            if (msg.what == HANDLER_GEOCODER_GET) {
                try {
                    geoRequest((String)msg.obj);
                } catch (Exception e) {
                    Log.d("handleGet: " + e.getMessage());
                }
                out = true;
            }

            if (msg.what == HANDLER_GEOCODER_GET_CITIES) {
                try {
                    geoRequestCities((String)msg.obj);
                } catch (Exception e) {
                    Log.d("handleGetCities: " + e.getMessage());
                }
                out = true;
            }

            if (msg.what == HANDLER_GEOCODER_QUIT) {
                try {
                    mHandler.removeCallbacksAndMessages(null);
                    // Quitting the looper makes Looper.loop return, so run ends and the thread
                    // finishes.
                    Looper.myLooper().quit();
                } catch (Exception e) {
                    Log.d("handleQuit: " + e.getMessage());
                }
                out = true;
            }
            return out;
        }
    }
}
