/*
 * Shows the user's articles in a paged list fragment, fetching PER_PAGE rows at a time through the
 * SDK api helper and appending each page to ArticleListAdapter. The paging state (currentPage,
 * totalPage, loadPos, isLoading) is shared by getNextArticleList, its response callback and the
 * adapter's getView, which asks for the next page when the row at loadPos is drawn.
 * Pull-to-refresh, onResume with the Helper flag set, the reload tap and a token refresh all reset
 * that state the same way before calling getNextArticleList again. Each row's more icon opens a
 * popup with edit, view and delete actions, which act on currentPos and clickedListId. List
 * scrolling drives the height of a SliceMenu sidebar, which is built once the sidebar has been
 * laid out.
 */
package net.cybelio.android.panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cybelio.android.panel.edit.NewArticleActivity;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Article;
import net.cybelio.sdk.response.ArticleList;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ArticleFragment.OnArticleFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ArticleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticleFragment extends BaseListFragmnet implements GestureDetector.OnGestureListener{
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ProgressBar footer;
    /**
     * Page size sent with every list request and used to turn the server's total into a page
     * count.
     */
    private static final int PER_PAGE = 20;

    private ArticleListAdapter adapter;
    private OnArticleFragmentInteractionListener mListener;
    private ArticleFragment _this = this;
    private Animation animUp, animDown;
    /**
     * Popup entries in the form label::suffix; menuAdapter splits on :: and shows only the label,
     * so every entry needs the separator.
     */
    public String[] popUpContents;
    public PopupWindow popupWindowMenu;
    /**
     * currentCount is the scrollY baseline that the menu thresholds are measured from and is reset
     * on each touch down. currentPos is the row whose more icon was tapped last; the popup actions
     * and the delete dialog act on it. currentSize is overwritten with each page's size.
     */
    private int currentCount = 0, currentSize = 0, currentPos;
    private ListView lv;
    /**
     * Estimated scroll offset computed in the list scroll listener; it also decides whether
     * pull-to-refresh is enabled.
     */
    private int scrollY = 0;
    public SliceMenu slideMenu;
    private float startY;
    private LinearLayout menu, toggleArea, toggleBtn, toggleBtn2;
    /**
     * Id of the article whose more icon was tapped last; confirmDelDialog passes it to
     * deleteArticleList.
     */
    private String clickedListId;

    private TextView addArticle;
    private GestureDetector mGestureDetector;
    /**
     * Full and reduced sidebar heights, measured once in the global layout listener and handed to
     * SliceMenu.
     */
    private int slideMenuHeight_singleLine, slideMenuHeight;
    private List<String> menuList;
    private View myFragmentView;
    private String[] arrayEditType = {"草稿","公開","密碼","隱藏","好友","共同作者"};
    /**
     * Page count from the last response; starting at 1 lets the first request for page 1 pass the
     * bound check.
     */
    private int totalPage = 1;
    /**
     * Last page number applied. The next request asks for currentPage + 1, and 0 means nothing has
     * been loaded yet.
     */
    private int currentPage = 0;
    private ArticleList articleList;
    /**
     * Set while a page request is in flight, so getView and refreshes don't send duplicate
     * requests.
     */
    private boolean isLoading = false;
    /**
     * Adapter position whose drawing triggers the next page. At -1 it matches no row, so nothing
     * loads ahead until a page has arrived.
     */
    private int loadPos = -1;


    private Button btnStimulusVouchersDescriptionPage;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public ArticleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment ArticleFragment.
     */
    public static ArticleFragment newInstance(String param1, String param2) {
        // The arguments go into a Bundle so they survive the fragment being re-created; onCreate
        // reads them back.
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume(){
        // When the flag read through Helper is set, the list is reset and refetched from page 1.
        // The flag is then cleared so later resumes keep the current list.
        if(Helper.getArticlePublishNew(myFragmentView.getContext())){
            // This is the reset shared by every reload path. totalPage goes back to 1 so page 1
            // passes the bound check, and isLoading is cleared so the request isn't skipped. The
            // rows are removed so the next response starts from an empty list.
            totalPage = 1;
            loadPos = -1;
            currentPage = 0;
            isLoading = false;
            if(adapter.data != null){
                adapter.data.removeAll(adapter.data);
            }
            getNextArticleList();
            Helper.setArticlePublishNew(myFragmentView.getContext(), false);
        }
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The first page is requested here, before onViewCreated creates the footer and adapter.
        // With currentPage 0 and totalPage 1 the request is for page 1, so the branch that touches
        // the footer is not taken.
        myFragmentView = inflater.inflate(R.layout.fragment_article, container, false);
        lv = (ListView) myFragmentView.findViewById(android.R.id.list);
        isLoading = false;
        currentPage = 0;
        getNextArticleList();
        mSwipeRefreshLayout = (SwipeRefreshLayout)myFragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_blue, R.color.base_blue, R.color.base_blue, R.color.base_blue);
        mSwipeRefreshLayout.canChildScrollUp();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Waits one second before resetting. The spinner is cleared right after the reload
                // is sent, not when its response arrives.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        totalPage = 1;
                        loadPos = -1;
                        currentPage = 0;
                        isLoading = false;
                        if(adapter.data != null){
                            adapter.data.removeAll(adapter.data);
                        }
                        getNextArticleList();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        // List touches are forwarded to this detector. Only onDown does any work: it saves scrollY
        // as the baseline for the menu thresholds.
        mGestureDetector = new GestureDetector(myFragmentView.getContext(),this);
        mGestureDetector.setIsLongpressEnabled(false);

        menuList = new ArrayList<String>();

        // The :: part is dropped when rendering, and the click handler goes by row position, so
        // this order fixes which switch case edit, view and delete map to.
        menuList.add("編輯::1");
        menuList.add("瀏覽::2");
        menuList.add("刪除::3");

        // popUpContents must be filled before popupWindowArticle runs, because that method builds
        // its adapter from it.
        popUpContents = new String[menuList.size()];
        menuList.toArray(popUpContents);
        popupWindowMenu = popupWindowArticle();

        toggleBtn = (LinearLayout) myFragmentView.findViewById(R.id.toggle_btn);
        toggleBtn2 = (LinearLayout) myFragmentView.findViewById(R.id.toggle_btn2);
        toggleArea =(LinearLayout) myFragmentView.findViewById(R.id.blog_sidebar);

        addArticle = (TextView)myFragmentView.findViewById(R.id.add_article);
        addArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts each new-article tap in Helper. It then sets the stored article id to "0"
                // and clears the stored phone image and edit mode before opening the editor.
                Helper.setArticleCount(getActivity().getApplicationContext(), Helper.getArticleCount(getActivity().getApplicationContext()) + 1); //記算新增一次文章 ， 就 +1
                Helper.setArticleId(myFragmentView.getContext(),"0");
                Helper.setArticleImageFromPhone(myFragmentView.getContext(),null);
                Helper.setArticleEditMode(myFragmentView.getContext(), null);

                ((BaseActivity) myFragmentView.getContext()).startPageAni(NewArticleActivity.class, BaseActivity.Type.fade_in);
            }
        });

        LinearLayout blogLayout = (LinearLayout) myFragmentView.findViewById(R.id.article_menu_layout);
        menu = (LinearLayout) myFragmentView.findViewById(R.id.blog_sidebar);

        // The sidebar's height is unknown until layout, so SliceMenu is built in the first global
        // layout pass.
        menu.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Worked example: a 500 px sidebar gives round(479.0) = 479 for the full
                        // height, and round(479 * 0.682) = round(326.678) = 327 for the
                        // single-line height.
                        slideMenuHeight = (int) Math.round(menu.getHeight()*0.958);
                        slideMenuHeight_singleLine = (int) Math.round(slideMenuHeight*0.682);
                        // slideMenu stays null until this runs, and the list's touch and scroll
                        // listeners dereference it.
                        slideMenu = new SliceMenu(myFragmentView.getContext(), lv, toggleBtn,toggleBtn2,toggleArea, -1, -1, slideMenuHeight, slideMenuHeight_singleLine);
                        slideMenu.fillPanelContainer(menu);
                        // Removing the listener keeps later layout passes from building another
                        // SliceMenu.
                        menu.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }



                });
        return myFragmentView;
    }


    @Override
    public void setEmptyText(CharSequence text) {
        // The empty view is hidden before its text is set, so the no-article text is assigned but
        // stays invisible.
        TextView emptyView = (TextView)getListView().getEmptyView();
        emptyView.setVisibility(View.GONE);

        emptyView.setText(text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Create an empty adapter we will use to display the loaded data.
        footer = new ProgressBar(myFragmentView.getContext());
        // Runs after onCreateView, so myFragmentView is already set here.
        setEmptyText(myFragmentView.getContext().getString(R.string.no_article));
        // The footer is added before setListAdapter, which older platform versions require, and is
        // marked not selectable so taps on it aren't item clicks.
        getListView().addFooterView(footer, null, false);
        // The adapter is created only here; the reset paths and the page callbacks read
        // adapter.data and rely on this having run.
        adapter = new ArticleListAdapter();
        setListAdapter(adapter);
    }



    /**
     * Replaces all rows and shows the footer spinner only while more than one page exists.
     */
    private void setData(ArrayList<Article> data) {
        adapter.setData(data);

        if(totalPage>1)
            footer.setVisibility(View.VISIBLE);
        else
            footer.setVisibility(View.GONE);
    }

    /**
     * Sends a delete for one article id under the user's blog name. The row has already been
     * removed from the list when this runs, and on failure it is not put back; errors are only
     * reported.
     */
    private void deleteArticleList(final String articleId) {
        CybelioApiHelper api_helper = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {


            @Override
            public void onError(String strError, String nError) {
                Helper.log("error:" + strError + "code :" + nError);
                Activity activity = (Activity) myFragmentView.getContext();

                // A network failure with no code shows a dialog and stops. Other errors show a
                // dialog only while the activity is not finishing, using Helper's message for the
                // code when it has one.
                if (nError == null && strError == "網路連線失敗") {
                    dialog("讀取失敗", "網路連線失敗");
                    return;
                }  else{
                    if (!activity.isFinishing()) {
                        if(Helper.getErrMsg(nError) != null) {
                            dialog("儲存失敗", Helper.getErrMsg(nError));
                        }else{
                            dialog("儲存失敗", "輸入資料有誤! \n"+strError);
                        }
                    }
                }

                // An invalid token triggers a refresh with the stored refresh token and skips the
                // toast below.
                if (strError.compareTo("The access token provided is invalid") == 0) {
                    Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            // The retry after a token refresh deletes the same article, whatever
                            // row has been picked from the menu since.
                            deleteArticleList(articleId);
                        }
                    });
                    return;
                }
                // Reached for every error other than a network failure or an invalid token, after
                // the dialog.
                Helper.toast(myFragmentView.getContext(), strError);

            }

            @Override
            public void onDeleteArticle(BasicResponse basicResponse) {
                super.onDeleteArticle(basicResponse);
            }
        });
        // The blog name is the user id stored in Helper; it must be set before the request is
        // made.
        api_helper.setBloggerName(Helper.getUserId(myFragmentView.getContext()));
        api_helper.deleteArticle(articleId);

    }
    /**
     * Requests page currentPage + 1 unless a request is pending or every page is loaded. Example:
     * after page 1 of 45 articles totalPage is 3, so pages 2 and 3 may follow. A fourth call
     * computes page 4 > 3, hides the footer and returns with isLoading still true, which blocks
     * further calls until a reset clears it.
     */
    private void getNextArticleList() {
        Helper.log("IsLoading=" + isLoading);
        if (isLoading) return;
        isLoading = true;
        Helper.log("Total Pages=" + totalPage);
        int page = currentPage+1;
        if (page > totalPage) {
            Helper.log("page>totalPage="+page+"  "+totalPage);
            footer.setVisibility(View.GONE);
            return;
        }
        // The listener compares the page captured from this call with currentPage to match each
        // response to its request.
        CybelioApiHelper api_helper = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {


            @Override
            public void onError(String strError, String nError) {
                Helper.log("error:" + strError + "code :" + nError);
                Activity activity = (Activity) myFragmentView.getContext();

                // This path clears isLoading, then returns before the reload UI is shown.
                if (nError == null && strError == "網路連線失敗") {
                    dialog("讀取失敗", "網路連線失敗");
                    isLoading=false;
                    return;
                }  else{
                    if (!activity.isFinishing()) {
                        if(Helper.getErrMsg(nError) != null) {
                            dialog("讀取失敗", Helper.getErrMsg(nError));
                        }else{
                            dialog("讀取失敗", strError);
                        }
                    }
                }
                // Failure UI: shows the reload text, hides the spinner and sets a failure message.
                // Tapping the loading area then resets paging and starts again from page 1.
                isLoading=false;
                myFragmentView.findViewById(R.id.textReload).setVisibility(View.VISIBLE);
                myFragmentView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                ((TextView) myFragmentView.findViewById(R.id.login_status_message)).setText("資料載入失敗！");
                myFragmentView.findViewById(R.id.loading_progress).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        totalPage = 1;
                        loadPos = -1;
                        currentPage = 0;
                        isLoading = false;
                        if(adapter.data != null){
                            adapter.data.removeAll(adapter.data);
                        }
                        getNextArticleList();
                    }
                });
                // On an invalid token, the refresh callback runs the full reset and reload, and
                // the toast below is skipped.
                if (strError.compareTo("The access token provided is invalid") == 0) {
                    Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            totalPage = 1;
                            loadPos = -1;
                            currentPage = 0;
                            isLoading = false;
                            if(adapter.data != null){
                                adapter.data.removeAll(adapter.data);
                            }
                            getNextArticleList();
                        }
                    });
                    return;
                }
                Helper.toast(myFragmentView.getContext(), strError);

            }

            @Override
            public void onGetAllArticleList(final ArticleList res) {
                // A page asked for before the list was reset is stale and dropped.
                if (page != currentPage + 1) return;
                // Only reached for the page that is still expected.
                myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                articleList = res;
                // With no article list the callback stops here with isLoading still true, so no
                // further page is requested until a reset.
                if(articleList.articles == null )
                    return;

                // Example: a total of 45 with PER_PAGE 20 gives ceil(2.25) = 3 pages; 40 gives
                // exactly 2; a total of 0 gives 0.
                totalPage = (int) Math.ceil(articleList.total * 1.0 / PER_PAGE);
                currentSize = articleList.articles.size();
                final ArrayList<Article> items = articleList.articles;
                // An empty page also leaves isLoading set and currentPage unchanged.
                if(res != null  && articleList.articles.size() > 0) {
                    if(currentPage < totalPage){
                        loadPos = articleList.articles.size() - 2;
                    }
                    totalPage = (int) Math.ceil(articleList.total * 1.0 / PER_PAGE); //totalPages
                    // currentPage takes the page number the server reports, not the one requested.
                    // A reported 0 replaces the rows; any other value appends them.
                    currentPage = articleList.page;

                    if (currentPage == 0) {
                        setData(items);
                    } else {
                        adapter.addData(items);
                    }

                    // Once the reported page equals the page count, the footer spinner is hidden.
                    if (currentPage == totalPage)
                        footer.setVisibility(View.GONE);

                    // Example: after two pages of 20 rows the adapter holds 40, so drawing row 38
                    // requests the next page.
                    loadPos = adapter.getCount() - 2;
                    isLoading = false;
                }
                // The base listener is called only after the adapter has been updated.
                super.onGetAllArticleList(articleList);
            }
        });
        api_helper.setBloggerName(Helper.getUserId(myFragmentView.getContext()));
        api_helper.setDefaultPerPage(PER_PAGE);
        api_helper.getAllArticleList(page, PER_PAGE);


    }

    /**
     * Asks the user to confirm. On OK, the row at currentPos is removed locally first, and the
     * request uses clickedListId; both were set by the last more-icon tap.
     */
    public void confirmDelDialog(String title,String msg){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myFragmentView.getContext());
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.data.remove(currentPos);
                // setData recomputes the cached size that getCount returns; without it the list
                // would still report the old count.
                adapter.setData(adapter.data);
                adapter.notifyDataSetChanged();
                deleteArticleList(clickedListId);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
