/*
 * Shows a list of subscriptions, each row with title, price, period and a buy button whose label
 * and look follow the subscription's selector state. The constructor sets each subscription's
 * state from the API singleton (subscribed, or in cart) before the list is stored. getView
 * inflates or reuses a row, caches its child views in a holder kept in the row's tag, and binds
 * the data. Each row's index is written into a position text view. The buy button's click handler
 * reads that index back to find the subscription, then passes it to the helper of the current
 * SubscriptionsActivity instance.
 */
package com.calvezo.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.activity.helper.SubscriptionsHelper;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.app.api.util.Log;

import java.util.List;

import org.joda.money.Money;

/**
 * Data adapter for subscriptions.
 * 
 *          Using a ViewHolder for each ListView item can improve performance by decreasing the number of
 *          calls to {@link View#findViewById(int)} during ListView scrolling.
 * 
 */
public class SubscriptionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Subscription> mData;

    public SubscriptionAdapter(Context context, List<Subscription> data) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // States are set only here, when the adapter is built; binding rows later reads the stored
        // state and does not recompute it.
        prepareSubscriptionState(data);

        this.mData = data;
    }

    private void prepareSubscriptionState(List<Subscription> data) {
        API api = API.getInstance();

        // Null entries are skipped, and the subscribed check wins over the cart check. A
        // subscription that is neither keeps whatever selector state it already had.
        for (Subscription subscription : data) {
            if (subscription != null) {
                if (api.isUserSubscribed(subscription.getId())) {
                    // already subscribed
                    subscription.setSelectorState(Subscription.STATE_SUBSCRIBED);
                } else {
                    if (api.isSubscritionInCart(subscription)) {
                        // in cart, offer removal
                        subscription.setSelectorState(Subscription.STATE_CART);
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it show on the next redraw.
     */
    public List<Subscription> getData() {
        return mData;
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a null item, matching the zero count from getCount.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscriptionViewHolder viewHolder;

        // Inflation and the findViewById lookups happen only for a new row. Storing the holder in
        // the tag lets recycled rows skip both.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.subscriptions_item, parent, false);

            viewHolder = new SubscriptionViewHolder();

            viewHolder.position = (TextView) convertView.findViewById(R.id.subscriptions_item_position);
            viewHolder.id = (TextView) convertView.findViewById(R.id.subscriptions_item_id);

            viewHolder.layout = (LinearLayout) convertView;

            viewHolder.title = (TextView) convertView.findViewById(R.id.subscriptions_item_title);
            viewHolder.currency = (TextView) convertView.findViewById(R.id.subscriptions_item_currency);
            viewHolder.price = (TextView) convertView.findViewById(R.id.subscriptions_item_price);
            viewHolder.period = (TextView) convertView.findViewById(R.id.subscriptions_item_period);
            viewHolder.subscribed = (TextView) convertView.findViewById(R.id.subscriptions_item_subscribed);

            viewHolder.buy = (Button) convertView.findViewById(R.id.subscriptions_item_buy);

            if (viewHolder.buy != null) {
                // The listener is attached once per inflated row, not on every bind, so it cannot
                // capture a position. It finds the row's subscription at click time instead.
                viewHolder.buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Relies on the button sitting two levels below the row root. The
                        // grandparent is searched for the position text view.
                        Subscription subscription = getSubscriptionByLayout((View) view.getParent().getParent());

                        if (subscription != null) {
                            onBuyButtonClick(subscription);
                        }
                    }
                });
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubscriptionViewHolder) convertView.getTag();
        }

        bindData(viewHolder, position);

        return convertView;
    }

    /**
     * Example: a row bound at index 3 holds "3" in its position view, which parses to 3, and
     * getItem(3) is returned.
     */
    private Subscription getSubscriptionByLayout(View view) {
        int position = -1;

        try {
            TextView positionTextView = (TextView) view
                    .findViewById(R.id.subscriptions_item_position);

            String positionString = positionTextView.getText().toString();

            position = Integer.parseInt(positionString);
        } catch (Exception e) {
            Log.d("SubscriptionPacksAdapter: Cant get subscription from layout");
        }

        if (position >= 0) {
            Subscription subscription = (Subscription) this.getItem(position);

            if (subscription != null) {
                return subscription;
            }
        }

        return null;
    }

    /**
     * The click reaches the helper only when an activity instance and its helper both exist;
     * otherwise it is silently dropped.
     */
    private void onBuyButtonClick(Subscription subscription) {
        if (subscription != null) {
            SubscriptionsActivity subscriptionsActivity = SubscriptionsActivity.getInstance();

            if (subscriptionsActivity != null) {
                SubscriptionsHelper subscriptionsHelper = subscriptionsActivity.getSubscriptionsHelper();

                if (subscriptionsHelper != null) {
                    subscriptionsHelper.onSubscriptionItemClick(this, subscription);
                }
            }
        }
    }

    /**
     * Every holder field is null-checked because the row layout may omit any of these views.
     */
    private void bindData(final SubscriptionViewHolder viewHolder, final int position) {
        Subscription subscription = (Subscription) this.getItem(position);
        Money price = subscription.getPrice();

        if (viewHolder.position != null) {
            // This stored index is what getSubscriptionByLayout reads back when the buy button is
            // tapped.
            viewHolder.position.setText(Integer.toString(position));
        }

        if (viewHolder.id != null) {
            viewHolder.id.setText(Integer.toString(subscription.getId()));
        }

        if (viewHolder.title != null) {
            viewHolder.title.setText(subscription.getTitle());
        }

        if (viewHolder.currency != null) {
            viewHolder.currency.setText(price.getCurrencyUnit().getSymbol());
        }

        if (viewHolder.price != null) {
            // toPlainString avoids exponent notation, so an amount of 9.99 shows as "9.99" next to
            // the currency symbol.
            viewHolder.price.setText(price.getAmount().toPlainString());
        }

        if (viewHolder.period != null) {
            String periodString = subscription.getExpirationPeriodString();

            // Example: period "month" shows "/month". A null or empty period clears the text, so a
            // recycled row keeps no stale value.
            if (periodString != null && periodString.length() > 0) {
                viewHolder.period.setText("/" + periodString);
            } else {
                viewHolder.period.setText("");
            }
        }

        if (viewHolder.buy != null) {
            // Both views are reset to GONE first because recycled rows keep the visibility from
            // their previous binding.
            viewHolder.buy.setVisibility(View.GONE);
        }

        if (viewHolder.subscribed != null) {
            viewHolder.subscribed.setVisibility(View.GONE);

            // subscribed
            API api = API.getInstance();

            if (api.isUserSubscribed(subscription.getId())) {
                viewHolder.subscribed.setVisibility(View.VISIBLE);
            } else {
                if (viewHolder.buy != null) {
                    viewHolder.buy.setVisibility(View.VISIBLE);
                }
            }
        }

        if (viewHolder.buy != null) {
            // This has the last word on the button. It is hidden only for STATE_SUBSCRIBED and
            // shown for every other state, overriding the API check above.
            updateSelectorState(viewHolder.buy, subscription.getSelectorState());
        }
    }

    /**
     * For a state other than the four named here, the button is shown but keeps the text and
     * background from its previous binding.
     */
    private void updateSelectorState(Button buyButton, int selectorState) {
        if (selectorState == Subscription.STATE_SUBSCRIBED) {
            buyButton.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.VISIBLE);

            if (selectorState == Subscription.STATE_SHOP) {
                buyButton.setText(R.string.subscriptions_item_add);
                buyButton.setBackgroundResource(R.drawable.subscription_buy_shop_background);
                buyButton.setTextColor(Color.WHITE);
            } else if (selectorState == Subscription.STATE_CART) {
                buyButton.setText(R.string.subscriptions_item_remove);
                buyButton.setBackgroundResource(R.drawable.subscription_buy_cart_background);
                buyButton.setTextColor(Color.WHITE);
            } else if (selectorState == Subscription.STATE_PROCESSING) {
                buyButton.setText(R.string.subscriptions_item_processing);
                buyButton.setBackgroundResource(R.drawable.subscription_buy_processing_background);
                // ARGB value: fully opaque grey text for the processing state.
                buyButton.setTextColor(0xFF999999);
            }
        }
    }

    static class SubscriptionViewHolder {
        TextView position;
        LinearLayout layout;
        TextView id;
        TextView title;
        TextView currency;
        TextView price;
        TextView period;
        Button buy;
        TextView subscribed;
    }
}
