/*
 * Adds a subject title to the base message row, found by id on first use and cached like the
 * inherited views; MessageListItemView builds on this class.
 */
package net.cybelio.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.cybelio.android.panel.R;

public class SingleMessageDetailListItemView extends MultiMessageListItemView {

    protected TextView txtTitle;

    public SingleMessageDetailListItemView(Context context) {
        super(context);
    }

    public SingleMessageDetailListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleMessageDetailListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextView getTitle() {
        if (txtTitle == null) {
            txtTitle = (TextView) findViewById(R.id.txtTitle);
        }
        return txtTitle;
    }

    /**
     * The title view must exist in the inflated layout.
     */
    public void setTitle(String subject) {
        getTitle().setText(subject);
    }
}
