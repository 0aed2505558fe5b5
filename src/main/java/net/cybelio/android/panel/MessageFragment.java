/*
 * Shows the blogger's comments as a paged list with pull-to-refresh, multi-select and automatic
 * loading of further pages. getCommentList fetches page 1 for a status filter and replaces every
 * row; getNextCommentList appends the following page and is started from the adapter's getView
 * when the row at loadPos is drawn. Both share the isLoading flag, so one request runs at a time,
 * and both update currentPage and totalPage from each response. The host must be a
 * MainPageActivity that also implements OnMessageFragmentInteractionListener, which receives
 * opened messages.
 */
package net.cybelio.android.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cybelio.android.panel.view.MessageListItemView;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Comment;
import net.cybelio.sdk.response.CommentList;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

public class MessageFragment extends BaseListFragmnet {

    private MessageListAdapter adapter;

    /**
     * Page count reported for the current filter; starting at 1 means no next page is asked for
     * before the first response.
     */
    private int totalPage=1;

    /**
     * Page most recently received, taken from the response rather than from the request.
     */
    private int currentPage=1;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Sent as the page size and also used to derive totalPage, so both sides agree on paging.
     */
    private static final int PER_PAGE = 16;

    private String userName;

    /**
     * Last filter passed to getCommentList; pull-to-refresh and next-page requests reuse it.
     */
    private MainPageActivity.MessageFilter filter;
    /**
     * True while a list request is outstanding; set before the call and cleared in every success
     * and error callback.
     */
    private boolean isLoading = false;


    private LinearLayout mLinearLayout;

    private ProgressBar footer;

    private MultiChoiceListener choiceListener;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private OnMessageFragmentInteractionListener mListener;

    /**
     * Loading indicator from R.layout.loading, hidden once a full list arrives or the first load
     * fails.
     */
    private View loadingView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageFragment.
     */
    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MessageListAdapter();
        userName = Helper.getUserId(getActivity());

        // Casts the host to MainPageActivity, so any other host throws ClassCastException here;
        // onAttach has already run, so getActivity is set.
        choiceListener = ((MainPageActivity)getActivity()).getMessageChoiceListener();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The ListFragment's view is wrapped in a SwipeRefreshLayout subclass whose scroll check
        // lets a pull start only at the top, and the loading layout is placed ahead of it in a
        // LinearLayout that becomes the fragment's root.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());

        mLinearLayout = new LinearLayout(container.getContext());

        View v = inflater.inflate(
                R.layout.loading, container, false
        );

