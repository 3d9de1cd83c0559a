// Stand-in for the ad SDK's banner view (no ad network here): a load fails unless a test sets f_2.fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import l1.c_2;
import l1.f_2;
import l1.k_2;

public class AdView extends View {
    private c_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    /** Loads a banner for the request. */
    public void b(f_2 request) {
        if (listener == null) return;
        if (f_2.fill) listener.p();
        else listener.f(new k_2());
    }
}
