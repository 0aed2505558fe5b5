package net.cybelio.android.panel;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

/**
 * Multi-select of the comments tab: while isChoiceMode is on, rows show check boxes and a tap
 * checks them; the action opens the checked comments together.
 */
public class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    public boolean isChoiceMode = false;

    private final MainPageActivity activity;

    public MultiChoiceListener(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        isChoiceMode = true;
        mode.getMenuInflater().inflate(R.menu.message_choice, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.action_read) {
            return false;
        }
        activity.showCheckedMessages();
        mode.finish();
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        isChoiceMode = false;
    }
}
