/*
 * Shows a folder's album sets as a paged, pull-to-refresh, two-column list. getData loads the
 * first page in onCreate and on each swipe refresh, replacing the adapter's data. The adapter's
 * LoadNextPageData appends later pages. Both share currentPage and isNextLoading: the flag blocks
 * page loads while one is pending, after the last page and after a refresh error, and onDataGot
 * clears it only while the response totals show more sets. A tapped item's position, stored as its
 * view tag, is turned back into its set id and passed to the host activity.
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
import net.cybelio.sdk.response.Set;
import net.cybelio.sdk.response.SetList;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

public class CybelioAlbumSetFragment extends ListFragment implements View.OnClickListener{
    public static final String PARAM_FOLDER_ID = "folder id";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Host activity, set in onAttach and cleared in onDetach; taps are ignored while it is null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Helper of the latest next-page request, kept so its token-refresh callback can send the
     * request again.
     */
    private CybelioApiHelper apiHelper;
    private String folderId;
    /**
     * One-based number of the last page requested: 1 after a fresh load, raised by one for each
     * next-page load.
     */
    private int currentPage;
    /**
     * While true, LoadNextPageData returns at once.
     */
    private boolean isNextLoading = false;
    /**
     * Progress bar shown as the list footer while more pages may exist; removed once the last page
     * arrives.
     */
    private View loadingFooterView;

    /**
     * The folder id is kept in the arguments bundle so it survives recreation through the empty
     * constructor.
     */
    public static CybelioAlbumSetFragment newInstance(String folderId) {
        CybelioAlbumSetFragment fragment = new CybelioAlbumSetFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_FOLDER_ID, folderId);
        fragment.setArguments(args);
        return fragment;
    }
    public CybelioAlbumSetFragment() {
    }

    private CybelioAlbumSetAdapter getAdapter() {
        return (CybelioAlbumSetAdapter)getListAdapter();
    }
    /**
     * Fetches page currentPage of the folder's sets and, on success, replaces all adapter data; it
     * does nothing while the fragment is detached.
     */
    private void getData() {
        if (getActivity() == null) return;
        // The callbacks use the swipe layout and adapter created in onCreateView and
        // onViewCreated, so they rely on the view existing when a response arrives.
        CybelioApiHelper helper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {
            @Override
            public void onError(String error_message, String error_code) {
                if (getActivity() == null) return;
                Helper.log("error:" + error_message + "code :" + error_code);
                getSwipeRefreshLayout().setRefreshing(false);
                setEmptyText(error_message);
                // A failed load turns paging off until a later success lets onDataGot clear the
                // flag.
                isNextLoading = true;
                setListShown(true);
                // Only this exact message triggers a token refresh followed by a retry of getData;
                // any other error stays on screen as the empty text.
                if(error_message.compareTo("The access token provided is invalid") == 0) {
                    Helper.refreshTokenWhenExpired (
                        CYBELIO.getOauthRefreshToken(getActivity().getApplicationContext()),
                        getActivity().getApplicationContext(),
                        new Helper.RefreshCallback()
                        {
                            @Override
                            public void onRefreshCallBack(){
                                getData();
                            }
                        }
                    );
                }
            }

            @Override
            public void onGetSetList(SetList setList) {
                if (getActivity() == null) return;
                getSwipeRefreshLayout().setRefreshing(false);
                getAdapter().setData(setList.sets);
                getAdapter().notifyDataSetChanged();
                onDataGot(setList);
                setListShown(true);

            }
        });

        // 設定預設的 blogger name
        helper.setBloggerName(Helper.getUserId(getActivity()));
        helper.getSetList(folderId, currentPage);
    }

    private void onDataGot(SetList setList) {
        // Paging continues while the total exceeds per_page times the pages fetched. With total 25
        // and per_page 10, page 2 covers 20, so another page is allowed; page 3 covers 30, so
        // paging stops and the footer is removed.
        if ( setList.total > (setList.per_page * currentPage)) {
            isNextLoading = false;
        } else {
            isNextLoading = true;
            getListView().removeFooterView(loadingFooterView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or a folder id, nothing is requested and the progress indicator stays
        // up.
        if (getArguments() != null) {
            folderId = getArguments().getString(PARAM_FOLDER_ID);
            if(folderId == null) {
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
        // The default ListFragment view keeps the list, empty text and progress container used by
        // setEmptyText and setListShown, so it is wrapped rather than replaced.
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


        // The footer goes in before setListAdapter, because older ListView versions accept footers
        // only before an adapter is attached.
        loadingFooterView = new ProgressBar(getActivity());
        getListView().addFooterView(loadingFooterView);

        setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Refresh starts over at page 1 and replaces the list.
                        currentPage = 1;
                        getData();
                    }
                }
        );
        setListAdapter(new CybelioAlbumSetAdapter());
        // The progress indicator stays until the first response calls setListShown(true).
        setListShown(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener, or attaching fails with a
            // ClassCastException naming the activity.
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
            // The tag holds the position set in setItemData: Integer 2 becomes "2" and parses back
            // to 2, the set's index in the adapter.
            Set s = (Set)getAdapter().getItem(Integer.parseInt(v.getTag().toString()));
            mListener.onAlbumClick(s.id);
        }
    }

    public interface OnFragmentInteractionListener {
        public void onAlbumClick(String id);
    }

    /**
     * Supplies TwoColumnListAdapter with the context, item view, click handler and listData, and
     * loads and appends later pages.
     */
    private class CybelioAlbumSetAdapter extends TwoColumnListAdapter{

        @Override
        protected Context getContext() {
            return CybelioAlbumSetFragment.this.getActivity();
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            return CybelioAlbumSetFragment.this;
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Replaces listData outright, for the first page and for swipe refreshes.
         */
        public void setData(List<?> data){
            listData = data;
            refreshCount();
        }

        @Override
        public void appendData(List<?> data) {
            // The cast requires the current list to be an ArrayList, or it throws
            // ClassCastException; with no list yet, the new page becomes the list.
            if(listData != null) {
                ((ArrayList)listData).addAll(data);
            } else {
                listData = data;
            }
            refreshCount();
        }

        /**
         * Requests a new access token from CYBELIO. Only the three-argument success callback
         * starts LoadNextPageData; the other success callback and the error callback just log.
         */
        private void refreshTokenWhenExpired(String refresh_token, Context context) {
            CYBELIO.refreshToken(refresh_token, context, new CYBELIO.OnAccessTokenGotListener() {
                @Override
                public void onAccessTokenGot(String access_token, String refresh_token) {
                    Helper.log("onAccessTokenGot v1.0");
                }

                @Override
                public void onError(String error_message) {
                    Helper.log("refresh token onError:" + error_message);
                }

                @Override
                public void onAccessTokenGot(String access_token, String refresh_token, long expire) {
                    LoadNextPageData();
                    Helper.log("onAccessTokenGot v2.0 expires=" + expire);
                }
            });
        }

        /**
         * Requests the page after currentPage and appends it. Setting the flag first makes repeat
         * calls return while the request is pending, and onDataGot clears it only if more pages
         * remain.
         */
        protected void LoadNextPageData() {
            if(isNextLoading) return;
            isNextLoading = true;
            apiHelper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {

                @Override
                public void onError(String error_message, String error_code) {
                    if (getActivity() == null) return;
                    Helper.log("error:" + error_message + "code :" + error_code);
                    if(error_message.compareTo("The access token provided is invalid") == 0) {
                        Helper.refreshTokenWhenExpired(
                            CYBELIO.getOauthRefreshToken(getActivity().getApplicationContext()),
                            getActivity().getApplicationContext(),
                            new Helper.RefreshCallback() {
                                @Override
                                public void onRefreshCallBack()
                                {
                                    // currentPage still holds the page that failed, so the stored
                                    // helper sends that same request again.
                                    apiHelper.getSetList(folderId, currentPage);
                                    LoadNextPageData();
                                }
                            }
                        );
                    }
                    super.onError(error_message, error_code);
                }

                @Override
                public void onGetSetList(SetList setList) {
                    if (getActivity() == null) return;
                    getAdapter().appendData(setList.sets);
                    getAdapter().notifyDataSetChanged();
                    onDataGot(setList);
                }
            });

            // 設定預設的 blogger name
            apiHelper.setBloggerName(Helper.getUserId(getActivity()));
            // Pre-increment: after page 1 this requests page 2 and leaves currentPage at 2 for the
            // total check in onDataGot.
            apiHelper.getSetList(folderId, ++currentPage);
        }

        @Override
        protected View getItemView() {
            return View.inflate(getActivity(), R.layout.list_item_album, null);
        }

        @Override
        protected void setItemData(View view, int position) {
            Set item = (Set) getItem(position);
            // A position without a set leaves the view untouched, with no tag set.
            if(item == null) return;

            //設定 Fragment OnClick 時可以取得的 Tag
            view.setTag(position);

            NetworkImageView iv = (NetworkImageView) view.findViewById(android.R.id.icon);
            // The thumbnail is loaded from the set's thumb URL through an ImageLoader built on
            // Helper's request queue.
            iv.setImageUrl(item.thumb, Helper.getImageLoader(Helper.getRequestQueue(getActivity())));

            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            tv.setText(item.title);
        }
    }

    /************************************* Pull to refresh *************************************/
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // These pass straight through to mSwipeRefreshLayout, which exists only after
        // onCreateView.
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
