/*
 * Adapter over one list that holds either geocoder Address objects or plain city names; each
 * setter replaces the whole list and redraws it, and getView tells the two kinds apart by type.
 */
package com.calvezo.app.adapter;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvezo.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Location list: geocoder addresses or the city names of a country.
 */
public class LocationAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Starts as an empty list so the adapter shows no rows before a setter is called.
     */
    private List<?> mItems = new ArrayList<Object>();

    public LocationAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setAddressList(List<Address> addresses) {
        mItems = addresses;
        notifyDataSetChanged();
    }

    public void setCitiesList(List<String> cities) {
        mItems = cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * @return the {@link Address} or the city name at the position
     */
    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.location_list_item, parent, false);
        }

        Object item = getItem(position);
        String city;
        // Defaults to empty so a recycled row does not keep an address's country when it shows a
        // plain city name.
        String country = "";
        if (item instanceof Address) {
            // Address fields may be null; the text view then shows no text.
            city = ((Address) item).getLocality();
            country = ((Address) item).getCountryName();
        } else {
            city = (String) item;
        }
        ((TextView) view.findViewById(R.id.location_list_item_city)).setText(city);
        ((TextView) view.findViewById(R.id.location_list_item_country)).setText(country);
        ((TextView) view.findViewById(R.id.location_list_item_id)).setText(String.valueOf(position));

        return view;
    }
}
