/*
 * Row that puts two item views into two containers found by id and keeps one position for the
 * pair. The second container can be shown or hidden, and a click listener goes to both item views.
 */
package net.cybelio.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.cybelio.android.panel.R;

public class TwoColumnListItemView extends LinearLayout implements ListItem {

    /**
     * The current views in each slot, remembered so they can be removed when replaced.
     */
    public View itemView1;
    public View itemView2;

    private ViewGroup item1Container;
    private ViewGroup item2Container;
    private int position;

    public TwoColumnListItemView(Context context) {
        super(context);
    }

    public TwoColumnListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoColumnListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewGroup getItem1Container() {
        if (item1Container == null) {
            item1Container = (ViewGroup) findViewById(R.id.item1);
        }
        return item1Container;
    }

    public ViewGroup getItem2Container() {
        if (item2Container == null) {
            item2Container = (ViewGroup) findViewById(R.id.item2);
        }
        return item2Container;
    }

    /**
     * Removing the old view first makes repeated calls replace rather than stack; the new view
     * must not already have a parent, or addView throws.
     */
    public void setItem1View(View itemView) {
        if (itemView1 != null) {
            getItem1Container().removeView(itemView1);
        }
        itemView1 = itemView;
        getItem1Container().addView(itemView1);
    }

    public void setItem2View(View itemView) {
        if (itemView2 != null) {
            getItem2Container().removeView(itemView2);
        }
        itemView2 = itemView;
        getItem2Container().addView(itemView2);
    }

    public void showItem2() {
        if (getItem2Container().getVisibility() != View.VISIBLE) {
            getItem2Container().setVisibility(View.VISIBLE);
        }
    }

    public void hideItem2() {
        if (getItem2Container().getVisibility() != View.GONE) {
            getItem2Container().setVisibility(View.GONE);
        }
    }

    /**
     * The listener goes to the current item views, not the row, so both must be set first, and a
     * view set later does not get it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        itemView1.setOnClickListener(l);
        itemView2.setOnClickListener(l);
    }

    /**
     * One position covers the whole row, shared by both items.
     */
    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int index) {
        this.position = index;
    }

}
