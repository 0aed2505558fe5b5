/*
 * Shows a blog's visit analytics: daily and total hit counters, a line chart comparing the latest
 * seven days with the seven before (or one thirty-day line), a pie chart of traffic sources, a
 * numbered list of referrer keywords and a list of hot articles for one day. onCreateView inflates
 * the layout, wires the counter tabs and swipe-to-refresh, then calls getApIAccountInfo, whose
 * asynchronous analytics callback fills the shared fields and builds the charts and lists. That
 * callback and taps on line-chart points call get_hot_articles_data, a second request that
 * rebuilds the hot-article list for a given date. The chart, pie and scroll handlers are attached
 * inside the analytics callback and read the fields it sets, while the toast field is shared by
 * both charts' tap handlers.
 */
package net.cybelio.android.panel;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Analytics;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnHistoryFragmentInteractionListener, which onAttach checks by
 * casting.
 */
public class HistoryFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * On devices below Honeycomb this toast is built once and only retitled on later taps; on
     * newer devices it is replaced on every tap.
     */
    private Toast toast;

    private String mParam1;
    private String mParam2;
    /**
     * Set by createLineChart; a non-null value means a chart was already built, so its lines are
     * cleared before the next build.
     */
    private LineGraph li;
    /**
     * daily and total come from the blog hit counters; hit_difference is the newest day's value
     * minus the day before, for example 120 then 150 gives 30.
     */
    private int daily;
    private int total;
    private int hit_difference;
    private TextView daily_and_total_view ;
    private TextView hit_difference_view;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Series for the earlier week, or for all thirty days in thirty-day mode; replaced by a new
     * Line on each rebuild so old points are not drawn again.
     */
    private Line lastWeekLine = new Line();

    private Line thisWeekLine = new Line();


    private LinePoint lastWeekPoint;

    private LinePoint thisWeekPoint;
    /**
     * Chronological slices of statistics_30: statistics_30_to_23 holds its last seven entries and
     * statistics_23_to_16 the seven before those.
     */
    private List<Analytics.StatisticData> statistics_30_to_23;
    private List<Analytics.StatisticData> statistics_23_to_16;
    private List<Analytics.StatisticData> statistics_30;

    private CybelioApiHelper account;
    private CybelioApiHelper bh ;
    /**
     * Rows added to the hot-article and referer layouts, kept so the next load can remove them
     * before adding new ones; the hot list fills at most five of its ten slots, the referer list
     * up to twenty.
     */
    private View[] view_array_hot = new View[10];
    private View[] view_array_referer = new View[20];

    private List<Analytics.BasicArticleInfo> hot_articles;
    private LinearLayout m_linear_layout_news;

    private SubTextMoudle today_hot_article_moudle;
    private List<Analytics.Referer> referer;

    private List<Analytics.Referer> refererHasKeywords;

    private SubTextMoudle refer_data_moudle;
    private List<Analytics.Keywords> keywords;

    private LinearLayout m_linear_layout_referer;

    private List<Analytics.Sourcetype> source_type;
    private PieGraph pg;


    private View myFragmentView;
    private View flowSourceTitle;
    private View keywordTitle;
    private ScrollViewExt scroll;


    private HistoryFragment _this = this;

    private OnHistoryFragmentInteractionListener mListener;


    private String hit_difference_per_fix;
    /**
     * Date last passed to get_hot_articles_data, reused when an invalid-token error refreshes the
     * token and repeats the request.
     */
    private String current_period;

    Resources resources;

    /**
     * Source data in pie-slice order: sources with a fixed colour, then the combined Others entry,
     * then one extra entry when only one source exists; the pie tap handler and the scroll
     * animation index into it by slice position.
     */
    private List<Analytics.Sourcetype> source_type_all_sorted;
    private ScrollViewExt.ScrollViewListener scrollListener;
    /**
     * True once the pie's grow animation has played; cleared when both section titles leave the
     * screen so the animation can run again on the next approach.
     */
    private boolean playPieMotion;
    /**
     * True only while the delayed refresh runnable is calling getApIAccountInfo.
     */
    private Boolean refreshing = false;

    /**
     * Packs the two strings into the argument bundle that onCreate reads back.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void createLineChart(View root_view , final List<Analytics.StatisticData> this_week  , final List<Analytics.StatisticData> last_week){
        // On a rebuild the old lines are removed from the graph and new Line objects are created
        // before any points are added.
        if(li!=null) {
            lastWeekLine = null;
            thisWeekLine = null;
            lastWeekPoint = null;
            thisWeekPoint = null;
            li.removeAllLines();
            li = null;
            lastWeekLine = new Line();
            thisWeekLine = new Line();
        }
        // Chooses the seven-day style (line background, axis labels and date labels) from the size
        // of last_week: seven points give true, thirty give false and plain unlabelled lines.
        final Boolean show_7days = last_week.size()<=7? true:false;
        lastWeekLine.setUsingDips(true);
        lastWeekLine.setShowingPoints(true);
        lastWeekLine.setStrokeWidth(2);

        thisWeekLine.setUsingDips(true);
        thisWeekLine.setShowingPoints(true);
        thisWeekLine.setStrokeWidth(2);

        if (last_week!=null) {
            for (int i = 1; i <= last_week.size(); i++) {
                lastWeekPoint = new LinePoint();
                lastWeekPoint.setX(i);
                lastWeekPoint.setY(last_week.get(i-1).value);
                lastWeekLine.addPoint(lastWeekPoint);
                lastWeekPoint.setColor(0xffbfddf1);
                lastWeekLine.setColor(0xffbfddf1);
                Log.d("random" + String.valueOf(i), String.valueOf(lastWeekPoint.getY()));
            }
            // The graph is looked up again after the reset; calling setRangeY after each addLine
            // makes the Y axis run from zero to the highest point of the lines added so far.
            li = (LineGraph) root_view.findViewById(R.id.line_chart);
            li.setUseLineBg(show_7days);
            li.setShowAxisLabel(show_7days);
            li.addLine(lastWeekLine);
            li.setRangeY(0, li.getMaxY());
            li.setUsingDips(true);
        }
        if (this_week!=null) {
            List<String> date_list = new ArrayList<String>();
            for (int i = 1; i <= this_week.size(); i++) {
                thisWeekPoint = new LinePoint();
                thisWeekPoint.setX(i);
                thisWeekPoint.setY(this_week.get(i-1).value);
                thisWeekLine.addPoint(thisWeekPoint);
                thisWeekPoint.setColor(0xff0772ba);
                thisWeekLine.setColor(0xff0772ba);
                Log.d("random" + String.valueOf(i), String.valueOf(thisWeekPoint.getY()));

                // Date labels are taken from the this_week series only, one per point.
                if(show_7days){
                    date_list.add(this_week.get(i-1).date);
                }
            }
            if( show_7days) {
                li.setDateLabel(date_list);
            }
            li.setUseLineBg(show_7days);
            li.setShowAxisLabel(show_7days);
            li.addLine(thisWeekLine);
            li.setRangeY(0, li.getMaxY());
            li.setUsingDips(true);

        }

        li.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {
            @Override
            public void onClick(int lineIndex, int pointIndex) {

                Analytics.StatisticData date_value;
                String show_title;

                if (lineIndex == 0) {
                    date_value = last_week.get(pointIndex);
                    show_title = "上週";
                } else {
                    date_value = this_week.get(pointIndex);
                    show_title = "本週";
                }
                get_hot_articles_data(date_value.date);

                // toast is shared by the line and pie charts, so a tap cancels whatever toast is
                // still on screen before showing the new value.
                if(toast != null){
                    toast.cancel();
                }
                // after_3 is true when the device runs below Honeycomb. There the toast is built
                // once and later taps only change its text; newer devices get a fresh toast on
                // every tap. The fresh-toast text cuts the date at 4, 6 and 8 characters and joins
                // the parts with slashes, while the setText path shows the date string as
                // received.
                int sdk_version= Build.VERSION.SDK_INT;
                Boolean after_3 = sdk_version<Build.VERSION_CODES.HONEYCOMB?true:false;

                if((toast == null && after_3)||!after_3) {
                    toast = Toast.makeText( myFragmentView.getContext(),show_title+ date_value.date.substring(0, 4) + "/" + date_value.date.substring(4, 6) + "/" + date_value.date.substring(6, 8)  + "=" + date_value.value, Toast.LENGTH_SHORT);
                }

                if(toast != null && after_3) {
                    toast.setText(show_title + date_value.date + "=" + date_value.value);
                }

                toast.show();
            }
        });


    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Reads the strings packed by newInstance; they stay null when the fragment was created
     * without arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    /**
     * Views that the analytics response fills are looked up later in its callback, and only the
     * tabs, pie graph and refresh layout are wired here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        resources = getResources();
        myFragmentView = inflater.inflate(R.layout.fragment_history, container, false);

        // Reset so the pie animation can play again after the view is recreated.
        playPieMotion = false;
        final TextView tab1_view = (TextView)myFragmentView.findViewById(R.id.v1);
        final TextView tab2_view = (TextView)myFragmentView.findViewById(R.id.v2);


        // The "daily" tab shows the daily count and the change since yesterday. The "total" tab
        // shows the total count and hides the change. Both do nothing until the first analytics
        // response has set the counter views.
        tab1_view.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     if (daily_and_total_view == null) return;
                     // Both tabs first go back to the unselected look, then the tapped one is
                     // highlighted.
                     resetTab(tab1_view, tab2_view,R.drawable.bg_today_hot_article_corner);
                     tab1_view.setBackgroundColor(Color.parseColor("#0772BA"));
                     tab1_view.setTextColor(Color.parseColor("#FFFFFFFF"));
                     daily_and_total_view.setText(Helper.fortmatNumber(daily));
                     hit_difference_view.setText(Helper.formatDifferenceHistory(hit_difference,hit_difference_view));
                     hit_difference_view.setVisibility(View.VISIBLE);
                 }
        });



        tab2_view.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     if (daily_and_total_view == null) return;
                     resetTab(tab1_view, tab2_view,R.drawable.bg_today_hot_article_corner);
                     tab2_view.setBackgroundColor(Color.parseColor("#0772BA"));
                     tab2_view.setTextColor(Color.parseColor("#FFFFFFFF"));
                     daily_and_total_view.setText(Helper.fortmatNumber(total));
                     hit_difference_view.setText(Helper.formatDifferenceHistory(hit_difference,hit_difference_view));
                     hit_difference_view.setVisibility(View.GONE);

                 }
        });
        // Kept in a field so the analytics callback and the scroll listener can fill and animate
        // it.
        pg = (PieGraph)myFragmentView.findViewById(R.id.pie_chart);
        getApIAccountInfo();
        // Now find the SwipeRefreshLayout to setup the refresh listener
        mSwipeRefreshLayout = (SwipeRefreshLayout) myFragmentView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.base_blue, R.color.base_blue , R.color.base_blue, R.color.base_blue);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The reload waits one second after the pull gesture. The old scroll listener is
                // detached so it stops reacting until the new response installs its own, and the
                // spinner is stopped as soon as the request is sent, not when data arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scroll != null) {
                            scroll.setScrollViewListener(null);
                            scroll = null;
                        }
                        refreshing = true;
                        getApIAccountInfo();
                        mSwipeRefreshLayout.setRefreshing(false);
                        refreshing = false;
                    }
                }, 1000);
            }
        });
        return myFragmentView;




    }




    /**
     * Creates a new API helper whose listener handles errors and the analytics result, then sends
     * the request. The reload tap, the token refresh and swipe-to-refresh all retry by calling
     * this method again, which builds a new helper each time.
     */
    private void getApIAccountInfo(){
        account = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
            @Override
            public void onError(String errorMessage, String errorCode) {
                Helper.log("error:" + errorMessage + "code :" + errorCode);
                Activity activity = (Activity)myFragmentView.getContext();
                // A null error code with the fixed network-failure text shows only the dialog and
                // returns, leaving the loading views as they are.
                if(errorCode == null && "網路連線失敗".equals(errorMessage)){
                    dialog("讀取失敗", "網路連線失敗");
                    return;
                }else{
                    // Other errors get a dialog only while the activity is not finishing;
                    // Helper.getErrMsg maps the code to a message, and the server's text is used
                    // when it returns null.
                    if(!activity.isFinishing()) {
                        if (Helper.getErrMsg(errorCode) != null) {
                            dialog("讀取失敗", Helper.getErrMsg(errorCode));
                        } else {
                            dialog("讀取失敗", errorMessage);
                        }
                    }
                }

                // Switch the loading area to its failed state and make it tappable to retry the
                // whole request.
                myFragmentView.findViewById(R.id.textReload).setVisibility(View.VISIBLE);
                myFragmentView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                TextView loginStatusMessage = (TextView) myFragmentView.findViewById(R.id.login_status_message);
                loginStatusMessage.setText("資料載入失敗！");
                myFragmentView.findViewById(R.id.loading_progress).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getApIAccountInfo();
                    }
                });
                // An invalid-token message starts a token refresh whose callback repeats the
                // request; any other message is also shown as a toast.
                if (errorMessage.compareTo("The access token provided is invalid")==0) {

                    Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            getApIAccountInfo();
                            return;
                        }
                    });
                } else {
                    Helper.toast(myFragmentView.getContext(), errorMessage);
                }
            }

            @Override
            public boolean onDataResponse(BasicResponse basicResponse) {

                return super.onDataResponse(basicResponse);

            }


            @Override
            public void onGetAnalyticData(Analytics data) {
                // The loading overlay is hidden as soon as a response arrives, before any parsing.
                myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                super.onGetAnalyticData(data);

                Analytics analytics = null;
                // With no raw data, analytics stays null and the method returns with the page unchanged.
                // A JSON parse failure shows the timeout state instead.
                if (data.getRawData() != null) {
                    try {

                        // The chained getJSONObject calls throw when analytics or blog is absent,
                        // so a missing object is handled like any other parse failure.
                        JSONObject jsonObj = new JSONObject(data.getRawData());
                        Helper.log("___________onGetAnalyticData______________" +String.valueOf(jsonObj.getJSONObject("analytics").getJSONObject("blog")));
                        analytics = new Analytics(data.getRawData());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        _this.showTimeout();
                        return;
                    }
                }

                if(analytics==null)
                    return;

                // A response without a blog object also ends the callback with the page unchanged.
                if(analytics.blog==null)
                    return;

                // Without hit counters, daily and total keep their earlier values, which are zero
                // on the first load.
                if (analytics.blog.hits != null) {
                    daily = analytics.blog.hits.daily;
                    total = analytics.blog.hits.total;
                }

                // The list needs at least fourteen entries, because the last fourteen are read
                // below.
                statistics_30 = analytics.blog.statistics.data;
                statistics_30_to_23 = new ArrayList<>();
                statistics_23_to_16 = new ArrayList<>();
                hit_difference = statistics_30.get(statistics_30.size() - 1 - 0).value - statistics_30.get(statistics_30.size() - 1 - 1).value;

                // Collects the newest seven entries newest first and then reverses them: with
                // thirty entries, indices 29 down to 23 become 23 to 29 in date order.
                for (int i = 0;i <= 6; i++) {
                    statistics_30_to_23.add(statistics_30.get(statistics_30.size()-1-i));
                }

                Collections.reverse(statistics_30_to_23);


                // The same walk shifted back seven places: indices 22 down to 16, reversed to 16
                // to 22.
                for (int i = 0;i <= 6; i++) {
                    statistics_23_to_16.add(statistics_30.get(statistics_30.size()-1-i-7));
                }
                Collections.reverse(statistics_23_to_16);

                Boolean have_data_30days = false;
                // i runs from size down to size minus 13, so indices size minus 1 through size
                // minus 14 are checked; any positive value among those fourteen days hides the
                // no-data notice.
                for(int i = statistics_30.size();i>statistics_30.size()-14;i--){
                    if(statistics_30.get(i-1).value>0){
                        have_data_30days= true;
                    }
                }

                if(have_data_30days){
                    TextView acc_no_data = (TextView)myFragmentView.findViewById(R.id.info_acc_no_data);
                    acc_no_data.setVisibility(View.GONE);
                }

                hot_articles = analytics.blog.hot_articles; // HOT ARTICLES

                referer = analytics.blog.referer; // REFERRER
                keywords = analytics.blog.keywords;
                source_type = analytics.blog.source_type; // FLOW SOURCE

                // The counter views are stored in fields here, and the tab handlers do nothing
                // until this point.
                daily_and_total_view = (TextView)myFragmentView.findViewById(R.id.daily_view);
                daily_and_total_view.setText(Helper.fortmatNumber(daily));

                hit_difference_view = (TextView)myFragmentView.findViewById(R.id.hit_difference_view);
                hit_difference_view.setText(Helper.formatDifferenceHistory(hit_difference,hit_difference_view));

                // Load hot articles for the newest day, which is the last entry of the
                // chronological seven-day list.
                get_hot_articles_data(statistics_30_to_23.get(statistics_30_to_23.size() - 1).date);


                final TextView btn7days_view = (TextView)myFragmentView.findViewById(R.id.btn7days);
                final TextView btn30days_view = (TextView)myFragmentView.findViewById(R.id.btn30days);

                // Without the add-on service the thirty-day button is made invisible but keeps its
                // space in the layout.
                if(!(analytics.blog.statistics.is_addon_service))
                {
                    btn30days_view.setVisibility(View.INVISIBLE);

                }
                // Seven-day mode shows the hot-article list and compares this week with the
                // previous one; thirty-day mode hides that list and draws all thirty days as a
                // single line.
                btn7days_view.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        resetTab(btn7days_view, btn30days_view, R.drawable.radius_bg_white_border);
                        btn7days_view.setBackgroundResource(R.drawable.radius_bg_blue);
                        btn7days_view.setTextColor(Color.parseColor("#FFFFFFFF"));
                        showHideHotArticle(m_linear_layout_news, true);

                        if (statistics_30_to_23 != null) {
                            createLineChart(myFragmentView, statistics_30_to_23, statistics_23_to_16);
                        }
                    }
                });

                btn30days_view.setOnClickListener(new View.OnClickListener(){
                    public void onClick (View v){
                        resetTab(btn7days_view, btn30days_view, R.drawable.radius_bg_white_border);
                        btn30days_view.setBackgroundResource(R.drawable.radius_bg_blue);
                        btn30days_view.setTextColor(Color.parseColor("#FFFFFFFF"));
                        showHideHotArticle(m_linear_layout_news, false);
                        if(statistics_30!=null) {
                            createLineChart(myFragmentView, null, statistics_30);
                        }
                    }
                });


                // The chart opens in seven-day mode.
                if (statistics_30_to_23!=null) {
                    createLineChart(myFragmentView, statistics_30_to_23, statistics_23_to_16);
                }

                int [] value_array = {
                        Color.parseColor("#ff9fd467"),
                        Color.parseColor("#fffdb962"),
                        Color.parseColor("#ff15bbd7"),
                        Color.parseColor("#fffc6a4e"),
                        Color.parseColor("#ffffcc50"),
                        Color.parseColor("#ffcccccc")};

                int color;
                Random rnd;


                // Sources with a fixed colour; any source missing from this map is merged into the
                // Others slice and drawn grey.
                HashMap<String, String> source2color = new HashMap<String, String>();
                source2color.put("yahoo","#ff9fd467");
                source2color.put("google","#fffc6a4e");
                source2color.put("bing","#ffffcc50");
                source2color.put("facebook","#fffdb962");
                source2color.put("cybelio","#ff15bbd7");
                // Extra entry that is added to the pie only when the response holds exactly one
                // source type.
                Analytics.Sourcetype only_source =  analytics.new Sourcetype();

                // The pie is built only when referer is non-null, although its slices come from
                // source_type; otherwise the pie shows a no-data caption and the colour legend is
                // hidden.
                if(referer!=null) {

                    source_type_all_sorted = new ArrayList<Analytics.Sourcetype>();

                    List<Analytics.Sourcetype> contain_source = new ArrayList<Analytics.Sourcetype>();
                    List<Analytics.Sourcetype> not_contain_source = new ArrayList<Analytics.Sourcetype>();
                    int others_count = 0;
                    // Splits sources into those with a fixed colour, kept in response order, and
                    // the rest, whose counts are summed below.
                    for(int i = 0; i<source_type.size(); i++){
                        if(source2color.get(source_type.get(i).source)==null){ //儲存其他來源至OTHERS
                            not_contain_source.add(source_type.get(i));
                            if(source_type.size()==1){
                                only_source.source=source_type.get(i).source;
                                only_source.count=source_type.get(i).count;
                            }

                            only_source.source=source_type.get(i).source;
                            only_source.count = 1 ;

                        }else {     //儲存YAHOO、GOOGLE等渠道
                            contain_source.add(source_type.get(i));
                            if(source_type.size()==1){
                                only_source.source=source_type.get(i).source;
                                only_source.count=source_type.get(i).count;
                            }
                        }
                    }

                    // For example, unknown sources with counts 3 and 4 give an Others count of 7.
                    for(int j=0; j<not_contain_source.size(); j++){
                        others_count += not_contain_source.get(j).count;
                    }

                    source_type_all_sorted.addAll(contain_source);
                    // Others is added in this branch even when its count is zero, and its empty
                    // source string is what later gives it the title 其他.
                    Analytics.Sourcetype Others = analytics.new Sourcetype();
                    Others.source = "";
                    Others.count = others_count;

                    source_type_all_sorted.add(Others);

                    // With a single source type, an extra slice for it follows Others.
                    if(source_type.size()==1) {
                        source_type_all_sorted.add(only_source);

                    }



                    // Old slices are cleared so a refresh does not add new slices on top of them.
                    pg.removeSlices();
                    for (int i = 0;i < source_type_all_sorted.size();i++) {
                        PieSlice slice = new PieSlice();
                        rnd = new Random();
                        color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                        slice.setSelectedColor(resources.getColor(R.color.orange));


                        // Slices whose source is in the map get its colour; Others and unmapped
                        // sources get grey.
                        String slice_color = source2color.get(source_type_all_sorted.get(i).source);
                        if(slice_color!=null) {
                            slice.setColor(Color.parseColor(slice_color));
                        }else{
                            slice.setColor(Color.parseColor("#ffcccccc"));
                        }

                        slice.setValue(source_type_all_sorted.get(i).count);
                        if(source_type_all_sorted.get(i).source.equals(""))
                            slice.setTitle("其他");
                        else
                            slice.setTitle(source_type_all_sorted.get(i).source);
                        pg.addSlice(slice);
                    }
                    // Calendar.MONTH counts from zero, so adding one gives the usual month number:
                    // March is 2 and is shown as 3, with the year on a second line.
                    Calendar c = Calendar.getInstance();
                    String year = c.get(Calendar.YEAR)+"";
                    pg.date = c.get(Calendar.MONTH)+1+"月\n"+year;

                }else
                {

                    pg.date="目前沒有資料！";
                    LinearLayout no_data_pie = (LinearLayout)myFragmentView.findViewById(R.id.color_tag);
                    no_data_pie.setVisibility(View.GONE);
                }



                // Slice selected listener
                pg.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
                    @Override
                    public void onClick(int index, String title) {
                        // An index of -1 is ignored; any other index is the slice position, which
                        // matches the order of source_type_all_sorted.
                        if (index == -1)
                            return;

                        if(toast != null){
                            toast.cancel();
                        }

                        // Same toast handling as the line chart: below Honeycomb one toast is
                        // reused and retitled, otherwise a new one is made.
                        int sdk_version= Build.VERSION.SDK_INT;
                        Boolean after_3 = sdk_version<Build.VERSION_CODES.HONEYCOMB?true:false;
                        if((toast == null && after_3)||!after_3) {
                            toast = Toast.makeText(myFragmentView.getContext(),title + "=" + String.valueOf(source_type_all_sorted.get(index).count), Toast.LENGTH_SHORT);
                        }
                        if(toast != null && after_3) {
                            toast.setText(title + "=" + String.valueOf(source_type_all_sorted.get(index).count));
                        }
                        toast.show();
                    }
                });

                pg.setInnerCircleRatio(140);


                keywordTitle = myFragmentView.findViewById(R.id.keyword);
                flowSourceTitle = myFragmentView.findViewById(R.id.flowSource);

                scroll = (ScrollViewExt)myFragmentView.findViewById(R.id.history_scrollview);

                // On each scroll it checks what is on screen. When neither the flow-source title
                // nor the keyword title is visible, the flag is cleared; when any part of the pie
                // is visible and the flag is clear, the slices animate from near zero up to their
                // counts.
                scrollListener = new ScrollViewExt.ScrollViewListener() {

                    @Override
                    public void onScrollChanged(ScrollViewExt scrollView,
                                                int x, int y, int oldx, int oldy) {

                        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                        Rect bounds = new Rect();
                        scroll.getHitRect(bounds);
                        if (!flowSourceTitle.getLocalVisibleRect(bounds)&&!keywordTitle.getLocalVisibleRect(bounds)) {
                            playPieMotion = false;
                        }
                        if (pg.getLocalVisibleRect(bounds)&&!playPieMotion) {
                            // Any portion of the pie graph, even a single pixel, is within the visible window
                        if(!playPieMotion) {
                            playPieMotion = true;

                            // Shrink all slices except the last one, then animate them back to their counts
                            int i=0;
                            double value = 0.001;
                            for (PieSlice slice : pg.getSlices()) {
                                value = Math.random();
                                // The last slice starts at 9 and the rest near zero; goal values
                                // are then read from source_type_all_sorted by slice position,
                                // which lines up because the slices were built from that list.
                                if(i==source_type_all_sorted.size()-1)
                                    slice.setValue(9);
                                else
                                    slice.setValue(0.001f);
                                i++;
                            }

                            int j = 0;
                            for (PieSlice slice : pg.getSlices()) {
                                slice.setGoalValue(source_type_all_sorted.get(j++).count);
                            }
                            // The animation runs for one second; getAnimationListener returns null
                            // below Honeycomb MR1.
                            pg.setDuration(1000);
                            pg.setInterpolator(new AccelerateDecelerateInterpolator());
                            pg.setAnimationListener(getAnimationListener());
                            pg.animateToGoalValues();
                            }
                        }

                    }
                };

                // Clearing before setting leaves one listener on the scroll view when a refresh
                // runs this callback again.
                scroll.setScrollViewListener(null);
                scroll.setScrollViewListener(scrollListener);


                m_linear_layout_referer = (LinearLayout)myFragmentView.findViewById(R.id.refer_view);

                // With no keywords the notice is shown and the callback returns here, so the
                // referer list is not rebuilt and the final log line is skipped.
                if(keywords==null){
                    TextView noDataTextView = (TextView) myFragmentView.findViewById(R.id.no_data);
                    noDataTextView.setVisibility(View.VISIBLE);
                    return;
                }else if(keywords!=null){
                    // Remove the rows added by the previous load before building new ones.
                    for(int i=0;i<view_array_referer.length;i++)
                    {
                        m_linear_layout_referer.removeView(view_array_referer[i]);
                    }

                    refererHasKeywords = null;
                    refererHasKeywords = new ArrayList<>();

                    // Only referers whose keyword is not empty are listed.
                    for(int i = 0;i < referer.size();i++){
                        if(!referer.get(i).keyword.equals(""))
                            refererHasKeywords.add(referer.get(i));
                    }
                    Helper.log("refer size="+String.valueOf(refererHasKeywords));

                    // Rows are numbered from 1 and capped at twenty to fit view_array_referer; the
                    // first row gets zero margins.
                    for(int i = 1;i <=refererHasKeywords.size();i++){

                        if(i<=20) {
                            refer_data_moudle = new SubTextMoudle(myFragmentView.getContext(), R.layout.module03_referer);
                            refer_data_moudle.setMainText(refererHasKeywords.get(i - 1).keyword);
                            refer_data_moudle.setSubText1(String.valueOf(i) + ". ");
                            refer_data_moudle.setSubText2(String.valueOf(refererHasKeywords.get(i - 1).count));
                            refer_data_moudle.setId(i);
                            view_array_referer[i-1] = refer_data_moudle;
                            m_linear_layout_referer.addView(refer_data_moudle);

                            if(i==1){
                                refer_data_moudle.setMargin(R.id.module3_referer_layout, 0, 0, 0, 0);
                            }
                            refer_data_moudle.setOnClickListener(new SubTextMoudle.CaptionButtonClickListener() {
                                @Override
                                public void onClick(View v, boolean isCaptionButton) {

                                    SubTextMoudle moudle = (SubTextMoudle) v;
                                }
                            });
                        }
                    }


                }



                Helper.log("message=" + data.message);

            }
        });
        // The request is sent after the listener is attached, and all page updates happen in its
        // callbacks.
        account.getAnalyticData(30,7);
    }




    /**
     * Returns a listener that only logs when the pie animation ends or is cancelled, or null below
     * Honeycomb MR1.
     */
    public Animator.AnimatorListener getAnimationListener() {
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animator) {

                }

                @Override
                public void onAnimationEnd(android.animation.Animator animator) {

                    Log.d("piefrag", "anim end");
                }

                @Override
                public void onAnimationCancel(android.animation.Animator animator) {

                    Log.d("piefrag", "anim cancel");
                }

                @Override
                public void onAnimationRepeat(android.animation.Animator animator) {

                }
            };
        }else {
            return null;
        }
    }

    /**
     * Shows a one-button alert using the fragment view's context; the button only dismisses it.
     */
    public void dialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Gives both tabs the unselected text colour, and their background too when color_id is not
     * zero; callers then highlight the chosen tab.
     */
    public void resetTab( TextView v1,TextView v2, int color_id){
        if(color_id!=0)
            v1.setBackgroundResource(color_id);

        v1.setTextColor(Color.parseColor("#0772BA"));

        if(color_id!=0)
            v2.setBackgroundResource(color_id);

        v2.setTextColor(Color.parseColor("#0772BA"));
    }
    /**
     * A null layout is ignored; the hot-article layout stays null until the first hot-article
     * response has been handled.
     */
    public void showHideHotArticle(LinearLayout m_linear_layout_news, boolean state){

        if(m_linear_layout_news==null)
            return;

        if(state){
            m_linear_layout_news.setVisibility(View.VISIBLE);
        }else{
            m_linear_layout_news.setVisibility(View.GONE);

        }
    }
    /**
     * Requests up to five hot articles for the given date and rebuilds the list from the response.
     * The date is saved first so an invalid-token error can refresh the token and retry with the
     * same date.
     */
    public void get_hot_articles_data(String current_period) {

        this.current_period = current_period;
        final String userId = Helper.getUserId(myFragmentView.getContext());
        bh= CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {


            @Override
            public void onError(String errorMessage, String errorCode) {
                Helper.log("onError:" + errorMessage + "code :" + errorCode);
                if (errorMessage.compareTo("The access token provided is invalid")==0) {
                    Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                        @Override
                        public void onRefreshCallBack() {
                            get_hot_articles_data(HistoryFragment.this.current_period);
                            return;
                        }
                    });
                } else {
                    Helper.toast(myFragmentView.getContext(), errorMessage);
                }
            }

            @Override
            public boolean onDataResponse(BasicResponse basicResponse) {

                if (basicResponse.getRawData() != null) {
                    try {

                        JSONObject jsonObj = new JSONObject(basicResponse.getRawData());

                        // The list layout is looked up only here, which is why the mode buttons
                        // can find it still null before this response.
                        m_linear_layout_news = (LinearLayout)myFragmentView.findViewById(R.id.hot_article);

                        // Remove the rows from the previous load before adding new ones.
                        for(int i=0;i<view_array_hot.length;i++)
                        {
                            m_linear_layout_news.removeView(view_array_hot[i]);
                        }

                        // Articles come from the first element of hot_articles, and at most five
                        // are shown.
                        JSONArray hot_articles_array = jsonObj.getJSONArray("hot_articles").getJSONObject(0).getJSONArray("articles");

                        int message_array_length = hot_articles_array.length();

                        if(hot_articles_array.length()>5)
                            message_array_length=5;

                        for(int i =0; i<message_array_length; i++){
                            if(i<=5){
                                today_hot_article_moudle = new SubTextMoudle(myFragmentView.getContext(), R.layout.module02_today_hot_article);
                                today_hot_article_moudle.setMainText(hot_articles_array.getJSONObject(i).getString("title"));
                                today_hot_article_moudle.setSubText1(String.valueOf(i + 1) + ". ");
                                // The count shown is the first value in the article's hit history
                                // data.
                                today_hot_article_moudle.setSubText2(hot_articles_array.getJSONObject(i).getJSONObject("hits").getJSONObject("history").getJSONArray("data").getJSONObject(0).getString("value"));
                                // The row id is its zero-based index, which the click handler uses
                                // to find the same article in the array.
                                today_hot_article_moudle.setId(i);
                                view_array_hot[i] = today_hot_article_moudle;
                                m_linear_layout_news.addView(today_hot_article_moudle);

                                if(i==0){
                                    today_hot_article_moudle.setMargin(R.id.module2_hot_article_layout, 0, 0, 0, 0);

                                }
                                today_hot_article_moudle.setOnClickListener(new SubTextMoudle.CaptionButtonClickListener() {
                                    @Override
                                    public void onClick(View v, boolean isCaptionButton) {

                                        SubTextMoudle moudle = (SubTextMoudle) v;
                                        String blog_id = Helper.getUserId(myFragmentView.getContext());
                                        String article_id;
                                        try {
                                            article_id = hot_articles_array.getJSONObject(moudle.id).getString("id");
                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                            _this.showTimeout();
                                            return;
                                        }
                                        // Opens the article's post page on the user's blog host in
                                        // a browser, built from the user id and the article id.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"+ blog_id +".cybelio.net/blog/post/" + article_id) );
                                        startActivity(browserIntent);

                                    }
                                });
                            }
                        }

                    } catch (JSONException e) {
                        // A parse failure shows the timeout state; rows removed earlier in this
                        // call are not put back.
                        e.printStackTrace();
                        _this.showTimeout();
                        return super.onDataResponse(basicResponse);
                    }
                }

                return super.onDataResponse(basicResponse);

            }

        });
        // The user id serves both as the blogger name and as the first argument of the hot-article
        // request.
        bh.setBloggerName(userId);
        bh.getArticleListByHotWithin(userId,5,false,current_period);
    }


    /**
     * Forwards a Uri to the host activity, but only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onHistoryFragmentInteraction(uri);
        }
    }

    /**
     * Casting the host activity throws a ClassCastException with an explanatory message if it does
     * not implement the listener interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnHistoryFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the host reference so onButtonPressed does nothing after detaching.
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnHistoryFragmentInteractionListener {

        void onHistoryFragmentInteraction(Uri uri);
    }

}
