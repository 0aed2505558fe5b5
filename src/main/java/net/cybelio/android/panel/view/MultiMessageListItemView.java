/*
 * Base message row that finds its icon, label, user name, summary and time views by id and exposes
 * setters that write into them. Each getter calls findViewById only while its field is null, so a
 * missing child stays null and is looked up again on the next call. The fields are protected so
 * subclasses can reach them, and setType shows the label only for sent messages.
 */
package net.cybelio.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import net.cybelio.android.panel.R;

public class MultiMessageListItemView extends RelativeLayout {

    protected NetworkImageView userIcon;
    protected TextView label;
    protected TextView name;
    protected TextView summary;
    protected TextView time;

    public MultiMessageListItemView(Context context) {
        super(context);
    }

    public MultiMessageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiMessageListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No setter here loads an image, so callers set the user image on the returned view directly.
     */
    public NetworkImageView getUserIcon() {
        if (userIcon == null) {
            userIcon = (NetworkImageView) findViewById(R.id.imgUser);
        }
        return userIcon;
    }

    public TextView getLabel() {
        if (label == null) {
            label = (TextView) findViewById(R.id.txtLabel);
        }
        return label;
    }

    public void setLabel(String labelText) {
        getLabel().setText(labelText);
    }

    public TextView getName() {
        if (name == null) {
            name = (TextView) findViewById(R.id.txtUser);
        }
        return name;
    }

    public void setName(String nameText) {
        getName().setText(nameText);
    }

    public TextView getSummary() {
        if (summary == null) {
            summary = (TextView) findViewById(R.id.txtSummary);
        }
        return summary;
    }

    /**
     * Takes a CharSequence rather than a String, so styled summary text keeps its spans.
     */
    public void setSummary(CharSequence summaryText) {
        getSummary().setText(summaryText);
    }

    public TextView getTime() {
        if (time == null) {
            time = (TextView) findViewById(R.id.txtTime);
        }
        return time;
    }

    public void setTime(String timeText) {
        getTime().setText(timeText);
    }

    /**
     * GONE takes the label out of the layout entirely, not just out of sight.
     */
    public void setType(boolean isSent) {
        if (isSent) {
            getLabel().setVisibility(View.VISIBLE);
        } else {
            getLabel().setVisibility(View.GONE);
        }
    }
}
