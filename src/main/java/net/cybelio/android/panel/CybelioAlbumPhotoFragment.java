/*
 * Shows one album set's elements as a paged, pull-to-refresh, two-column list. The first page is
 * fetched in onCreate and on every swipe refresh through getData, which replaces the adapter's
 * data. Later pages come from the adapter's LoadNextPageData, which appends to that data. Both
 * paths share currentPage, the last page requested, and isNextLoading, which blocks page loads
 * while one is pending, after the last page and after a refresh error. onDataGot decides from the
 * response totals whether paging goes on. A tapped item's position, kept as its view tag, maps
 * back to its element id, which goes to the host activity.
 */
package net.cybelio.android.panel;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import net.cybelio.android.panel.adapter.TwoColumnListAdapter;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Element;
import net.cybelio.sdk.response.ElementList;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

public class CybelioAlbumPhotoFragment extends ListFragment implements View.OnClickListener {
    public static final String PARAM_SET_ID = "set id";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Host activity, set in onAttach and cleared in onDetach; onClick ignores taps while it is
     * null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the helper of the latest next-page request, so that its token-refresh callback can
     * send the request again.
     */
    private CybelioApiHelper apiHelper;
    /**
     * One-based number of the last page requested. It is reset to 1 for a fresh load and
     * pre-incremented by each next-page load.
     */
    private int currentPage;
    private String setId;
    /**
     * While true, LoadNextPageData returns at once without a request.
     */
    private boolean isNextLoading = false;
    /**
     * Progress bar kept as the list footer while more pages may exist; onDataGot removes it once
     * the last page is in.
     */
    private View loadingFooterView;

