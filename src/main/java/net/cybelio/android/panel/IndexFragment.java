/*
 * Builds a dashboard page showing the account's blog hit counts, revenue figures, the latest
 * invitation and today's top articles. onCreateView inflates the page and then sends the account
 * and invitation requests. Each account response is parsed from raw JSON and handed to
 * setDataToLayout. setDataToLayout fills the summary tiles and then requests today's hot articles,
 * which replace the previous rows in the index list. Pull-to-refresh repeats only the account
 * request, and the hot articles follow from it. Every callback reaches its views and context
 * through myFragmentView, so no request may be sent before onCreateView has inflated it.
 */
package net.cybelio.android.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.cybelio.android.panel.view.DisableableViewPager;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.AccountInfo;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.response.InvitationBean;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass
 * Activities that contain this fragment must implement the
 * {@link IndexFragment.OnIndexFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link IndexFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IndexFragment extends BaseFragment {


    static DisableableViewPager mViewPager;
    /**
     * Bundle keys that newInstance writes and onCreate reads back. Fragment arguments are restored
     * when the framework recreates the fragment, so values passed this way outlive a rebuild.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The host activity, cast in onAttach and cleared in onDetach. onButtonPressed checks it for
     * null, so a call after detach does nothing.
     */
    private OnIndexFragmentInteractionListener mListener;

    /**
     * The inflated root of the page. Every API callback below looks up views and takes its Context
     * through this field rather than through getView().
     */
    private View myFragmentView;
    /**
     * Replaced by a new helper with a new listener on each getApIAccountInfo call.
     */
    private CybelioApiHelper account;
    /**
     * Looked up again on every setDataToLayout call. They stay null until the first account
     * response that parses successfully.
     */
    private TextView daily = null;
    private TextView monthly = null;

    /**
     * The row being built in the current pass of the hot-article loop. The array keeps every row
     * created in that pass, so the next response can remove those rows from mLinearLayout before
     * it adds new ones. Without this, each refresh would append another set of rows.
     */
    private SubTextMoudle todayHotArticle;
    private ArrayList<SubTextMoudle> todayHotArticleArray;
    private LinearLayout mLinearLayout;

    private View myRelLayout;

    /**
     * Views of the invitation card. They are filled only by a successful getInviteInfor response.
     */
    private ShapeableImageView imageViewAvatar;
    private TextView tvBloger;
    private TextView tvPurpose;
    private TextView tvInvitationId;
    private TextView tvCreatedAt;
    private TextView tvMore;
    private ConstraintLayout clStoreInvite;

    SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView hit_difference_percentage_view;
    private TextView revenue_difference_percentage_view;


    private boolean isLoading = false;

    /**
     * Reset to "" at the start of each account response, so a status from an earlier response
     * cannot carry over when the new one has none. setDataToLayout reads it to decide whether to
     * override the revenue tile.
     */
    private String mibStatus;

    private TextView revenue_difference;

    /**
     * Lets the anonymous API listeners call showTimeout on the fragment, since inside them a plain
     * this means the listener.
     */
    private IndexFragment _this = this;

    public IndexFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IndexFragment.
     */
    public static IndexFragment newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle instead of fields, so onCreate can read
        // them even after the fragment has been recreated.
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        Helper.log("IndexPages!!!");
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myFragmentView = inflater.inflate(R.layout.fragment_index, container, false);

        isLoading = false;

        // Both requests are sent once myFragmentView is set, because their callbacks find views
        // and the Context through it.
        getApIAccountInfo();

        getInviteInfor();

        mSwipeRefreshLayout = myFragmentView.findViewById(R.id.swipe_refresh_layout);

        // The same color is given for all four slots, so the refresh spinner never changes color.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_blue, R.color.base_blue, R.color.base_blue, R.color.base_blue);
        // Only the account info is reloaded, so the invitation card keeps its first result. The
        // no-argument Handler binds to the current thread's Looper, which here is the main thread
        // that delivers the refresh event.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            new Handler().postDelayed(() -> {
                // 一秒後重新讀取帳號資訊，並取消更新中的狀態。
                getApIAccountInfo();

                mSwipeRefreshLayout.setRefreshing(false);

            }, 1000);
        });

        RelativeLayout rl_today_analytic = (RelativeLayout) myFragmentView.findViewById(R.id.analytic);
        LinearLayout rl_today_analytic_sub = (LinearLayout) myFragmentView.findViewById(R.id.analytic_sub);
        RelativeLayout rl_today_income = (RelativeLayout) myFragmentView.findViewById(R.id.mib);
        RelativeLayout rl_today_income_sub = (RelativeLayout) myFragmentView.findViewById(R.id.mib_sub);
        imageViewAvatar = (ShapeableImageView) myFragmentView.findViewById(R.id.iv_avatar);
        tvBloger = (TextView) myFragmentView.findViewById(R.id.tv_bloger);
        tvPurpose = (TextView) myFragmentView.findViewById(R.id.tv_purpose);
        tvInvitationId = (TextView) myFragmentView.findViewById(R.id.tv_invitation_id);
        tvCreatedAt = (TextView) myFragmentView.findViewById(R.id.tv_created_at);
        tvMore = (TextView) myFragmentView.findViewById(R.id.tv_more);
        clStoreInvite = (ConstraintLayout) myFragmentView.findViewById(R.id.cl_store_invite);

        // One listener serves all six clickable views and picks its action by view id. The
        // analytics tiles select navigation item 1 of the host's action bar and the revenue tiles
        // select item 3, so the host needs an action bar with at least four navigation items.
        View.OnClickListener listener = view -> {

            switch (view.getId()) {
                case R.id.analytic: {
                    ((Activity) myFragmentView.getContext()).getActionBar().setSelectedNavigationItem(1);
                    break;
                }
                case R.id.analytic_sub: {
                    ((Activity) myFragmentView.getContext()).getActionBar().setSelectedNavigationItem(1);
                    break;
                }
                case R.id.mib:{
                    ((Activity) myFragmentView.getContext()).getActionBar().setSelectedNavigationItem(3);
                    break;
                }
                case R.id.mib_sub:{
                    ((Activity) myFragmentView.getContext()).getActionBar().setSelectedNavigationItem(3);
                    break;
                }
                // With no statements or break between them, the "more" text and the whole
                // invitation card both open the message center.
                case R.id.tv_more:
                case R.id.cl_store_invite:{
                    toMessageCenter();

                }
            }
        };
        rl_today_analytic.setOnClickListener(listener);
        rl_today_analytic_sub.setOnClickListener(listener);
        rl_today_income.setOnClickListener(listener);
        rl_today_income_sub.setOnClickListener(listener);
        tvMore.setOnClickListener(listener);
        clStoreInvite.setOnClickListener(listener);

        // The container that holds the hot-article rows built in get_hot_articles_data.
        mLinearLayout = (LinearLayout) myFragmentView.findViewById(R.id.indexPage);

        myRelLayout = ((Activity) myFragmentView.getContext()).findViewById(R.id.module1_hot_article_layout);

        return myFragmentView;

    }

    // mibStatus 為 "4" 時顯示已停權

    @SuppressLint("SetTextI18n")
    final void getApIAccountInfo() {
        // Each call registers a fresh listener. The request itself is sent at the end of the
        // method, after both callbacks are defined.
        account = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
            @Override
            public void onError(String msg, String code) {


                Helper.log("error:" + msg + "code :" + code);
                Activity activity = (Activity) myFragmentView.getContext();

                // This branch shows only the network-failure dialog and returns. It skips the
                // retry state and the token check below.
                if (code == null && msg == "網路連線失敗") {
                    dialog("讀取失敗", "網路連線失敗");
                    return;
                } else {
                    // No dialog is shown for an activity that is already finishing.
                    // Helper.getErrMsg turns the code into a message, and the server's own msg is
                    // used when it returns null.
                    if (!activity.isFinishing()) {

                        if (Helper.getErrMsg(code) != null) {
                            dialog("讀取失敗", Helper.getErrMsg(code));
                        } else {
                            dialog("讀取失敗", msg);
                        }

                    }
                }

                // Puts the loading area into a retry state: the reload text shows, the spinner
                // hides and a failure message appears. Tapping the area then repeats the whole
                // account request.
                myFragmentView.findViewById(R.id.textReload).setVisibility(View.VISIBLE);
                myFragmentView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                TextView t = (TextView) myFragmentView.findViewById(R.id.login_status_message);
                t.setText("資料載入失敗！");
                myFragmentView.findViewById(R.id.loading_progress).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getApIAccountInfo();
                    }
                });

                // For an expired token, the stored refresh token is exchanged and the account
                // request runs again in the callback. Any other error text is also shown as a
                // toast, after the dialog above.
                if (msg.compareTo("The access token provided is invalid") == 0) {
                    Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            Helper.log("getCallBack!!!!");

                            getApIAccountInfo();
                        }
                    });
                } else {
                    Helper.toast(myFragmentView.getContext(), msg);
                }
            }

            @Override
            public void onGetAccountInfo(AccountInfo accountInfo) {

                // Success hides the loading area, including any retry state left by an earlier
                // error.
                myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                String avatarURL = accountInfo.avatar;

                MainPageActivity.SetAvatarTask task = new MainPageActivity.SetAvatarTask(getActivity());
                task.execute(avatarURL);

                // All values start empty. An empty revenue_difference_amount is the signal
                // setDataToLayout uses to show estimated revenue instead of actual revenue.
                String daily = "";
                String monthly = "";
                String estimatedRevenue = "";
                String hit_difference_percentage = "";
                String revenue_difference_percentage = "";
                String revenue_difference_amount = "";
                JSONArray hot_articles;

                mibStatus = "";
                // With no raw data, parsing and setDataToLayout are skipped entirely. The member
                // id is still saved and the superclass callback still runs.
                if (accountInfo.getRawData() != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(accountInfo.getRawData());
                        Helper.log("AccountInfo+++++++++++++++++=" + json);

                        // The int is turned into a string here and parsed back at the
                        // setDataToLayout call. For example, a daily value of 1234 becomes "1234"
                        // and then 1234 again.
                        daily = json.getJSONObject("account").getJSONObject("analytics").getJSONObject("blog").getJSONObject("hits").getInt("daily") + "";
                        monthly = json.getJSONObject("account").getJSONObject("analytics").getJSONObject("blog").getJSONObject("hits").getInt("monthly") + "";
                        Helper.log("Monthly==" + monthly);
                        hit_difference_percentage = json.getJSONObject("account").getJSONObject("analytics").getJSONObject("blog").getString("hit_difference_percentage");
                        hot_articles = json.getJSONObject("account").getJSONObject("analytics").getJSONObject("blog").getJSONArray("hot_articles");
                        // mib.status is optional, so mibStatus stays "" when the key is missing.
                        if (json.getJSONObject("account").getJSONObject("mib").has("status"))
                            mibStatus = json.getJSONObject("account").getJSONObject("mib").getString("status");
                        // When mib.blog is present, the first revenue entry supplies the
                        // percentage and the amount. When its revenue array is empty, both stay ""
                        // and estimatedRevenue also stays "". The tile then takes the estimated
                        // branch and shows "NT$" with nothing after it.
                        if (!json.getJSONObject("account").getJSONObject("mib").isNull("blog")) {
                            if (json.getJSONObject("account").getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").length() != 0) {
                                revenue_difference_percentage = json.getJSONObject("account").getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").getJSONObject(0).getString("difference_percentage");
                                revenue_difference_amount = json.getJSONObject("account").getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").getJSONObject(0).getString("amount");
                            }
                        } else {
                            // When mib.blog is null, only estimated_revenue is read, and
                            // revenue_difference_amount stays "".
                            estimatedRevenue = json.getJSONObject("account").getJSONObject("mib").getString("estimated_revenue");
                        }

                        // A missing key anywhere on these paths throws JSONException. That shows
                        // the timeout state and returns before the member id is saved and before
                        // hot articles are requested.
                        setDataToLayout(Integer.parseInt(daily), Integer.parseInt(monthly), hit_difference_percentage, revenue_difference_percentage, revenue_difference_amount, estimatedRevenue, hot_articles);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        _this.showTimeout();
                        return;
                    }

                }

                Helper.log("message=" + accountInfo.message);
                // The saved member id is later read by toMessageCenter to build the message-center
                // URL.
                Helper.SaveMemberUniqid(requireActivity(), accountInfo.memberUniqid);
                super.onGetAccountInfo(accountInfo);
            }
        });
        account.getAccountInfo(true, null, true, true, true);
    }

    /**
     * Requests page 1 with one item per page, so only the most recent invitation is shown. Errors
     * are only logged, and the card keeps its layout defaults.
     */
    private void getInviteInfor() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("per_page", "1"));

        CybelioApiHelper boxhelper = CYBELIO.getApiHelper(requireActivity(), new CybelioApiResponseListener() {
            @Override
            public void onError(String msg, String code) {
                Helper.log(" msg: " + msg + "code: " + code);
            }

            @Override
            public void onGetInviteInfor(InvitationBean invitationBean) {
                super.onGetInviteInfor(invitationBean);
                try {
                    // Every field comes from the first element of data. An empty array makes
                    // getJSONObject(0) throw, so the catch only logs and the card is left
                    // unchanged.
                    JSONObject jo = new JSONObject(invitationBean.getRawData());

                    JSONArray jArray = jo.getJSONArray("data");

                    String invitationId = jArray.getJSONObject(0).getString("invitation"); //id
                    int purpose = jArray.getJSONObject(0).getInt("purpose");//用途
                    // The created_at of the invitation's first status is shown exactly as the
                    // server sends it.
                    String createdAt = jArray.getJSONObject(0).getJSONArray("statuses").getJSONObject(0).getString("created_at");//日期
                    String storeName = jArray.getJSONObject(0).getJSONObject("store_info").getString("name");//商店名稱
                    String avatarURL = jArray.getJSONObject(0).getString("member_avatar");//大頭貼

                    tvPurpose.setText(convertPurpose(purpose));
                    tvInvitationId.setText(invitationId);
                    tvCreatedAt.setText(createdAt);
                    tvBloger.setText(storeName);
                    // Glide loads the member avatar URL into the card's round image view. The
                    // request is tied to the host activity's lifecycle.
                    Glide.with(requireActivity())
                            .load(avatarURL)
                            .into(imageViewAvatar);
                } catch (JSONException e) {
                    Helper.log("解析錯了辣"+e);
                }

            }

            @Override
            public boolean onDataResponse(BasicResponse resp) {
                return false;
            }
        }
        );

        boxhelper.getInviteInforApi(params);
    }

    /**
     * Maps purpose codes 1 to 4 to their string resources. Any other code falls back to the
     * default text; for example, 2 gives purpose_promote_text and 7 gives purpose_defult_text.
     */
    private String convertPurpose(int purpose){
        String purposeText;
        switch (purpose){
            case 1:
                purposeText = getResources().getString(R.string.purpose_new_open_text);
                break;
            case 2:
                purposeText = getResources().getString(R.string.purpose_promote_text);
                break;
            case 3:
                purposeText = getResources().getString(R.string.purpose_new_product_text);
                break;
            case 4:
                purposeText = getResources().getString(R.string.purpose_other_text);
                break;
            default:
                purposeText = getResources().getString(R.string.purpose_defult_text);
        }
        return purposeText;

    }

    /**
     * Builds a modal alert on the page's context with a single confirm button that only dismisses
     * it.
     */
    public void dialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(myFragmentView.getContext());
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onIndexFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the host does not implement the listener interface, instead of
        // failing later at the first interaction.
        try {
            mListener = (OnIndexFragmentInteractionListener) activity;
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
    public void onDestroy() {

        // The host closes only when it goes down with this fragment: not when the fragment is
        // removed from it, nor for a configuration change (the page comes back then). The view
        // may never have been made, so the activity is asked for directly.
        if (!isRemoving() && !getActivity().isChangingConfigurations()) {
            getActivity().finish();
        }

        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    public void setDataToLayout(int daily, int monthly, String hit_difference_percentage, String revenue_difference_percentage, String revenue_difference_amount, String estimatedRevenue, JSONArray hot_articles) {
        this.daily = myFragmentView.findViewById(R.id.daily);
        this.monthly = myFragmentView.findViewById(R.id.monthly);
        this.hit_difference_percentage_view = myFragmentView.findViewById(R.id.hit_difference_percentage);
        this.revenue_difference_percentage_view = myFragmentView.findViewById(R.id.revenue_difference_percentage);
        this.revenue_difference = myFragmentView.findViewById(R.id.mibValue);

        // A hit percentage starting with ">" or "<" is shown as received; for example, ">100"
        // stays ">100". Any other value goes through Helper.formatPercentIndex, which is also
        // given the view.
        if(hit_difference_percentage.substring(0, 1).equals(">")){
            this.hit_difference_percentage_view.setText(hit_difference_percentage);
        }else if(hit_difference_percentage.substring(0, 1).equals("<")){
            this.hit_difference_percentage_view.setText(hit_difference_percentage);
        } else {
            this.hit_difference_percentage_view.setText(Helper.formatPercentIndex(hit_difference_percentage,this.hit_difference_percentage_view));
        }

        this.daily.setText(Helper.fortmatNumber(daily));
        this.monthly.setText(Helper.fortmatNumber(monthly));

        // An empty amount means no revenue entry was parsed. The tile then shows the estimated
        // revenue with a gray "預估收益" badge.
        if (revenue_difference_amount.equals("")) {
            this.revenue_difference.setText("_");
            this.revenue_difference_percentage_view.setText("預估收益");
            this.revenue_difference_percentage_view.setBackgroundResource(R.drawable.radius_bg_dark_gray);
            this.revenue_difference.setText("NT$" + estimatedRevenue);
            this.revenue_difference.setTextColor(Color.parseColor("#FF979797"));
        } else {
            // With a revenue entry, the badge shows the formatted percentage and the tile shows
            // the amount. A percentage of exactly "0" gets its own fixed text color; for other
            // values this code sets no color.
            this.revenue_difference_percentage_view.setText(Helper.formatPercentIndex(revenue_difference_percentage,this.revenue_difference_percentage_view));
            this.revenue_difference.setText("NT$" + revenue_difference_amount);
            if(revenue_difference_percentage.equals("0")){
                this.revenue_difference.setTextColor(Color.parseColor("#FF4A4A4A"));
            }
        }

        // This check runs after both revenue branches, so status "4" replaces whatever text and
        // color they set.
        if (mibStatus != null && mibStatus.compareTo("4") == 0) {
            this.revenue_difference.setText("已停權");
            this.revenue_difference.setTextColor(Color.parseColor("#FFAF2020"));
        }


        // Hot articles are requested after each successful account layout, so pull-to-refresh
        // updates them too.
        get_hot_articles_data();
    }

    //hot_article
    private CybelioApiHelper bh;

    public void get_hot_articles_data() {
        String bloggerName = Helper.getUserId(myFragmentView.getContext());
        bh = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
            @Override
            public void onError(String msg, String code) {
                // Same error handling as the account request, but without the retry state. After a
                // token refresh, this hot-article request is the one repeated.
                Activity activity = (Activity) myFragmentView.getContext();

                if (code == null && msg == "網路連線失敗") {
                    dialog("讀取失敗", "網路連線失敗");
                    return;
                } else {
                    if (!activity.isFinishing()) {

                        if (Helper.getErrMsg(code) != null) {
                            dialog("讀取失敗", Helper.getErrMsg(code));
                        } else {
                            dialog("讀取失敗", msg);
                        }

                    }
                }

                Helper.log("error:" + msg + "code :" + code);

                if (msg.compareTo("The access token provided is invalid") == 0) {
                    Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            get_hot_articles_data();
                        }
                    });
                } else {
                    Helper.toast(myFragmentView.getContext(), msg);
                }
            }

            @Override
            public boolean onDataResponse(BasicResponse resp) {
                if (resp.getRawData() != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(resp.getRawData());
                        Helper.log("________response______" + json);

                        // Only the article list of the first hot_articles entry is used.
                        JSONArray hot_articles_array = json.getJSONArray("hot_articles").getJSONObject(0).getJSONArray("articles");

                        TextView no_data = (TextView) myFragmentView.findViewById(R.id.no_data);
                        // At most five rows are shown. With 8 articles, maxIndex is 5; with 3, it
                        // is 3.
                        int maxIndex = hot_articles_array.length();
                        if (hot_articles_array.length() > 5) {
                            maxIndex = 5;
                        }

                        // Rows from the previous response are removed before new ones are built,
                        // so repeated refreshes do not stack lists.
                        if (todayHotArticleArray != null) {
                            for (int i = 0; i < todayHotArticleArray.size(); i++) {
                                mLinearLayout.removeView(todayHotArticleArray.get(i));
                            }
                        }
                        todayHotArticleArray = new ArrayList<>();

                        for (int i = 0; i < maxIndex; i++) {
                            // Each row is inflated from its own layout and recorded in the array
                            // before its fields are filled.
                            todayHotArticle = new SubTextMoudle(myFragmentView.getContext(), R.layout.module01_today_hot_article);
                            todayHotArticleArray.add(todayHotArticle);

                            String selected_date = "";
                            try {

                                // public_at holds epoch seconds, so it is multiplied by 1000 to
                                // get the milliseconds Calendar expects.
                                long time = Long.parseLong(hot_articles_array.getJSONObject(i).getString("public_at"));

                                Calendar cal = Calendar.getInstance(Locale.TAIWAN);
                                cal.setTimeInMillis(time * 1000);

                                // The formatter uses the device's default time zone. The locale
                                // given to Calendar does not change the zone in which the date is
                                // printed.
                                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy.MM.dd");
                                selected_date = formatter.format(cal.getTime());

                                Helper.log(selected_date);
                                todayHotArticle.setMainText(hot_articles_array.getJSONObject(i).getString("title"));
                                // The hit count shown is the value of the first data point in the
                                // article's hit history.
                                todayHotArticle.setSubText2(hot_articles_array.getJSONObject(i).getJSONObject("hits").getJSONObject("history").getJSONArray("data").getJSONObject(0).getString("value"));
                                todayHotArticle.setSubText3(selected_date);
                                // The row's position is stored as its id. The click handler reads
                                // row.id back to look up the article at that same position in
                                // hot_articles_array.
                                todayHotArticle.setId(i);
                                todayHotArticle.setOnClickListener(new SubTextMoudle.CaptionButtonClickListener() {
                                    @Override
                                    public void onClick(View v, boolean isCaptionButton) {
                                        SubTextMoudle row = (SubTextMoudle) v;
                                        Helper.log("id=" + row.id);

                                        String userid = Helper.getUserId(myFragmentView.getContext());
                                        String id = null;
                                        try {
                                            // A failed lookup shows the timeout state and leaves
                                            // the browser unopened.
                                            id = hot_articles_array.getJSONObject(row.id).getString("id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            _this.showTimeout();
                                            return;
                                        }
                                        // The post URL is built from the current user id and the
                                        // article id, then opened by any app that handles
                                        // ACTION_VIEW.
                                        Uri uri = Uri.parse("https://" + userid + ".cybelio.net/blog/post/" + id);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                                _this.showTimeout();
                                // A bad field in any row ends the response right here. Rows
                                // already added stay in the list; the current row is in the array
                                // but not in the layout, and no_data is not updated.
                                return super.onDataResponse(resp);
                            }
                            // Ranks are 1-based, so i = 0 shows "1".
                            todayHotArticle.setSubText1(String.valueOf(i + 1));
                            mLinearLayout.addView(todayHotArticle);
                            // Only the first row has its margins cleared.
                            if (i == 0) {
                                todayHotArticle.setMargin(R.id.module1_hot_article_layout, 0, 0, 0, 0);
                            }
                        }
                        // The empty-state text is shown only when the server returned no articles
                        // at all.
                        if (hot_articles_array.length() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            no_data.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        _this.showTimeout();
                        return super.onDataResponse(resp);
                    }
                }
                return super.onDataResponse(resp);

            }
        });
        Calendar calendar = Calendar.getInstance();
        // yyyyMMdd
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (Integer.parseInt(month) < 10) {
            month = "0" + month;
        }
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (Integer.parseInt(day) < 10) {
            day = "0" + day;
        }
        String date_to_request = calendar.get(Calendar.YEAR) + month + day;
        bh.setBloggerName(bloggerName);
        // Asks for five articles for today's date, matching the five-row limit in the response
        // handler.
        bh.getArticleListByHotWithin(bloggerName, 5, false, date_to_request);

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnIndexFragmentInteractionListener {
        void onIndexFragmentInteraction(Uri uri);
    }

    private void toMessageCenter() {
        // The URL carries the access token stored under "accessToken" and the member id saved
        // after the account response. The cast requires the host to be MainPageActivity, which
        // then opens the URL.
        String url = "https://iosapps.events.cybelio.net/coco/" +
                "?access_token=" + Helper.getPrefString(requireActivity(), "accessToken", null) +
                "&member_uniqid=" +  Helper.getMemberUniqid(requireActivity());
        ((MainPageActivity) requireActivity()).toMessageCenter(url);
    }
}
