/*
 * Shows an account's status and ad revenue: it fetches account data through an API helper, parses
 * the raw JSON reply and fills in the text and visibility of a set of layout rows. onCreateView
 * inflates the layout, starts the first fetch and wires pull-to-refresh and row clicks that open
 * edit screens, each with a label string. getApIAccountInfo is the one fetch path.
 * Pull-to-refresh, the retry tap, token refresh, onResume (when a stored success flag is true) and
 * the activation callback all call it again. Every callback reaches its views and Context through
 * myFragmentView, so no fetch may start before onCreateView has set it; applied and payable carry
 * over from one response to the next.
 */
package net.cybelio.android.panel;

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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.cybelio.android.panel.edit.EditMIBAccountActivity;
import net.cybelio.android.panel.edit.EditMIBIncomeAdActivity;
import net.cybelio.android.panel.edit.EditMIBIncomeMonthActivity;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Analytics;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.response.MIB;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment of the panel screens; extends BaseFragment, whose showReloadText and showTimeout are
 * called from the fetch callbacks. Nearly all of its state is view references that are looked up
 * again on each successful response.
 */
public class MIBFragment extends BaseFragment {
    /**
     * ARG_PARAM1 and ARG_PARAM2 are the argument Bundle keys; newInstance writes them and onCreate
     * reads them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Helper for the latest fetch; getApIAccountInfo replaces it on every call, so earlier helpers
     * are no longer referenced here.
     */
    private CybelioApiHelper account;
    /**
     * Alias to this for use inside anonymous listeners, where a bare this would mean the listener;
     * used to call showReloadText and showTimeout.
     */
    private MIBFragment self = this;
    /**
     * Assigned only inside a successful response parse, so it stays null until the first reply has
     * been handled.
     */
    public TextView mib_status;
    /**
     * The "applied" value from the most recent response; 0 until then. A value of 0 shows the
     * activation view, and only exactly 1 lets the account_status row open the account edit
     * screen.
     */
    private int applied;
    /**
     * status holds the "status" value, read only when applied is non-zero, and picks one of the
     * switch cases in onGetMIBInfo.
     */
    private int status, unpayCode;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView estimated_revenue_this_month, estimated_revenue_last_month;
    /**
     * Row fields re-fetched by findViewById on each response. onCreateView declares locals with
     * several of the same names, which hide these fields there; both resolve to the same view ids.
     */
    private RelativeLayout this_month_estimate, last_month_estimate, this_month_status, last_month_status, total_payable, blog_title, blog_video_status, blog_sidebar, blog_unfold, article_title, article_article, other_title, other_article;
    /**
     * Updated only when a response carries "payable", so a reply without the key keeps the
     * previous value; exactly 1 shows the pay button.
     */
    private int payable = 0;
    /**
     * active_mib is the activation control shown when applied is 0; arrowIcon is shown in its
     * place once the account is applied or activated.
     */
    private View active_mib, arrowIcon;
    private LinearLayout mLinearLayout;
    private CybelioApiHelper timer;
    private CybelioApiHelper mibpayHelper;
    /**
     * Created on each tap of the activation control; its listener stores the success flag and may
     * trigger a refetch.
     */
    private CybelioApiHelper mibEnableHelper;

    /**
     * mParam1 and mParam2 are copied from the arguments in onCreate.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Root view from onCreateView. Every callback uses it for both findViewById and getContext,
     * and dialog and the error path cast that Context to Activity or BaseActivity.
     */
    private View myFragmentView;


    /**
     * Host activity callback, set in onAttach and cleared in onDetach; null outside that window.
     */
    private OnMIBFragmentInteractionListener mListener;

