/*
 * Lays out the base list two items per row: getCount reports rows, getRawCount reports items, and
 * getView binds items 2p and 2p+1 into the two halves of a TwoColumnListItemView, hiding the
 * second half when the item count is odd.
 */
package net.cybelio.android.panel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.cybelio.android.panel.R;
import net.cybelio.android.panel.view.TwoColumnListItemView;

public abstract class TwoColumnListAdapter extends BaseListAdapter
{
    protected View.OnClickListener mClickListener;

    public TwoColumnListAdapter() {
    }

    protected abstract Context getContext();

    protected abstract View.OnClickListener getItemClickListener();

    public int getRawCount()
    {
        return super.getCount();
    }

    @Override
    public int getCount()
    {
        // Rows are the item count halved and rounded up: 5 items give 2 plus 1 for the odd item,
        // so 3 rows.
        int count = super.getCount() >> 1;
        if ((super.getCount() & 0x01) == 1)
        {
            count++;
        }

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TwoColumnListItemView itemView;
        if (convertView == null)
        {
            // A new row gets two item views from getItemView; recycled rows keep theirs, so
            // convertView must be a row built here.
            itemView = (TwoColumnListItemView) View.inflate(getContext(), R.layout.list_item_2col, null);
            itemView.setItem1View(getItemView());
            itemView.setItem2View(getItemView());
        }
        else
        {
            itemView = (TwoColumnListItemView) convertView;
        }

        int dataPosition1 = position << 1;
        int dataPosition2 = dataPosition1 + 1;

        setItemData(itemView.itemView1, dataPosition1);
        // For row 2 of 5 items the positions are 4 and 5; 5 is not below 5, so only the first half
        // is filled.
        if (dataPosition2 < getRawCount())
        {
            setItemData(itemView.itemView2, dataPosition2);
            itemView.showItem2();
        }
        else
        {
            itemView.hideItem2();
        }

        // The listener is attached to the row view, not to each half, on every bind.
        itemView.setOnClickListener(getItemClickListener());

        // getCount counts rows here, so the next page loads when the last row is bound.
        if (position > getCount() - 2)
        {
            LoadNextPageData();
        }

        return itemView;
    }

}
