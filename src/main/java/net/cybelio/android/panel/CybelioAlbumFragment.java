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
import net.cybelio.sdk.response.AlbumContainer;
import net.cybelio.sdk.response.SetAndFolderList;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

/**
 * A simple {@link ListFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CybelioAlbumFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CybelioAlbumFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CybelioAlbumFragment extends ListFragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View loadingFooterView;
    /**
     * 1-based page number. It is set before each request and read by onDataGot to decide whether
     * more pages exist.
     */
    private int currentPage;
    /**
     * While true, LoadNextPageData does nothing. It is set during a load, after an error, and once
     * the last page has been loaded.
     */
    private boolean isNextLoading = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CybelioAlbumFragment.
     */
    public static CybelioAlbumFragment newInstance() {
        return new CybelioAlbumFragment();
    }

    public CybelioAlbumFragment() {

    }

    private CybelioAlbumAdapter getAdapter() {
        return (CybelioAlbumAdapter)this.getListAdapter();
    }
    /**
     * Loads currentPage and replaces all adapter data with the result.
     */
    private void getData() {
        if (getActivity() == null) return;
        CybelioApiHelper apiHelper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {
            @Override
            public void onError(String msg, String code) {
                if (getActivity() == null) return;
                Helper.log("error:" + msg + "code :" + code);
                getSwipeRefreshLayout().setRefreshing(false);
                setEmptyText(msg);
                // After an error, paging stays blocked until a successful load clears the flag in
                // onDataGot.
                isNextLoading = true;
                setListShown(true);

                if (msg.compareTo("The access token provided is invalid") == 0) {
                    String refreshToken = CYBELIO.getOauthRefreshToken(getActivity().getApplicationContext());
                    Helper.refreshTokenWhenExpired(refreshToken, getActivity().getApplicationContext(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            getData();
                        }
                    });
                }
            }
            @Override
            public void onGetSetAndFolderList(SetAndFolderList list) {
                if (getActivity() == null) return;

                getSwipeRefreshLayout().setRefreshing(false);
                getAdapter().setData(list.setfolders);
                getAdapter().notifyDataSetChanged();

                onDataGot(list);

                setListShown(true);
            }
        });




        apiHelper.setBloggerName(Helper.getUserId(getActivity()));
        apiHelper.getSetAndFolderList(this.currentPage);
    }

    private void onDataGot(SetAndFolderList list) {

        // More pages exist while total exceeds per_page * currentPage. For example, total 45 with
        // per_page 20 gives more at page 2 (45 > 40) but none at page 3 (45 > 60 is false).
        if ( list.total > (list.per_page * currentPage) ) {

            isNextLoading = false;
        } else {
            isNextLoading = true;
            // Once the last page is in, the loading footer is taken off the list.
            this.getListView().removeFooterView(this.loadingFooterView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPage = 1;
        // Page 1 is requested as soon as the fragment is created.
        getData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return mSwipeRefreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText("無資料");

        this.loadingFooterView = new ProgressBar(getActivity());
        // The footer is added before setListAdapter below, as older platform versions require.
        getListView().addFooterView(this.loadingFooterView);



        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getData();
            }
        });

        setListAdapter(new CybelioAlbumAdapter());



        // The list stays hidden until the first response or error calls setListShown(true).
        setListShown(false);
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
    public void onClick(View view) {
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.

            final int position = Integer.parseInt(view.getTag().toString());
            AlbumContainer album = (AlbumContainer)this.getAdapter().getItem(position);

            // Types other than FOLDER and SET are ignored.
            switch ( album.type ) {
                case FOLDER:
                    mListener.onFolderClick(album.id);
                    break;
                case SET:
                    mListener.onSetClick(album.id);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {

        public void onFolderClick(String id);
        public void onSetClick(String id);
    }


    /**
     * Set the {@link SwipeRefreshLayout.OnRefreshListener} to listen for
     * initiated refreshes.
     * <p>
     * The listener will only be called for refreshes triggered by the user.
     *
     * @param listener Listener to set
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Returns whether the {@link SwipeRefreshLayout} is currently refreshing or not.
     */
    public boolean isRefreshing() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    /**
     * Notify the widget that refresh state has changed. Do not call this when
     * refresh is triggered by a swipe gesture.
     *
     * @param refreshing Whether or not the view should show refresh progress.
     */
    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * One or more colors to use through the refresh process.
     */
    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        mSwipeRefreshLayout.setColorSchemeResources(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    /**
     * @return The {@link SwipeRefreshLayout} that this fragment
     * is managing.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }


    /**
     * Subclass SwipeRefreshLayout to support checking if the ListView can be scrolled.
     */
    private class ListFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * Signals when a 'swipe-to-refresh' is possible.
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

    /**
     * Kept in a field so the token-refresh callback inside LoadNextPageData can reach the current
     * helper.
     */
    private CybelioApiHelper apiHelper;

    private class CybelioAlbumAdapter extends TwoColumnListAdapter {

        @Override
        protected View getItemView() {
            return View.inflate(getActivity(), R.layout.list_item_album, null);
        }

        @Override
        protected Context getContext() {
            return CybelioAlbumFragment.this.getActivity();
        }

        @Override
        protected View.OnClickListener getItemClickListener() {
            return CybelioAlbumFragment.this;
        }

        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }


        @Override
        public void setData(List<?> listData) {
            // The given list itself is kept; appendData later adds into it.
            this.listData = listData;
            this.refreshCount();
        }

        @Override
        protected void setItemData(View view, int position) {
            final AlbumContainer item = (AlbumContainer)getItem(position);
            if( item == null ) {
                return;
            }

            view.setTag(position);

            NetworkImageView coverImage = (NetworkImageView)view.findViewById(android.R.id.icon);
            coverImage.setImageUrl(item.thumb, Helper.getImageLoader(Helper.getRequestQueue(getActivity())));

            TextView titleText = (TextView)view.findViewById(android.R.id.text1);
            // The type name is shown before the title, for example "FOLDER: name".
            titleText.setText(item.type+": "+item.title);
        }

        @Override
        public void appendData(List<?> listData) {
            // The existing list must be an ArrayList, or this cast fails.
            if (this.listData != null) {
                ((ArrayList) this.listData).addAll(listData);
            } else {
                this.listData = listData;
            }
            this.refreshCount();
        }

        @Override
        protected void LoadNextPageData() {
            // While a load is running, or after the last page, calls from the adapter are ignored.
            if (isNextLoading) return;
            isNextLoading = true;

            apiHelper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {
                @Override
                public void onError(String msg, String code) {
                    if (getActivity() == null) return;
                    Helper.log("error:"+msg+"code :"+code);
                    super.onError(msg, code);

                    if (msg.compareTo("The access token provided is invalid") == 0) {
                        String refreshToken = CYBELIO.getOauthRefreshToken(getActivity().getApplicationContext());
                        Helper.refreshTokenWhenExpired(refreshToken, getActivity().getApplicationContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                apiHelper.getSetAndFolderList(currentPage);
                                LoadNextPageData();
                            }
                        });
                    }
                }
                @Override
                public void onGetSetAndFolderList(SetAndFolderList list) {
                    if (getActivity() == null) return;

                    getAdapter().appendData(list.setfolders);
                    getAdapter().notifyDataSetChanged();

                    onDataGot(list);
                }
            });


            apiHelper.setBloggerName(Helper.getUserId(getActivity()));
            // The page number is advanced before the request, so onDataGot checks against the page
            // just requested.
            apiHelper.getSetAndFolderList(++currentPage);
        }

    }
}