    public MIBFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MIBFragment.
     */
    public static MIBFragment newInstance(String param1, String param2) {
        MIBFragment fragment = new MIBFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments Bundle is kept by the framework and handed back when the fragment is
        // recreated, which is why parameters go here and not into fields.
        fragment.setArguments(args);
        return fragment;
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
        // The no-argument constructor can be used without setArguments, so the arguments may be
        // absent; then both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

        }
    }

    /**
     * Refetches when returning to this screen only if the stored success flag is set, so an
     * ordinary resume does not repeat the request that onCreateView already started.
     */
    @Override
    public void onResume() {
        EditMIBAccountActivity.PlaceholderFragment myFragment = (EditMIBAccountActivity.PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);
        // The getter returns a nullable Boolean. Checking for null first stops the unboxing in the
        // inner if from throwing when the flag has never been stored.
        if (Helper.getMibSubmmitedSuccess(myFragmentView.getContext()) != null) {
            if (Helper.getMibSubmmitedSuccess(myFragmentView.getContext())) {
                getApIAccountInfo();
            }
        }

        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflate has to come before getApIAccountInfo, because the fetch and its callbacks
        // dereference myFragmentView.
        myFragmentView = inflater.inflate(R.layout.fragment_mib, container, false);
        // The request goes out before the click listeners below are attached. Results update views
        // by id, so wiring order does not matter to them.
        getApIAccountInfo();
        mSwipeRefreshLayout = (SwipeRefreshLayout) myFragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_blue, R.color.base_blue, R.color.base_blue,
                R.color.base_blue);
        // Pull-to-refresh waits 1000 ms and then starts a new fetch. The spinner is stopped as
        // soon as that fetch is started, not when its reply arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A Handler built with no arguments binds to the calling thread's Looper;
                // onRefresh runs on the UI thread, so the delayed Runnable may touch views.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getApIAccountInfo();
                        // Stop animation
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000); // Delay in millis

            }
        });
        // The account status row navigates only once the last response reported applied == 1.
        // Before any reply, applied is 0 and the tap only logs.
        RelativeLayout account_status = (RelativeLayout) myFragmentView.findViewById(R.id.account_status);
        account_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.log("Click");
                // Only the exact value 1 opens the account editor. Other non-zero values still
                // show the applied layout but leave this row inert.
                if (applied == 1) {
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(EditMIBAccountActivity.class, BaseActivity.Type.fade_in);
                }

            }
        });

        // The current-month row opens the monthly income screen; the third argument is a label
        // string that startPageAni receives.
        RelativeLayout thisMonth_status = (RelativeLayout) myFragmentView.findViewById(R.id.this_month_status);
        thisMonth_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) myFragmentView.getContext()).startPageAni(EditMIBIncomeMonthActivity.class, BaseActivity.Type.fade_in, "本月累積");
            }
        });
        // The ad rows below all open EditMIBIncomeAdActivity and differ only in the label string
        // they pass, which is how that screen can tell which position was tapped.
        RelativeLayout blog_video_status = (RelativeLayout) myFragmentView.findViewById(R.id.blog_video_status);
        blog_video_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) myFragmentView.getContext()).startPageAni(EditMIBIncomeAdActivity.class, BaseActivity.Type.fade_in, "影音");
            }
        });
        RelativeLayout blog_sidebar = (RelativeLayout) myFragmentView.findViewById(R.id.blog_sidebar);
        blog_sidebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) myFragmentView.getContext()).startPageAni(EditMIBIncomeAdActivity.class, BaseActivity.Type.fade_in, "側欄");
            }
        });
        RelativeLayout blog_unfold = (RelativeLayout) myFragmentView.findViewById(R.id.blog_unfold);
        blog_unfold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) myFragmentView.getContext()).startPageAni(EditMIBIncomeAdActivity.class, BaseActivity.Type.fade_in, "展開");
            }
        });
        // article_article and other_article pass the same label, so the ad screen receives
        // identical input from either row.
        RelativeLayout article_article = (RelativeLayout) myFragmentView.findViewById(R.id.article_article);
        article_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) myFragmentView.getContext()).startPageAni(EditMIBIncomeAdActivity.class, BaseActivity.Type.fade_in, "內文");
            }
        });
        RelativeLayout other_article = (RelativeLayout) myFragmentView.findViewById(R.id.other_article);
        other_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) myFragmentView.getContext()).startPageAni(EditMIBIncomeAdActivity.class, BaseActivity.Type.fade_in, "內文");
            }
        });

        return myFragmentView;

    }

    /**
     * Builds a fresh API helper with an inline listener and asks it for account info. Success
     * lands in onGetMIBInfo, failure in onError, and both write straight into myFragmentView.
     * Calling this again, whether from retry, refresh, resume, token refresh or activation,
     * replaces account and repeats the whole parse.
     */
    private void getApIAccountInfo() {

        Helper.log("=-=-=-=-=-=-=-=-=-==-=-==-=-=-=-run mib");
        account = CYBELIO.getApiHelper(myFragmentView.getContext(),
                new CybelioApiResponseListener() {
                    @Override
                    public void onError(String api_message, String api_reason_code) {
                        // Error path. The first branch handles the network-failure message with no
                        // reason code: it shows one dialog and returns, skipping the reload UI,
                        // token refresh and super.onError.
                        Helper.log("error:" + api_message + "code :" + api_reason_code);
                        Activity activity = (Activity) myFragmentView.getContext();
                        if (api_reason_code == null && api_message == "網路連線失敗") {
                            dialog("讀取失敗", "網路連線失敗");
                            return;
                        } else if (!activity.isFinishing()) {
                            // Helper.getErrMsg maps a reason code to display text when it knows
                            // the code; otherwise the raw API message is shown.
                            if (Helper.getErrMsg(api_reason_code) != null) {
                                dialog("讀取失敗", Helper.getErrMsg(api_reason_code));
                            } else {
                                dialog("讀取失敗", api_message);
                            }
                        }
                        // Switches the loading area to its failed state: reload text on, progress
                        // bar off, failure caption set.
                        self.showReloadText();
                        myFragmentView.findViewById(R.id.textReload).setVisibility(View.VISIBLE);
                        myFragmentView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        ((TextView) myFragmentView.findViewById(R.id.login_status_message)).setText("資料載入失敗！");
                        // Tapping the loading area after a failure runs the same fetch again. A
                        // later successful reply hides this view at the start of onGetMIBInfo.
                        myFragmentView.findViewById(R.id.loading_progress).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getApIAccountInfo();
                                    }
                                });
                        Helper.log("MIB  " + api_message + "");
                        // An exact match on the invalid-token message triggers a token refresh
                        // that refetches in its callback. Any other message is also toasted, on
                        // top of any dialog shown above.
                        if (api_message.compareTo("The access token provided is invalid") == 0) {
                            Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                                @Override
                                public void onRefreshCallBack() {
                                    getApIAccountInfo();
                                }
                            });
                        } else {
                            Helper.toast(myFragmentView.getContext(), api_message);
                        }
                        // super.onError runs last, after this fragment's own handling.
                        super.onError(api_message, api_reason_code);
                    }

                    @Override
                    public void onGetMIBInfo(MIB mib) {
                        // Hidden before the null check, so the loading area disappears even when
                        // the reply carries no raw data.
                        myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                        super.onGetMIBInfo(mib);
                        // With null raw data, nothing beyond hiding the loading area changes and
                        // the previous values stay on screen.
                        if (mib.getRawData() != null) {
                            // Every strict getter on the parsed JSON (getJSONObject, getInt,
                            // getJSONArray, getString) throws JSONException when its key is
                            // missing. That exits to the catch at whatever point was reached, so
                            // views set before the throw keep their new state.
                            try {
                                JSONObject data = new JSONObject(mib.getRawData());
                                Helper.log(String.valueOf(mib.getRawData()));
                                //MIB
                                mib_status = (TextView) myFragmentView.findViewById(R.id.mib_status);
                                this_month_estimate = (RelativeLayout) myFragmentView.findViewById(R.id.this_month_estimate);
                                last_month_estimate = (RelativeLayout) myFragmentView.findViewById(R.id.last_month_estimate);
                                this_month_status = (RelativeLayout) myFragmentView.findViewById(R.id.this_month_status);
                                last_month_status = (RelativeLayout) myFragmentView.findViewById(R.id.last_month_status);
                                total_payable = (RelativeLayout) myFragmentView.findViewById(R.id.total_payable);
                                blog_title = (RelativeLayout) myFragmentView.findViewById(R.id.blog_title);
                                blog_video_status = (RelativeLayout) myFragmentView.findViewById(R.id.blog_video_status);
                                blog_sidebar = (RelativeLayout) myFragmentView.findViewById(R.id.blog_sidebar);
                                blog_unfold = (RelativeLayout) myFragmentView.findViewById(R.id.blog_unfold);
                                article_title = (RelativeLayout) myFragmentView.findViewById(R.id.article_title);
                                active_mib = myFragmentView.findViewById(R.id.active_mib);
                                arrowIcon = myFragmentView.findViewById(R.id.arrowIcon);
                                // The article rows are hidden up front. Every later branch also
                                // leaves them and the other rows hidden, so they never become
                                // visible in this method.
                                article_title.setVisibility(View.GONE);
                                article_article = (RelativeLayout) myFragmentView.findViewById(R.id.article_article);
                                article_article.setVisibility(View.GONE);
                                other_title = (RelativeLayout) myFragmentView.findViewById(R.id.other_title);
                                other_article = (RelativeLayout) myFragmentView.findViewById(R.id.other_article);
                                estimated_revenue_this_month = (TextView) myFragmentView.findViewById(R.id.estimated_revenue_this_month);
                                estimated_revenue_last_month = (TextView) myFragmentView.findViewById(R.id.estimated_revenue_last_month);
                                // Each estimate is written only when its key exists; otherwise the
                                // TextView keeps whatever it showed before. Helper.floatFormat
                                // formats the string value and "NT$" is prefixed.
                                if (data.getJSONObject("mib").has("estimated_revenue")) {
                                    String estimated_revenue = data.getJSONObject("mib").getString("estimated_revenue");
                                    estimated_revenue_this_month.setText("NT$" + Helper.floatFormat(estimated_revenue));

                                }
                                if (data.getJSONObject("mib").has("estimated_revenue_last")) {
                                    String estimated_revenue_last = data.getJSONObject("mib").getString("estimated_revenue_last");
                                    estimated_revenue_last_month.setText("NT$" + Helper.floatFormat(estimated_revenue_last));
                                }
                                // payable uses has() before getInt, while applied below does not,
                                // so "applied" is required and "payable" is optional.
                                if (data.getJSONObject("mib").has("payable")) {
                                    payable = data.getJSONObject("mib").getInt("payable");
                                }
                                applied = data.getJSONObject("mib").getInt("applied");
                                Helper.log("=-=-=-=-=-=-=-=-=-=--=-=-=-!!!" + applied);
                                // Not applied: only the two estimate rows and the activation
                                // control are visible, and the status label reads 未申請.
                                if (applied == 0) {
                                    active_mib.setVisibility(View.VISIBLE);
                                    arrowIcon.setVisibility(View.GONE);
                                    mib_status.setText("未申請");
                                    mib_status.setTextColor(Color.parseColor("#FFAF2020"));
                                    this_month_estimate.setVisibility(View.VISIBLE);
                                    last_month_estimate.setVisibility(View.VISIBLE);
                                    this_month_status.setVisibility(View.GONE);
                                    last_month_status.setVisibility(View.GONE);
                                    total_payable.setVisibility(View.GONE);
                                    blog_title.setVisibility(View.GONE);
                                    blog_video_status.setVisibility(View.GONE);
                                    blog_sidebar.setVisibility(View.GONE);
                                    blog_unfold.setVisibility(View.GONE);
                                    article_title.setVisibility(View.GONE);
                                    article_article.setVisibility(View.GONE);
                                    other_title.setVisibility(View.GONE);
                                    other_article.setVisibility(View.GONE);
                                    // Activation tap. The layout switches to the applied state
                                    // right away, before the server answers, and then
                                    // enableMIBAccount is sent. The new layout is not rolled back
                                    // by this listener if the request fails.
                                    active_mib.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            active_mib.setVisibility(View.GONE);
                                            arrowIcon.setVisibility(View.VISIBLE);
                                            mib_status.setText("已啟用");
                                            mib_status.setTextColor(Color.parseColor("#FFAF2020"));
                                            this_month_estimate.setVisibility(View.GONE);
                                            last_month_estimate.setVisibility(View.GONE);
                                            this_month_status.setVisibility(View.VISIBLE);
                                            last_month_status.setVisibility(View.VISIBLE);
                                            total_payable.setVisibility(View.VISIBLE);
                                            blog_title.setVisibility(View.VISIBLE);
                                            blog_video_status.setVisibility(View.VISIBLE);
                                            blog_sidebar.setVisibility(View.VISIBLE);
                                            blog_unfold.setVisibility(View.VISIBLE);
                                            article_title.setVisibility(View.GONE);
                                            article_article.setVisibility(View.GONE);
                                            other_title.setVisibility(View.GONE);
                                            other_article.setVisibility(View.GONE);
                                            mibEnableHelper = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
                                                // Single-argument onError that toasts the message;
                                                // it is declared without @Override.
                                                public void onError(String api_message) {
                                                    Helper.toast(myFragmentView.getContext(), api_message);
                                                }

                                                @Override
                                                public void onEnableMIBAccount(BasicResponse response) {
                                                    Helper.log("onEnableMIBAccount" + response.message);
                                                    // The success flag is stored persistently, and
                                                    // onResume reads it to decide whether to refetch.
                                                    // Nothing in this file clears it, so once it is set,
                                                    // later resumes refetch.
                                                    Helper.setMibSubmmitedSuccess(myFragmentView.getContext(), true);
                                                    // applied is read when the reply arrives, not when
                                                    // the tap happened. If another fetch has already
                                                    // stored a non-zero value, no extra fetch is made.
                                                    if (applied == 0) {
                                                        getApIAccountInfo();
                                                    }

                                                }

                                            });
                                            mibEnableHelper.enableMIBAccount();
                                        }
                                    });


                                } else {
                                    active_mib.setVisibility(View.GONE);
                                    arrowIcon.setVisibility(View.VISIBLE);
                                    mib_status.setText("已啟用");
                                    mib_status.setTextColor(Color.parseColor("#FFAF2020"));
                                    this_month_estimate.setVisibility(View.GONE);
                                    last_month_estimate.setVisibility(View.GONE);
                                    this_month_status.setVisibility(View.VISIBLE);
                                    last_month_status.setVisibility(View.VISIBLE);
                                    total_payable.setVisibility(View.VISIBLE);
                                    blog_title.setVisibility(View.VISIBLE);
                                    blog_video_status.setVisibility(View.VISIBLE);
                                    blog_sidebar.setVisibility(View.VISIBLE);
                                    blog_unfold.setVisibility(View.VISIBLE);
                                    article_title.setVisibility(View.GONE);
                                    article_article.setVisibility(View.GONE);
                                    other_title.setVisibility(View.GONE);
                                    other_article.setVisibility(View.GONE);
                                    // "status" is required only on this branch. Cases 0, 1 and 3
                                    // repeat the default layout with their own label. Case 1 uses
                                    // a different colour from the rest. Case 2 changes only the
                                    // text, and an unlisted value keeps the 已啟用 label set above.
                                    status = data.getJSONObject("mib").getInt("status");
                                    switch (status) {
                                        case 0:
                                            mib_status.setText("待審核");
                                            mib_status.setTextColor(Color.parseColor("#FFAF2020"));
                                            this_month_estimate.setVisibility(View.GONE);
                                            last_month_estimate.setVisibility(View.GONE);
                                            this_month_status.setVisibility(View.VISIBLE);
                                            last_month_status.setVisibility(View.VISIBLE);
                                            total_payable.setVisibility(View.VISIBLE);
                                            blog_title.setVisibility(View.VISIBLE);
                                            blog_video_status.setVisibility(View.VISIBLE);
                                            blog_sidebar.setVisibility(View.VISIBLE);
                                            blog_unfold.setVisibility(View.VISIBLE);
                                            article_title.setVisibility(View.GONE);
                                            article_article.setVisibility(View.GONE);
                                            other_title.setVisibility(View.GONE);
                                            other_article.setVisibility(View.GONE);
                                            break;
                                        case 1://同意
                                            mib_status.setText("已核可");
                                            mib_status.setTextColor(Color.parseColor("#FF0772BA"));
                                            this_month_estimate.setVisibility(View.GONE);
                                            last_month_estimate.setVisibility(View.GONE);
                                            this_month_status.setVisibility(View.VISIBLE);
                                            last_month_status.setVisibility(View.VISIBLE);
                                            total_payable.setVisibility(View.VISIBLE);
                                            blog_title.setVisibility(View.VISIBLE);
                                            blog_video_status.setVisibility(View.VISIBLE);
                                            blog_sidebar.setVisibility(View.VISIBLE);
                                            blog_unfold.setVisibility(View.VISIBLE);
                                            article_title.setVisibility(View.GONE);
                                            article_article.setVisibility(View.GONE);
                                            other_title.setVisibility(View.GONE);
                                            other_article.setVisibility(View.GONE);
                                            break;
                                        case 2:
                                            mib_status.setText("已啟用");
                                            mib_status.setTextColor(Color.parseColor("#FFAF2020"));
                                            break;
                                        case 3://已退件
                                            mib_status.setText("已退件");
                                            mib_status.setTextColor(Color.parseColor("#FFAF2020"));
                                            this_month_estimate.setVisibility(View.GONE);
                                            last_month_estimate.setVisibility(View.GONE);
                                            this_month_status.setVisibility(View.VISIBLE);
                                            last_month_status.setVisibility(View.VISIBLE);
                                            total_payable.setVisibility(View.VISIBLE);
                                            blog_title.setVisibility(View.VISIBLE);
                                            blog_video_status.setVisibility(View.VISIBLE);
                                            blog_sidebar.setVisibility(View.VISIBLE);
                                            blog_unfold.setVisibility(View.VISIBLE);
                                            article_title.setVisibility(View.GONE);
                                            article_article.setVisibility(View.GONE);
                                            other_title.setVisibility(View.GONE);
                                            other_article.setVisibility(View.GONE);
                                            break;
                                        // Case 4 goes back to the estimate-only layout and forces
                                        // both estimates to NT$0.00, overwriting any amounts
                                        // written from the estimate keys earlier in this reply.
                                        case 4://已停權
                                            mib_status.setText("已停權");
                                            mib_status.setTextColor(Color.parseColor("#FFAF2020"));
                                            this_month_estimate.setVisibility(View.VISIBLE);
                                            last_month_estimate.setVisibility(View.VISIBLE);
                                            estimated_revenue_this_month.setText("NT$0.00");
                                            estimated_revenue_last_month.setText("NT$0.00");
                                            this_month_status.setVisibility(View.GONE);
                                            last_month_status.setVisibility(View.GONE);
                                            total_payable.setVisibility(View.GONE);
                                            blog_title.setVisibility(View.GONE);
                                            blog_video_status.setVisibility(View.GONE);
                                            blog_sidebar.setVisibility(View.GONE);
                                            blog_unfold.setVisibility(View.GONE);
                                            article_title.setVisibility(View.GONE);
                                            article_article.setVisibility(View.GONE);
                                            other_title.setVisibility(View.GONE);
                                            other_article.setVisibility(View.GONE);
                                            break;
                                    }

                                    //blog
                                    int length = data.getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").length();
                                    if (length > 0) {
                                        String thisMonthAmount = data.getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").getJSONObject(0).getString("amount");
                                        ((TextView) myFragmentView.findViewById(R.id.this_month_amount)).setText("NT$" + Helper.floatFormat(thisMonthAmount));
                                        String thisMonthDifferencePercentage = data.getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").getJSONObject(0).getString("difference_percentage");
                                        TextView txt = (TextView) myFragmentView.findViewById(R.id.this_month_percentage);
                                        // formatDifferenceMIB receives the TextView along with the
                                        // percentage string, and a "%" is appended to whatever it
                                        // returns.
                                        txt.setText(Helper.formatDifferenceMIB(thisMonthDifferencePercentage, txt) + "%");
                                    }

                                    TextView lastMonthAmount = (TextView) myFragmentView.findViewById(R.id.last_month_amount);
                                    TextView lastMonthPercentage = (TextView) myFragmentView.findViewById(R.id.last_month_percentage);
                                    // Unlike this month, the last-month views are always written:
                                    // entry 1 when present, otherwise a zero amount and a "0"
                                    // difference.
                                    if (data.getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").length() > 1) {
                                        lastMonthAmount.setText("NT$" + Helper.floatFormat(data.getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").getJSONObject(1).getString("amount")));
                                        lastMonthPercentage.setText(Helper.formatDifferenceMIB(data.getJSONObject("mib").getJSONObject("blog").getJSONArray("revenue").getJSONObject(1).getString("difference_percentage"), lastMonthPercentage) + "%");
                                    } else {
                                        lastMonthAmount.setText("NT$" + Helper.floatFormat(0.0));
                                        lastMonthPercentage.setText(Helper.formatDifferenceMIB("0", lastMonthPercentage) + "%");
                                    }
                                    // positions.blog is required. The article and other lookups
                                    // below discard their results, so their only effect is a
                                    // JSONException when the key is absent or not an array;
                                    // "article" is guarded by has() and "other" is not.
                                    JSONArray blog = data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog");
                                    if (data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").has("article")) {
                                        data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("article");
                                    }
                                    data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("other");
                                    //blog ad positions
                                    for (int j = 0; j < blog.length(); j++) {
                                        if (blog.getJSONObject(j).getString("name").equals("影音廣告")) {
                                            // The position id and its "modifable" flag are saved
                                            // through Helper setters, so they outlive this
                                            // fragment and can be read by other screens.
                                            Helper.setMibVideoId(myFragmentView.getContext(), blog.getJSONObject(j).getString("id"));
                                            Helper.setMibVideoModifiable(myFragmentView.getContext(), blog.getJSONObject(j).getString("modifable"));
                                            Helper.log("______________影音廣告________________" + Helper.getMibVideoId(myFragmentView.getContext()));
                                            TextView blog_revenue = (TextView) myFragmentView.findViewById(R.id.blog_revenue);
                                            TextView blog_difference_percentage = (TextView) myFragmentView.findViewById(R.id.blog_difference_percentage);
                                            // length is recomputed from the same positions.blog
                                            // array that the loop is iterating over.
                                            length = data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog").length();
                                            if (length > 0) {
                                                String revenue = blog.getJSONObject(j).getString("revenue");
                                                blog_revenue.setText("NT$" + Helper.floatFormat(revenue));
                                            } else {
                                                blog_revenue.setText("NT$" + Helper.floatFormat(0.0));
                                                blog_difference_percentage.setText(Helper.floatFormat(0.0) + "%");
                                            }
                                            // getString turns numeric JSON values into their text
                                            // form, and the percentage goes through
                                            // formatDifferenceMIB with "%" appended; the other
                                            // branch writes formatted zero.
                                            String difference_percentage = blog.getJSONObject(j).getString("difference_percentage");
                                            if (difference_percentage != "null") {
                                                blog_difference_percentage.setText(Helper.formatDifferenceMIB(difference_percentage, blog_difference_percentage) + "%");
                                            } else {
                                                blog_difference_percentage.setText(Helper.floatFormat(0.0) + "%");
                                            }


                                        }else if(blog.getJSONObject(j).getString("name").equals("側欄廣告")){
                                            Helper.setMibSlideId(myFragmentView.getContext(), blog.getJSONObject(j).getString("id"));
                                            Helper.setMibSlideModifiable(myFragmentView.getContext(), blog.getJSONObject(j).getString("modifable"));
                                            TextView sidebar_revenue = (TextView) myFragmentView.findViewById(R.id.sidebar_revenue);
                                            TextView sidebar_difference_percentage = (TextView) myFragmentView.findViewById(R.id.sidebar_difference_percentage);
                                            length = data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog").length();
                                            if (length > 0) {
                                                String revenue = blog.getJSONObject(j).getString("revenue");
                                                sidebar_revenue.setText("NT$" + Helper.floatFormat(revenue));
                                            } else {
                                                sidebar_revenue.setText("NT$" + Helper.floatFormat(0.0));
                                                sidebar_difference_percentage.setText(Helper.floatFormat(0.0) + "%");
                                            }
                                            String difference_percentage = blog.getJSONObject(j).getString("difference_percentage");
                                            if (difference_percentage != "null") {
                                                sidebar_difference_percentage.setText(Helper.formatDifferenceMIB(difference_percentage, sidebar_difference_percentage) + "%");
                                            } else {
                                                sidebar_difference_percentage.setText(Helper.floatFormat(0.0) + "%");
                                            }
                                            Helper.log("______________側欄廣告________________" + Helper.getMibSlideId(myFragmentView.getContext()));

                                        } else if(blog.getJSONObject(j).getString("name").equals("展開廣告1")){
                                            Helper.setMibUnfoldId(myFragmentView.getContext(), blog.getJSONObject(j).getString("id"));
                                            Helper.setMibUnfoldModifiable(myFragmentView.getContext(), blog.getJSONObject(j).getString("modifable"));
                                            TextView unfold_revenue = (TextView) myFragmentView.findViewById(R.id.unfold_revenue);
                                            TextView unfold_difference_percentage = (TextView) myFragmentView.findViewById(R.id.unfold_difference_percentage);
                                            length = data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog").length();
                                            if (length > 0) {
                                                String revenue = blog.getJSONObject(j).getString("revenue");
                                                unfold_revenue.setText("NT$" + Helper.floatFormat(revenue));
                                            } else {
                                                unfold_revenue.setText("NT$" + Helper.floatFormat(0.0));
                                                unfold_difference_percentage.setText(Helper.floatFormat(0.0) + "%");
                                            }
                                            String difference_percentage = blog.getJSONObject(j).getString("difference_percentage");
                                            if (difference_percentage != "null") {
                                                unfold_difference_percentage.setText(Helper.formatDifferenceMIB(difference_percentage, unfold_difference_percentage) + "%");
                                            } else {
                                                unfold_difference_percentage.setText(Helper.floatFormat(0.0) + "%");
                                            }
                                            Helper.log("______________展開廣告________________" + Helper.getMibUnfoldId(myFragmentView.getContext()));

                                        }
                                    }

                                    //article
                                    mLinearLayout = (LinearLayout) myFragmentView.findViewById(R.id.hot_article);

                                    //other
                                    length = data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("blog").length();
                                    TextView other_revenue = (TextView) myFragmentView.findViewById(R.id.other_revenue);
                                    TextView other_difference_percentage = (TextView) myFragmentView.findViewById(R.id.other_difference_percentage);
                                    // Only the first entry of positions.other is shown. An empty
                                    // array gives a zero revenue and leaves the percentage
                                    // TextView unchanged from the previous reply.
                                    if (data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("other").length() > 0) {
                                        other_revenue.setText("NT$" + Helper.floatFormat(data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("other").getJSONObject(0).getString("revenue")));
                                    } else {
                                        other_revenue.setText("NT$" + Helper.floatFormat(0.0));
                                    }
                                    if (data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("other").length() > 0) {
                                        String difference_percentage = data.getJSONObject("mib").getJSONObject("blog").getJSONObject("positions").getJSONArray("other").getJSONObject(0).getString("difference_percentage");
                                        if (difference_percentage != "null") {
                                            other_difference_percentage.setText(Helper.formatDifferenceMIB(difference_percentage, other_difference_percentage) + "%");
                                        } else {
                                            other_difference_percentage.setText(Helper.floatFormat(0.0) + "%");
                                        }
                                    }

                                    //pay
                                    TextView mibpay = (TextView) myFragmentView.findViewById(R.id.mibpay);
                                    // The pay button shows only when payable is exactly 1. Because
                                    // payable survives replies that omit the key, its visibility
                                    // can reflect an older response.
                                    if (payable != 1) {
                                        mibpay.setVisibility(View.GONE);
                                    } else if (payable == 1) {
                                        mibpay.setVisibility(View.VISIBLE);
                                    }

                                    // The listener is set again on every reply. A tap opens a
                                    // fixed payments URL with ACTION_VIEW, which Android hands to
                                    // whatever app handles web links.
                                    mibpay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Helper.log("click");
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://payments.example"));
                                            startActivity(intent);
                                        }
                                    });


                                }

                            } catch (JSONException e) {
                                // Any missing or mistyped key ends here: the trace is printed and
                                // BaseFragment.showTimeout is called, leaving views written before
                                // the throw as they are.
                                e.printStackTrace();
                                self.showTimeout();
                            }
                        }
                    }

                    @Override
                    public void onGetAnalyticData(Analytics analytics) {
                        super.onGetAnalyticData(analytics);
                        Helper.log("message=" + analytics.message);
                    }


                });
        // The request is sent only after the listener has been attached to the helper; its reply
        // comes back through the callbacks above.
        account.getMIBInfo(10);
    }

    /**
     * Passes a Uri to the host activity. When the fragment is not attached, mListener is null and
     * the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMIBFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMIBFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach stops this fragment from holding the old activity, and
        // onButtonPressed becomes a no-op.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnMIBFragmentInteractionListener {
        public void onMIBFragmentInteraction(Uri uri);
    }

    /**
     * Shows a modal alert with one confirm button that only dismisses it. It builds from
     * myFragmentView's Context, so it can be used only after onCreateView and needs that Context
     * to be an Activity.
     */
    public void dialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The dialog is created and shown immediately; no reference is kept, so callers cannot
        // dismiss it themselves.
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