// 展示這個對話框
        dialog.show();
    }
    /**
     * Handles taps on popup rows; every action works on the article at currentPos.
     */
    public class MenuDropdownOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Context mContext = view.getContext();
            // Plays a 10 ms fade-in on the tapped row as the popup closes.
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            animation.setDuration(10);
            view.startAnimation(animation);

            popupWindowMenu.dismiss();
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // The tag is the row position set by menuAdapter, so the values 0, 1 and 2 follow
            // menuList order.
            String tag = tv.getTag().toString();

            Map<String,Object> clickedArticleMap = new HashMap<>();

            int tagInt = Integer.valueOf(tag);
            switch (tagInt) {
                case 0: //編輯
                    // Articles whose status is not 1, 2 or 4 still open in the editor, after a
                    // long toast.
                    if(adapter.getData().get(currentPos).status.compareTo("1") !=0 && adapter.getData().get(currentPos).status.compareTo("2") !=0 && adapter.getData().get(currentPos).status.compareTo("4") !=0 )
                        Helper.toast(myFragmentView.getContext(), "非公開文章無法在行動管家上進行儲存，本文章儲存後將會被設定為公開，若不要公開，請回到 PC 進行編輯",Toast.LENGTH_LONG);

                    Helper.setArticleImageFromPhone(myFragmentView.getContext(), null);
                    // The editor gets this article's id from Helper storage; nothing is passed
                    // through the intent.
                    Helper.setArticleId(myFragmentView.getContext(),adapter.getData().get(currentPos).id);
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(NewArticleActivity.class, BaseActivity.Type.fade_in);
                    break;
                case 1: //瀏覽
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the post in a browser, using an address built from the user id and the
                    // article id.
                    intent.setData(Uri.parse("https://"+Helper.getUserId(mContext)+".cybelio.net/blog/post/"+ adapter.getData().get(currentPos).id));
                    startActivity(intent);

                    break;
                case 2: //刪除
                    // Deletion waits for the confirm dialog, which reads currentPos and
                    // clickedListId when OK is pressed.
                    confirmDelDialog("刪除文章","是否刪除文章?");

                    break;

            }
        }
    }

    /**
     * Builds a white, single-line, 18 sp TextView for each entry, showing the text before :: and
     * tagged with its position. A new view is created on every call and convertView is ignored.
     */
    private ArrayAdapter<String> menuAdapter(String[] items) {
        return new ArrayAdapter<String>(myFragmentView.getContext(),
                android.R.layout.simple_list_item_1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String[] st = getItem(position).split("::");
                String text = st[0];
                String tag = st[1];
                TextView tv = new TextView(myFragmentView.getContext());

                tv.setText(text);
                tv.setTag(position);
                tv.setTextSize(18);
                tv.setPadding(10, 10, 10, 10);
                tv.setMaxLines(1);
                tv.setTextColor(Color.WHITE);

                return tv;
            }

        };
    }
    /**
     * Creates a focusable popup, 250 px wide and as tall as its list, whose row clicks go to
     * MenuDropdownOnItemClickListener.
     */
    public PopupWindow popupWindowArticle() {
        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(myFragmentView.getContext());
        ListView listView = new ListView(myFragmentView.getContext());


        listView.setAdapter(menuAdapter(popUpContents));
        listView.setOnItemClickListener(new MenuDropdownOnItemClickListener());
        popupWindow.setFocusable(true);
        popupWindow.setWidth(250);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    /**
     * Forwards the Uri to the host activity only while attached, because onDetach clears
     * mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onArticleFragmentInteraction(uri);
        }
    }

    /**
     * One-button alert used by both error handlers.
     */
    public void dialog(String title,String msg){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(myFragmentView.getContext());
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
// 展示這個對話框
        dialog.show();
    }


    /**
     * Holds the article rows. getCount returns a cached size that only setData and addData
     * refresh, so changes made directly to data show only after one of them runs.
     */
    public class ArticleListAdapter extends BaseAdapter {

        // A data structure to supply the data that will be used
        // to create view
        public ArrayList<Article> data;
        private int size = 0;

        /**
         * Keeps the given list itself, not a copy, so later addData calls grow the caller's list.
         */
        public void setData(ArrayList<Article> arrList) {
            this.data = arrList;
            size = data.size();

            if(totalPage>1)
                footer.setVisibility(View.VISIBLE);
            else
                footer.setVisibility(View.GONE);

            notifyDataSetChanged();
        }
        public ArrayList<Article> getData() {
            return data;
        }

        /**
         * Ignores null or empty pages. Otherwise the rows are appended, and a list is created if
         * none was set.
         */
        public void addData(ArrayList<Article> arrList) {
            if(arrList == null || arrList.size() == 0)
                return;

            if(data == null)
                data = new ArrayList();
            data.addAll(arrList);
            size = data.size();
            notifyDataSetChanged();
        }


        /**
         * Besides binding the row, every call re-installs the ListView's scroll, touch and
         * item-click listeners and starts the next page load when position equals loadPos.
         */
        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            View v = view;
            ImageView articleMore = null;

            if (v == null) {
                v = View.inflate(myFragmentView.getContext(), R.layout.listitem_article, null);
            }
            articleMore = (ImageView)v.findViewById(R.id.moreIcon);

            if(data.size() > position) {
                final Article currentArticle = getItem(position);
                // The row position is stored on the more icon so its click handler knows which
                // article it belongs to.
                articleMore.setTag(position);

                TextView title;
                TextView type;
                TextView dateTime;
                TextView hit_count;
                title = (TextView)v.findViewById(R.id.title);
                type  = (TextView)v.findViewById(R.id.type);
                dateTime = (TextView) v.findViewById(R.id.dateTime);
                hit_count = (TextView) v.findViewById(R.id.count);

                NetworkImageView articleUrl = (NetworkImageView) v.findViewById(R.id.article_img);
                articleUrl.setImageUrl(currentArticle.thumb, new ImageLoader(Helper.getRequestQueue(myFragmentView.getContext()), Helper.getImageCache()));

                // public_at holds seconds and must be numeric; it is multiplied by 1000 to get
                // milliseconds, so 1500 becomes 1500000.
                long timeStp = Long.parseLong(currentArticle.public_at);
                Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
                calendar.setTimeInMillis(timeStp*1000);
                String date = new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime());
                // status must parse as an int; values with no mapping show an empty label.
                type.setText(getEditType(Integer.parseInt(currentArticle.status)));
                dateTime.setText(date);
                title.setText(data.get(position).title);
                // The hit count falls back to "0" when info is missing.
                hit_count.setText(currentArticle.info == null ? "0" : String.valueOf(currentArticle.info.hit));
            }

            View.OnClickListener addArticleListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                ((BaseActivity) myFragmentView.getContext()).startPageAni(NewArticleActivity.class, BaseActivity.Type.fade_in);

                }
            };
            View.OnClickListener moreListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int tag = Integer.parseInt(String.valueOf(view.getTag()));


                    // Guards against an empty list. The tag names the tapped row, and both the id
                    // and the position are stored for the popup actions.
                    if(data.size() > 0){
                        Article currentArticle = getItem(tag);
                        clickedListId = currentArticle.id;
                        currentPos = tag;

                        popupWindowMenu.showAsDropDown(view, -5, 0);
                    }

                }
            };
            articleMore.setOnClickListener(moreListener);
            View.OnTouchListener touchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clears slideMenu's tap flag on every touch so the scroll listener can move
                    // the menu again, then passes the event to the detector. Returning false
                    // leaves normal list handling in place.
                    slideMenu.isTaped = false;

                    mGestureDetector.onTouchEvent(event);
                    return false;
                }
            };
            AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (lv.getChildAt(0) != null && !slideMenu.isTaped) {
                        // Worked example: first visible position 2 with its top at -100 gives (3 *
                        // 322 + 422) - 620 = 768.
                        scrollY = ((lv.getFirstVisiblePosition() + 1) * 322 + (322 - lv.getChildAt(0).getTop())) - 620;

                        // The menu moves only after scrolling past the baseline set on touch down:
                        // more than 425 when its height is -slideMenuHeight_singleLine, and more
                        // than 15 when it is 0. Each move makes the new scrollY the baseline.
                        if (scrollY - 425 > currentCount && slideMenu.getMenuHeight() == -slideMenuHeight_singleLine) {
                            slideMenu.setMenuHeight(slideMenuHeight);
                            slideMenu.tweenMenu();
                            currentCount = scrollY;
                        }
                        if (scrollY - 15 > currentCount && slideMenu.getMenuHeight() == 0) {
                            slideMenu.setMenuHeight(slideMenuHeight_singleLine);
                            slideMenu.tweenMenu();
                            currentCount = scrollY;
                        }
                    }

                    // Pull-to-refresh is enabled only when scrollY is 50 or less. With the first
                    // row at top 0, scrollY is (322 + 322) - 620 = 24.
                    if (scrollY <= 50) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
            };

            // Every getView call replaces these ListView listeners with new instances.
            lv.setOnScrollListener(scrollListener);
            lv.setOnTouchListener(touchListener);
            lv.setClickable(true);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(adapter.getData().size() == 0){
                        return;
                    }

                    // Only articles whose status is neither 1 nor 4 open in the browser; statuses
                    // 1 and 4 get a toast pointing the user to edit instead.
                    if(adapter.getData().get(position).status.compareTo("1") !=0 && adapter.getData().get(position).status.compareTo("4") !=0 ) {
                        if (adapter.getData().size() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://" + Helper.getUserId(myFragmentView.getContext()) + ".cybelio.net/blog/post/" + adapter.getData().get(position).id));
                            startActivity(intent);
                        }
                    }else {
                        Helper.toast(myFragmentView.getContext(), "您點選的文章為非公開文章，請改用編輯來瀏覽文章");
                    }

                }
            });

            // Drawing the row at loadPos, two before the end, requests the next page; isLoading
            // prevents repeat requests while it is in flight.
            if(position==loadPos){
                getNextArticleList();
            }
            return v;
        }



        @Override
        public int getCount() {
            return size;
        }

        @Override
        public Article getItem(int pos) {
            // Out-of-range positions return null instead of throwing.
            if(data.size() > pos)
                return data.get(pos);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Maps a status number to its label; 6 and any value outside 1 to 7 give an empty string.
         */
        String getEditType(int t){
            String s = "";
            switch (t){
                case 1:
                    s = "草稿";
                    break;
                case 2:
                    s = "公開";
                    break;
                case 3:
                    s = "密碼";
                    break;
                case 4:
                    s = "隱藏";
                    break;
                case 5:
                    s = "好友";
                    break;
                case 7:
                    s="共同作者";
                    break;

            }
            return s;
        }

    }

    /**
     * The host activity must implement the listener; otherwise attaching fails with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnArticleFragmentInteractionListener) activity;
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
    public boolean onDown(MotionEvent motionEvent) {

        currentCount = scrollY;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnArticleFragmentInteractionListener {
        /**
         * Called from onButtonPressed with the Uri it receives.
         */
        void onArticleFragmentInteraction(Uri uri);
    }
}
