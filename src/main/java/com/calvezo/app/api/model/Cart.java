/*
 * Holds the subscriptions chosen for purchase, without duplicates, and totals their prices with
 * Joda-Money. The total uses the currency of the first subscription in insertion order.
 */
package com.calvezo.app.api.model;

import com.calvezo.app.api.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class Cart {
    private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();

    public void reset() {
        mSubscriptions.clear();
    }

    public void addSubscription(Subscription subscription) {
        // Duplicates are judged by Subscription.equals, so an equal subscription is not added
        // twice.
        if (!mSubscriptions.contains(subscription)) {
            mSubscriptions.add(subscription);
        }
    }

    public void removeSubscription(Subscription subscription) {
        if (mSubscriptions.contains(subscription)) {
            mSubscriptions.remove(subscription);
        }
    }

    public boolean isSubscribed(Subscription subscription) {
        return (subscription != null && mSubscriptions.contains(subscription));
    }

    public boolean isEmpty() {
        return mSubscriptions.isEmpty();
    }

    public Money getPrice() {
        Subscription s = null;
        try {
            if (!mSubscriptions.isEmpty()) {
                s = mSubscriptions.iterator().next();
            }
        } catch (Exception e) {
            Log.d("Cant get first value from cart!");
        }

        Money result;
        // An empty cart, or one whose first entry is null, is priced at zero US dollars.
        if (s == null) {
            Log.d("Cart price: return default price!");
            result = Money.of(CurrencyUnit.USD, 0.0);
        } else {
            // The sum starts at zero in the first subscription's currency.
            result = Money.zero(s.getPrice().getCurrencyUnit());
            for (Subscription subscription : mSubscriptions) {
                if (subscription != null) {
                    try {
                        // Money.plus throws when currencies differ, so such a subscription is
                        // logged and left out of the total; for example a EUR item in a USD cart
                        // is skipped.
                        result = result.plus(subscription.getPrice());
                    } catch (Exception e) {
                        Log.d("Cart get price: " + e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return mSubscriptions.toString();
    }
}
