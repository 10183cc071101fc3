// Stand-in helper (not part of the Pangle SDK): the solid "广告" view used by banner and splash ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

final class PlainAdView {

    private PlainAdView() {
    }

    static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setBackgroundColor(Color.rgb(0x2E, 0x5C, 0x8A));
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
