package ads.placement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * An ad that loads a View and displays it, like a Native or Banner ad.
 *
 * @param <VIEW> type of view this ad loads.
 */
public abstract class ViewAd<VIEW extends View> implements CompletionCallback {

    /**
     * Created on the first load that succeeds in creating it, then reused by later loads.
     */
    public VIEW view;
    public CompletionCallback listener;
    public ViewGroup container;
    @StringRes
    public int labelRes;
    public int networkType;
    public boolean destroyed;

    /**
     * The type is logged as "network" in impression events.
     */
    public ViewAd(ViewGroup container, @StringRes int labelRes, int type) {
        this.container = container;
        this.labelRes = labelRes;
        networkType = type;
    }

    /**
     * Creates a native view.
     *
     * @param container where the view will be placed
     * @param label     label of the ad.
     * @return view of the ad.
     */
    public @Nullable
    abstract VIEW createView(ViewGroup container, String label);

    /**
     * Destroys the view of the ad.
     *
     * @param view The view this ad has created.
     */
    public abstract void removeView(@NonNull VIEW view);

    /**
     * Invoked when a view is created.
     */
    public void onViewCreated(@NonNull VIEW view) {
    }

    /**
     * Shows the ad in its view.
     *
     * @param view The view this ad has created.
     */
    public abstract void showView(@Nullable VIEW view);

    @CallSuper
    public boolean canShow() {
        return AdManager.canShowAds();
    }

    public String getLabel() {
        return container.getContext().getString(labelRes);
    }

    /**
     * Loads the ad.
     *
     * @param callback invoked when the ad finishes loading with a value that indicates if the
     *                 ad was loaded successfully or not.
     */
    public final void load(@Nullable CompletionCallback callback) {
        // When canShow is false, the callback gets false. The previous listener stays in place and
        // showView is not called.
        if (!canShow()) {
            if (callback != null)
                callback.onResult(false);
            return;
        }

        if (view == null) {
            Context context = container.getContext();
            // createView may return null. Then nothing is attached and showView receives null.
            view = createView(container, context.getString(labelRes));

            if (view != null) {
                onViewCreated(view);
                attachTo(container);
            }
        }

        // Set before showView, so a result reported from inside showView reaches this callback.
        // Each load replaces the previous listener.
        listener = callback;

        showView(view);
    }

    public void attachTo(@NonNull ViewGroup container) {
        // Removes every other child, so the container holds only this ad's view.
        container.removeAllViews();
        // Keeps the size that createView set; the default is full width and the view's own height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(view, params);
    }

    public void destroy() {
        if (view != null) {
            removeView(view);
            container.removeView(view);
        }
        // Once set, onResult ignores results and no longer notifies the listener.
        destroyed = true;
    }

    @CallSuper
    @Override
    public void onResult(boolean success) {

        if (!destroyed) {
            if (success) {

                // The view is retried here if createView returned null during load.
                if (view == null) {
                    Context context = container.getContext();
                    view = createView(container, context.getString(labelRes));

                    if (view != null) {
                        onViewCreated(view);
                        attachTo(container);
                    }
                }

                // The container is only made visible here, never hidden.
                if (container.getVisibility() == View.GONE) {
                    container.setVisibility(View.VISIBLE);
                }
                // Type 1 marks view ads. SdkAd logs 0.
                AdManager.logEvent("impr",
                        "network", networkType,
                        "adId", getLabel(),
                        "type",
                        1);
            }

            if (listener != null)
                listener.onResult(success);
        }
    }
}
