package net.cybelio.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager type that IndexFragment holds; a ViewPager as a layout declares it.
 */
public class DisableableViewPager extends ViewPager {

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
