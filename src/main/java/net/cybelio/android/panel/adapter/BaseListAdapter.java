/*
 * Base adapter that keeps a list with a separately cached count, reuses row views, and asks
 * subclasses for new rows, row binding and the next page once the last row is shown. Subclasses
 * must call refreshCount after changing listData, because getCount reads only the cached
 * listCount.
 */
package net.cybelio.android.panel.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter
{
    protected List<?> listData;
    protected int listCount;

    protected void refreshCount()
    {
        if (this.listData != null)
        {
            listCount = this.listData.size();
        }
        else
        {
            listCount = 0;
        }
    }

    @Override
    public int getCount()
    {
        return listCount;
    }

    @Override
    public Object getItem(int position)
    {
        if (this.listData != null)
        {
            return this.listData.get(position);
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void removeItem(int position)
    {
        // Bounds are checked against the cached count; listData must be a list that supports
        // remove.
        if (position >= 0 && position < listCount)
        {
            listData.remove(position);
            listCount--;
            notifyDataSetChanged();
        }
    }

    public void reset()
    {
        // No notifyDataSetChanged here; a caller that wants the list redrawn must call it.
        listData = null;
        listCount = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = getItemView();
        }

        setItemData(view, position);
        // True only for the last row: with a count of 10 only position 9 triggers, and it fires
        // again each time that row is bound.
        if (position > getCount() - 2)
        {
            LoadNextPageData();
        }

        return view;
    }

    protected abstract View getItemView();

    protected abstract void setItemData(View itemView, int position);

    protected abstract void LoadNextPageData();

    public abstract void setData(List<?> posts);

    public abstract void appendData(List<?> posts);
}