    /**
     * The set id travels in the arguments bundle, so it is still there when the framework
     * recreates the fragment through the empty constructor below.
     */
    public static CybelioAlbumPhotoFragment newInstance(String setId) {
        CybelioAlbumPhotoFragment fragment = new CybelioAlbumPhotoFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_SET_ID, setId);
        fragment.setArguments(args);
        return fragment;
    }
    public CybelioAlbumPhotoFragment() {
    }

    private CybelioAlbumPhotoAdapter getAdapter() {
        return (CybelioAlbumPhotoAdapter) getListAdapter();
    }

    /**
     * Requests page currentPage of the set and, on success, replaces the whole adapter data, so it
     * is meant for the first page only; it does nothing while the fragment is detached.
     */
    private void getData() {
        if (getActivity() == null) return;
        // Both callbacks use the swipe layout and adapter made in onCreateView and onViewCreated,
        // so they depend on the view existing when a response arrives.
        CybelioApiHelper helper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {
            @Override
            public void onError(String error_message, String error_code) {
                if (getActivity() == null) return;
                Helper.log("error:" + error_message + "code :" + error_code);
                getSwipeRefreshLayout().setRefreshing(false);
                setEmptyText(error_message);
                // After a failed load, paging stays off until a later successful response lets
                // onDataGot clear this flag.
                isNextLoading = true;
                setListShown(true);
                // Only this exact message starts a token refresh, after which getData retries the
                // same page; any other error just stays on screen as the empty text.
                if (error_message.compareTo("The access token provided is invalid") == 0) {
                    Helper.refreshTokenWhenExpired(
                        CYBELIO.getOauthRefreshToken(getActivity().getApplicationContext()),
                        getActivity().getApplicationContext(),
                        new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                getData();
                            }
                        }
                    );
                }
            }

            @Override
            public void onGetElementListBySet(ElementList elementList) {
                if (getActivity() == null) return;
                getSwipeRefreshLayout().setRefreshing(false);
                getAdapter().setData(elementList.elements);
                getAdapter().notifyDataSetChanged();
                onDataGot(elementList);
                setListShown(true);

            }
        });

        // 設定預設的 blogger name
        helper.setBloggerName(Helper.getUserId(getActivity()));
        helper.getElementListBySet(setId, currentPage);
    }

    private void onDataGot(ElementList elementList) {
        // More pages exist while the total is larger than the pages fetched so far can hold. With
        // total 45 and per_page 20, page 2 covers 40, so paging goes on; page 3 covers 60, so
        // paging stops and the footer is removed.
        if (elementList.total > (elementList.per_page * currentPage)) {
            isNextLoading = false;
        } else {
            isNextLoading = true;
            getListView().removeFooterView(loadingFooterView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or a set id, no request is made and the list keeps showing its
        // progress indicator.
        if (getArguments() != null) {
            setId = getArguments().getString(PARAM_SET_ID);
            if(setId == null) {
                return;
            }
            currentPage = 1;
            getData();
        }
    }

    // Pull to refresh
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ListFragment's default view holds the list, empty text and progress container that
        // setListShown and setEmptyText work on; it is wrapped rather than replaced so those still
        // work.
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        // Create a new SwipeRefreshLayout - it will wrap the Fragment content. Since we're
        // using the 'simple' layout this is done dynamically.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());

        // Now lets wrap ourselves with the new SwipeRefreshLayout instance
        mSwipeRefreshLayout.addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Make the SwipeRefreshLayout fill the fragment
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return mSwipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //顯示在空白填充物上
        setEmptyText("無資料");


        // The footer is added before setListAdapter because ListView on older platforms only
        // accepts footers before an adapter is set.
        loadingFooterView = new ProgressBar(getActivity());
        getListView().addFooterView(loadingFooterView);

        setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe refresh starts again from the first page and replaces the list
                        // contents.
                        currentPage = 1;
                        getData();
                    }
                }
        );
        setListAdapter(new CybelioAlbumPhotoAdapter());
        // The progress indicator stays up until the first response calls setListShown(true).
        setListShown(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener; if it does not, attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (null != mListener) {
            // The tag is the position stored in setItemData: Integer 3 becomes "3" and parses back
            // to 3, the element's index in the adapter.
            Element e = (Element) getAdapter().getItem(Integer.parseInt(v.getTag().toString()));
            mListener.onPhotoClick(e.id);
        }
    }

    public interface OnFragmentInteractionListener {
        public void onPhotoClick(String id);
    }

    /**
     * Fills TwoColumnListAdapter's listData and supplies the context, item view and click handler
     * it uses; it also owns the loading of later pages.
     */
    private class CybelioAlbumPhotoAdapter extends TwoColumnListAdapter{
        @Override
        protected Context getContext() {
            return CybelioAlbumPhotoFragment.this.getActivity();
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            return CybelioAlbumPhotoFragment.this;
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Swaps in the new list wholesale, which is what the first page and a swipe refresh need.
         */
        public void setData(List<?> data){
            listData = data;
            refreshCount();
        }

        @Override
        public void appendData(List<?> data) {
            // Appending needs the current listData to be an ArrayList, otherwise the cast throws
            // ClassCastException; if there is no list yet, the page itself becomes the list.
            if(listData != null) {
                ((ArrayList)listData).addAll(data);
            } else {
                listData = data;
            }
            refreshCount();
        }

        /**
         * Fetches the page after currentPage and appends it. The flag is set before the request,
         * so repeated calls return at once while the request is pending, and onDataGot clears it
         * only if more pages remain.
         */
        protected void LoadNextPageData() {
            if(isNextLoading) return;
            isNextLoading = true;
            apiHelper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {

                @Override
                public void onError(String error_message, String error_code) {
                    if (getActivity() == null) return;
                    Helper.log("error:" + error_message + "code :" + error_code);
                    super.onError(error_message, error_code);
                    if (error_message.compareTo("The access token provided is invalid") == 0) {
                        Helper.refreshTokenWhenExpired(
                            CYBELIO.getOauthRefreshToken(getActivity().getApplicationContext()),
                            getActivity().getApplicationContext(),
                            new Helper.RefreshCallback() {
                                @Override
                                public void onRefreshCallBack() {
                                    // currentPage already holds the page that failed, so the
                                    // stored helper asks for that same page again.
                                    apiHelper.getElementListBySet(setId, currentPage);
                                    LoadNextPageData();
                                }
                            }
                        );
                    }
                }

                @Override
                public void onGetElementListBySet(ElementList elementList) {
                    if (getActivity() == null) return;
                    getAdapter().appendData(elementList.elements);
                    getAdapter().notifyDataSetChanged();
                    onDataGot(elementList);
                }
            });

            // 設定預設的 blogger name
            apiHelper.setBloggerName(Helper.getUserId(getActivity()));
            // The pre-increment means that after page 1 this asks for page 2, leaving currentPage
            // at 2 for onDataGot's total check.
            apiHelper.getElementListBySet(setId, ++currentPage);
        }

        @Override
        protected View getItemView() {
            return View.inflate(getActivity(), R.layout.list_item_album, null);
        }

        @Override
        protected void setItemData(View view, int position) {
            Element item = (Element) getItem(position);
            // A position without an element leaves the view as it was, with no tag set.
            if(item == null) return;

            //設定 Fragment OnClick 時可以取得的 Tag
            view.setTag(position);

            NetworkImageView iv = (NetworkImageView) view.findViewById(android.R.id.icon);
            // The image comes from the item's thumb URL through an ImageLoader built on Helper's
            // request queue.
            iv.setImageUrl(item.thumb, Helper.getImageLoader(Helper.getRequestQueue(getActivity())));

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(item.title);
        }
    }

    /************************************* Pull to refresh *************************************/
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // These helpers pass straight through to mSwipeRefreshLayout, so they work only after
        // onCreateView has created it.
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        mSwipeRefreshLayout.setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
    }
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * Overridden to properly signal when a 'swipe-to-refresh' is possible.
         *
         * @return true if the {@link android.widget.ListView} is visible and can scroll up.
         */
        @Override
        public boolean canChildScrollUp() {
            final ListView listView = getListView();
            if (listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }

    }

    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // For ICS and above we can call canScrollVertically() to determine this
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            return listView.getChildCount() > 0 &&
                    (listView.getFirstVisiblePosition() > 0
                            || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

}
