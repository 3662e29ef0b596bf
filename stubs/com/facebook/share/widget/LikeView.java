package com.facebook.share.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Facebook like box: a plain view that shows the word "Like". Nothing is sent
 * to Facebook.
 */
public class LikeView extends TextView {

    public enum Style { BOX_COUNT }

    public enum ObjectType { PAGE }

    public LikeView(Context context) {
        super(context);
        setText("Like");
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }
}