        loadingView = v.findViewById(R.id.loading);
        mSwipeRefreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLinearLayout.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearLayout.addView(mSwipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        return mLinearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ListFragment's own progress view is dropped at once; loadingView takes its place until
        // data arrives.
        setListShown(true);

        setEmptyText(getActivity().getString(R.string.no_message));

        // Modal multi-choice lets a long press start the activity's action mode, whose
        // isChoiceMode flag the click handler and adapter read.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(choiceListener);

        footer = new ProgressBar(getActivity());
        // Added as not selectable, so taps on the spinner never reach onListItemClick; it sits
        // after all rows, so list positions equal data indices.
        getListView().addFooterView(footer,null, false);

        setColorScheme(
                R.color.base_blue,
                R.color.base_blue,
                R.color.base_blue,
                R.color.base_blue
        );

        // A pull resets to page 1 and reloads with the remembered filter, replacing the whole
        // list.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getCommentList(filter);
            }
        });

        // The first load uses the noreply filter, which getCommentList then stores in filter.
        getCommentList(MainPageActivity.MessageFilter.noreply);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMessageFragmentInteractionListener) activity;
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
    public void onStart() {
        super.onStart();
        if(adapter == null) return;
        // Rebuilds the visible rows from the Comment objects, so read flags set through
        // setAlreadyRead while stopped are shown.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // While the action mode is active a tap only checks the row and no message opens.
        if ( choiceListener.isChoiceMode ) {
            getListView().setItemChecked(position, true);
            return;
        }
        // read_at is set before the callback so the row draws as normal rather than unread next
        // time, unless the comment has a reply.
        setAlreadyRead(position);
        mListener.onMessageClick(adapter.getData().get(position));
    }

    public void setAlreadyRead(int position) {
        adapter.getData().get(position).read_at = 1;
    }

    public void setAlreadyRead(String id) {
        // Every comment with this id is marked and an unknown id changes nothing; nothing is
        // redrawn here, so onStart or the next getView shows it.
        for ( Comment c : adapter.getData() ) {
            if ( c.id.equals(id) ) {
                c.read_at = 1;
            }
        }
    }

    public void getCommentList(MainPageActivity.MessageFilter filter) {
        Helper.log("getCommentList is loading:" + isLoading);

        // A call while another request runs is dropped, and a pull's spinner stopped.
        if ( isLoading ) {
            getSwipeRefreshLayout().setRefreshing(false);
            return;
        }

        isLoading = true;

        this.filter = filter;
        CybelioApiHelper helper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {
            @Override
            public void onError(String msg, String code) {
                Helper.log("error:" + msg + "code :" + code);
                isLoading = false;
                getSwipeRefreshLayout().setRefreshing(false);
                loadingView.setVisibility(View.GONE);

                //error:access token invalid
                if (msg.compareTo("The access token provided is invalid") == 0) {
                    String refreshToken = CYBELIO.getOauthRefreshToken(getActivity());
                    Helper.refreshTokenWhenExpired(refreshToken, getActivity(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            currentPage = 1;
                            getCommentList(filter);
                        }
                    });
                } else {
                    Helper.toast(getActivity(), msg);
                }

            }
            @Override
            public void onGetCommentList(CommentList list) {
                Helper.log("onGetCommentList");
                // E.g. total 40 gives ceil(40 / 16.0) = 3 pages; total 0 gives 0.
                totalPage = (int)Math.ceil(list.total * 1.0 / PER_PAGE);
                currentPage = list.page;

                if (list.comments != null && list.comments.size() > 0 ) {
                    // With more pages left, the second-to-last row becomes the trigger: 16
                    // comments give loadPos 14, so drawing row 14 fetches page 2 before the bottom
                    // is reached.
                    if ( currentPage < totalPage ) {
                        loadPos = list.comments.size() - 2;
                    }
                    setData(list.comments);
                } else {
                        // A null or empty result still goes through setData, so old rows are
                        // replaced by none and the empty text shows.
                        setData(new ArrayList<Comment>());
                }
                getSwipeRefreshLayout().setRefreshing(false);
                isLoading = false;
            }
        });
        // The all filter sends no status; any other filter sends its enum constant name.
        String status_filter = filter == MainPageActivity.MessageFilter.all ? null : filter.name();
        helper.setBloggerName(userName);
        helper.setDefaultPerPage(PER_PAGE);
        // Always page 1, newest first; currentPage is then taken from the response.
        helper.getCommentList(status_filter, "date-posted-desc", 1);
    }

    private void getNextCommentList() {
        Helper.log("getNextCommentList is loading:" + isLoading);
        if ( isLoading ) return;
        isLoading = true;

        // isLoading was already set, so this early return must clear it. E.g. with 40 comments,
        // currentPage 3 gives page 4 > totalPage 3 and nothing is requested.
        int page = currentPage + 1;
        if ( page > totalPage ) {
            isLoading = false;
            return;
        }
        CybelioApiHelper helper = CYBELIO.getApiHelper(getActivity(), new CybelioApiResponseListener() {
            @Override
            public void onError(String msg, String code) {
                Helper.log("error:" + msg + "code :" + code);
                // Other errors are only logged here, and loadPos is unchanged, so drawing the
                // trigger row again retries.
                isLoading = false;

                if (msg.compareTo("The access token provided is invalid") == 0) {
                    String refreshToken = CYBELIO.getOauthRefreshToken(getActivity());
                    Helper.refreshTokenWhenExpired(refreshToken, getActivity(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            // currentPage still holds the last loaded page, so the same next page
                            // is asked for again.
                            getNextCommentList();
                        }
                    });
                }
            }
            @Override
            public void onGetCommentList(CommentList list) {
                Helper.log("onGetCommentList");
                totalPage = (int)Math.ceil(list.total * 1.0 / PER_PAGE);
                currentPage = list.page;
                // addData skips null or empty pages and notifies the list itself.
                adapter.addData(list.comments);
                // Reaching the last page, e.g. page 3 of 3, hides the spinner for good.
                if ( currentPage == totalPage ) {
                    footer.setVisibility(View.GONE);
                }

                // The trigger moves to the new second-to-last row: after page 2 the count is 32
                // and row 30 asks for page 3; after page 3 row 38 asks, and the page check stops
                // it.
                loadPos = adapter.getCount() - 2;
                isLoading = false;
            }
        });

        String status_filter = filter == MainPageActivity.MessageFilter.all ? null : filter.name();
        helper.setBloggerName(userName);
        helper.setDefaultPerPage(PER_PAGE);
        helper.getCommentList(status_filter, "date-posted-desc", page);
    }

    private void setData(List<Comment> list) {
        adapter.setData(list);
        // The spinner shows only when there is more than one page.
        if ( totalPage > 1 ) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
        // The adapter is attached only once the first data arrives and re-set on each full reload,
        // which makes the list rebuild.
        setListAdapter(adapter);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Row whose drawing starts the next page; -1 until a response sets it, so no row triggers.
     */
    private int loadPos = -1;
    public class MessageListAdapter extends BaseAdapter {
        /**
         * Cached row count for getCount; it changes only through setData and addData, not through
         * edits to the list from getData.
         */
        private int size=0;

        public void setData(List<Comment> comments) {
            // A null list is ignored and the previous rows stay; an empty one clears them.
            if(comments == null) return;
            this.data = comments;
            this.size = data.size();
        }
        public List<Comment> getData() {
            return this.data;
        }

        /**
         * Appends to the list given to setData, so that list must support addAll.
         */
        public void addData(List<Comment> comments) {
            if(comments == null || comments.size() == 0) return;
            if (data == null) {
                data = new ArrayList<Comment>();
            }
            data.addAll(comments);
            this.size = data.size();
            notifyDataSetChanged() ;
        }

        private List<Comment> data;

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MessageListItemView view;
            // Rows are reused through convertView; every field below is set on each call, so
            // nothing from a previous comment carries over.
            if (convertView == null) {
                view = (MessageListItemView) View.inflate(getActivity(), R.layout.listitem_message, null);
            } else {
                view = (MessageListItemView) convertView;
            }

            Comment message = getItem(position);
            view.setSpamMode(message.is_spam);
            view.setType(!message.is_open);
            view.setTitle(message.article == null ? "" : message.article.title);
            // Author and body are joined as HTML, so markup inside body is rendered; the author
            // appears in blue.
            view.setSummary(
                Html.fromHtml(
                    "<font color='#0066ff'>" + message.author + "</font> " + message.body
                )
            );

            ImageLoader loader = new ImageLoader(Helper.getRequestQueue(getActivity()), Helper.getImageCache());
            view.getUserIcon().setImageUrl(message.avatar, loader);


            // A reply outranks unread, and read_at 0 means unread.
            if ( message.reply != null ) {
                view.setStatus(MessageListItemView.Status.replyed);
            } else if ( message.read_at == 0 ) {
                //not read
                view.setStatus(MessageListItemView.Status.unread);
            } else {
                view.setStatus(MessageListItemView.Status.normal);
            }

            view.setTime(Helper.formatTime(message.created_at));

            if ( choiceListener.isChoiceMode ) {
                view.startCheckMode();
            } else {
                view.finishCheckMode();
            }

            // Drawing the trigger row starts the next page; isLoading keeps repeated draws from
            // sending it twice.
            if ( position == loadPos ) {
                getNextCommentList();
            }

            return view;
        }

        @Override
        public int getCount() {
            return this.size;
        }

        @Override
        public Comment getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    public interface OnMessageFragmentInteractionListener {
        public void onMessageClick(Comment message);
    }

    public List<Comment> getCheckedData() {
        List<Comment> data = adapter.getData();
        // Null before any data; otherwise the checked comments in list order, possibly none.
        if ( data == null ) return null;
        List<Comment> messages = new ArrayList<Comment>();
        // Positions missing from the array read as false.
        SparseBooleanArray checkStatuses = getListView().getCheckedItemPositions();
        int size = data.size();

        for ( int i = 0;i < size; ++i ) {
            if ( checkStatuses.get(i) ) {
                messages.add(data.get(i));
            }
        }
        return messages;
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
            // A hidden list reports it cannot scroll, so a pull may start.
            if (listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }

    private static boolean canListViewScrollUp(ListView listView) {
        // Direction -1 asks whether the list can still scroll toward its top.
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
