package com.valdaria.weme.cgpromotion.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the promotion banner, inflated from the banner layouts.
 */
public class CGPromotionImageView extends ImageView {

    public CGPromotionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
