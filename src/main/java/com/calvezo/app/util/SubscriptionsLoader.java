/*
 * Adds subscriptions to or removes them from the cart off the UI thread. Each call queues a Task
 * with its action code. A TaskLoader on the pool initializes the API if needed and calls addToCart
 * or removeFromCart. When a context and an action were given, onComplete is posted on the UI
 * thread with the result, the code and the same subscription. The context must be an Activity for
 * that callback.
 */
package com.calvezo.app.util;

import android.app.Activity;
import android.content.Context;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Subscription;
import com.calvezo.app.api.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SubscriptionsLoader {

    /**
     * The codes are passed back to onComplete so the caller can tell which request finished.
     */
    public static final int ACTION_ADD = 0x1;
    public static final int ACTION_REMOVE = 0x2;

    private Context mContext;
    private SubscriptionCartAction mAction;
    private ExecutorService mExecutorService;
    private API mAPI;
    
    /**
     * Without a context and action, results go unreported.
     */
    public SubscriptionsLoader() { init(); }

    public SubscriptionsLoader(Context context, SubscriptionCartAction action) {
        mContext = context;
        mAction = action;
        init();
    }
    
    private void init() {
        // The casts below hold because newFixedThreadPool returns a ThreadPoolExecutor.
        mExecutorService = Executors.newFixedThreadPool(5);
        // idle threads end, as nothing shuts this pool down
        ((ThreadPoolExecutor) mExecutorService).setKeepAliveTime(60, TimeUnit.SECONDS);
        ((ThreadPoolExecutor) mExecutorService).allowCoreThreadTimeOut(true);
        mAPI = API.getInstance();
    }

    public void add(Subscription subscription) {
        // A null subscription queues nothing and produces no callback.
        if (subscription != null)
            initTaks(new Task(subscription, ACTION_ADD));
    }

    public void remove(Subscription subscription) {
        if (subscription != null)
            initTaks(new Task(subscription, ACTION_REMOVE));
    }

    private void initTaks(Task subscriptionTask) {
        Runnable subscriptionsLoad = new TaskLoader(subscriptionTask);
        mExecutorService.submit(subscriptionsLoad);
    }

    private class TaskLoader implements Runnable {

        private Task mTask;

        TaskLoader(Task task) {
            mTask = task;
        }

        @Override
        public void run() {
            try {
                Subscription subscription = mTask.getSubscription();
                // Returning here exits run entirely, so the completion callback is also skipped.
                if (subscription == null)
                    return;
                if (!API.isAvailable())
                    mAPI.init();
    
                // The action code selects the cart call; a code matching neither leaves the result
                // false.
                if (mTask.getTask() == ACTION_ADD)
                    mTask.setResult(mAPI.addToCart(subscription));
                if (mTask.getTask() == ACTION_REMOVE)
                    mTask.setResult(mAPI.removeFromCart(subscription));
                
            } catch (Exception exception) {
                // A failure is only logged; the result stays false and the callback still runs.
                Log.d("SubscriptionsLoader: TaskLoad - " + exception.getMessage());
            }
            
            if (mContext != null && mAction != null)
                complete();
        }

        private void complete() {
            if (mContext != null)
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        if (mAction != null)
                            mAction.onComplete(mTask.getResult(), mTask.getTask(), mTask.getSubscription());
                    }
                });
        }
    }

    private class Task {

        private int mTask;
        private Subscription mSubscription;
        private boolean mResult = false;

        public Task(Subscription subscription, int task) {
            mSubscription = subscription;
            mTask = task;
        }

        public Subscription getSubscription() { return mSubscription; }
        public int getTask() { return mTask; }

        public boolean getResult() { return mResult; }

        public void setResult(boolean result) { mResult = result; }
    }
    
    /**
     * Called on the UI thread with the success flag, ACTION_ADD or ACTION_REMOVE, and the
     * subscription that was passed in.
     */
    public interface SubscriptionCartAction {
        public abstract void onComplete(boolean result, int task, Subscription subscription);
    }
}
