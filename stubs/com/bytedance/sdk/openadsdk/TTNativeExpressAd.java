// Stand-in for the Pangle express (banner) ad: one plain view that reports render and show on attach.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTNativeExpressAd {
    private static final int INTERACTION_TYPE = 0;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final AdSlot slot;
    private final MediationBaseManager mediationManager;
    private ExpressAdInteractionListener listener;
    private View view;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
        this.mediationManager = new MediationBaseManager(slot.getCodeId(), "banner");
    }

    /** The stand-in shows one ad per load, so there is nothing to rotate. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The same view on every call; each attach to a window reports onRenderSuccess, then onAdShow. */
    public View getExpressAdView() {
        if (view == null) {
            view = PlainAdView.create(context);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (destroyed || listener == null) {
                        return;
                    }
                    listener.onRenderSuccess(v, slot.renderWidth(), slot.renderHeight());
                    listener.onAdShow(v, INTERACTION_TYPE);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!destroyed && listener != null) {
                        listener.onAdClicked(v, INTERACTION_TYPE);
                    }
                }
            });
        }
        return view;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    /** Stops all further callbacks. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
