/*
 * Message row that adds a status icon, spam styling and a selection checkbox to the inherited row
 * fields. Child views are looked up by id on first use and cached. Check mode swaps the arrow for
 * the checkbox, and the Checkable methods read and write that checkbox.
 */
package net.cybelio.android.panel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;

import net.cybelio.android.panel.R;

public class MessageListItemView extends SingleMessageDetailListItemView implements Checkable {

    private ImageView arrow;
    private ImageView status;
    private CheckBox chkbox;
    private View spamLabel;
    private View spamMask;

    public MessageListItemView(Context context) {
        super(context);
    }

    public MessageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Caches the view after the first lookup; a null result is not cached, so the lookup repeats
     * until the view exists.
     */
    public ImageView getArrow() {
        if (arrow == null) {
            arrow = (ImageView) findViewById(R.id.imgArrow);
        }
        return arrow;
    }

    public ImageView getStatus() {
        if (status == null) {
            status = (ImageView) findViewById(R.id.imgStatus);
        }
        return status;
    }

    /**
     * Uses the framework checkbox id, so the row layout must give its checkbox that id.
     */
    public CheckBox getChkbox() {
        if (chkbox == null) {
            chkbox = (CheckBox) findViewById(android.R.id.checkbox);
        }
        return chkbox;
    }

    public void setStatus(Status newStatus) {
        ImageView status = getStatus();
        switch (newStatus) {
        case normal:
            // INVISIBLE hides the icon but keeps its layout space.
            status.setVisibility(View.INVISIBLE);
            break;
        case replyed:
            status.setVisibility(View.VISIBLE);
            status.setImageResource(android.R.drawable.ic_menu_revert);
            break;
        case unread:
            status.setVisibility(View.VISIBLE);
            status.setImageResource(R.drawable.dot_blue);
            break;
        }
    }

    /**
     * Both branches set both views, so the result never depends on an earlier call.
     */
    public void setSpamMode(boolean isSpamMode) {
        if (isSpamMode) {
            getSpamMark().setVisibility(View.VISIBLE);
            getSpamMask().setBackgroundColor(0xffdddddd);
        } else {
            getSpamMark().setVisibility(View.GONE);
            getSpamMask().setBackgroundColor(0xffffffff);
        }
    }

    public View getSpamMark() {
        if (spamLabel == null) {
            spamLabel = findViewById(R.id.spamLabel);
        }
        return spamLabel;
    }

    public View getSpamMask() {
        if (spamMask == null) {
            // The mask is the row itself, so the spam background covers the whole item.
            spamMask = this;
        }
        return spamMask;
    }

    /**
     * Neither this nor finishCheckMode changes the checked state.
     */
    public void startCheckMode() {
        getChkbox().setVisibility(View.VISIBLE);
        getArrow().setVisibility(View.GONE);
    }

    public void finishCheckMode() {
        getChkbox().setVisibility(View.GONE);
        getArrow().setVisibility(View.VISIBLE);
    }

    public void setChecked(boolean checked) {
        getChkbox().setChecked(checked);
    }

    public boolean isChecked() {
        return getChkbox().isChecked();
    }

    /**
     * The checked state lives only in the CheckBox, not in a field of the row.
     */
    public void toggle() {
        getChkbox().setChecked(!isChecked());
    }

    public enum Status {
        normal, replyed, unread
    }
}
