package com.facebook.share.c;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Facebook like box: a plain view that shows the word "Like". Nothing is sent
 * to Facebook.
 */
public class a_2 extends TextView {

    public enum g { BOX_COUNT }

    public enum e { PAGE }

    public a_2(Context context) {
        super(context);
        setText("Like");
    }

    public void setLikeViewStyle(g style) {
    }

    public void a(String objectId, e objectType) {
    }
}
