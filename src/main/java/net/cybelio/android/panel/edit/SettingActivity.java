package net.cybelio.android.panel.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.LoginActivity;
import net.cybelio.android.panel.MainPageActivity;
import net.cybelio.android.panel.CybelioAppActivity;
import net.cybelio.android.panel.R;
import net.cybelio.android.panel.Tag;
import net.cybelio.android.panel.TagCompletionView;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.proxy.DataProxy;
import net.cybelio.sdk.response.AccountInfo;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.response.CellphoneVerification;
import net.cybelio.sdk.utils.OAuthLoginHelper;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the settings fragment in R.id.container, routes the action-bar save item to it, and
 * refreshes the avatar and phone text when the user comes back to this screen.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Root view of the most recently created PlaceholderFragment. It is static so the activity,
     * the static dialog helpers and the fragment's anonymous callbacks all reach the same view and
     * its context; creating another fragment replaces it.
     */
    public static View myFragmentView;
    private static boolean firstRun = false;

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_setting);

        // Only a fresh start adds the fragment. After recreation the fragment manager restores the
        // earlier one into the container, and adding another would stack two fragments that share
        // the same static fields.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
            firstRun = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_save, menu);
        return true;
    }

    /**
     * Runs when the activity is shown again after being stopped, for example after the user
     * returns from CameraAvatarActivity or one of the edit screens the fragment opens.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The cast relies on R.id.container holding the PlaceholderFragment that onCreate put
        // there.
        PlaceholderFragment tmpfragment = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // avatar_img_view is only assigned in setDataToLayout, so this branch runs only after the
        // account data has loaded; before that there is no avatar URL to reload.
        if (tmpfragment.avatar_img_view != null) {
            tmpfragment.avatarTask = new PlaceholderFragment.SetAvatarTask(tmpfragment.avatar_img_view);
            // A random query value makes each request URL distinct, so a response cached for an
            // earlier URL is not reused. The separator depends on whether the URL already has a
            // query: "a.jpg" becomes "a.jpg?37.5..." and "a.jpg?s=1" becomes "a.jpg?s=1&37.5...".
            // Math.random() * 100 always lies in [0, 100).
            tmpfragment.avatarTask.execute(tmpfragment.avatar_img_url + (tmpfragment.avatar_img_url.contains("?") ? "&" : "?") + Math.random() * 100);
            // Rebuilds the phone line from Helper storage, which setDataToLayout writes, using the
            // same two-space separator so the text matches the first render.
            PlaceholderFragment.phone_txt.setText(Helper.getCallingCode(this) + "  " + Helper.getPhoneNumer(this));
        }

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {

            }
        }, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        PlaceholderFragment tmpfragment = (PlaceholderFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        switch (item.getItemId()) {
            // Home finishes this activity first and then hands MainPageActivity and the fade_out
            // type to BaseActivity.startPageAni.
            case android.R.id.home:
                SettingActivity.this.finish();
                startPageAni(MainPageActivity.class, Type.fade_out);
                return true;
            case R.id.action_save:
                // Saving is delegated with the shared root view. setSettingData ignores the tap
                // until the account response has been applied to the form.
                tmpfragment.setSettingData(myFragmentView);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and saves the settings form. onCreateView starts the zip-code load, getAccountInfo
     * fills the form from the account response, and setDataToLayout binds text, quota bars and
     * click handlers. setSettingData then drives the save chain through the static account and
     * blog helpers and the password dialog.
     */
    public static class PlaceholderFragment extends BaseFragment implements TokenCompleteTextView.TokenListener {

        /**
         * Alias for this fragment, used inside anonymous listeners, where this refers to the
         * listener object instead.
         */
        private PlaceholderFragment fragment = this;
        /**
         * Set only after the account JSON has been fully applied. setSettingData returns at once
         * while it is false, because the selected-value fields it compares would still be unset.
         */
        private Boolean dataLoaded = false;
        /**
         * Kept so onRestart can start a new download into the same image view.
         */
        private SetAvatarTask avatarTask;
        /**
         * Each is replaced with a new adapter whenever the area, birth year or birth month
         * changes, because the sub-area and day lists depend on that choice.
         */
        private ArrayAdapter<String> adapterSubArea, adapterBirthDate, adapterEducation;
        private String[][] sub_area_data = {{"中正區", "大同區", "中山區", "松山區", "大安區", "萬華區", "信義區", "士林區", "北投區",
                "內湖區", "南港區", "文山區"}, {"仁愛區", "信義區", "中正區", "中山區", "安樂區", "暖暖區", "七堵區"},
                {"萬里區", "金山區", "板橋區", "汐止區", "深坑區", "石碇區", "瑞芳區", "平溪區",
                        "雙溪區", "貢寮區", "新店區", "坪林區", "烏來區", "永和區", "中和區",
                        "土城區", "三峽區", "樹林區", "鶯歌區", "三重區", "新莊區", "泰山區",
                        "林口區", "蘆洲區", "五股區", "八里區", "淡水區", "三芝區", "石門區"},
                {"宜蘭市", "頭城鎮", "礁溪鄉", "壯圍鄉", "員山鄉", "羅東鎮", "三星鄉", "大同鄉",
                        "五結鄉", "冬山鄉", "蘇澳鎮", "南澳鄉", "釣魚台列嶼"},
                {"中壢區", "平鎮區", "龍潭區", "楊梅區", "新屋區", "觀音區", "桃園區", "龜山區",
                        "八德區", "大溪區", "復興區", "大園區", "蘆竹區"}, {"東區", "北區", "香山區"},
                {"竹北市", "湖口鄉", "新豐鄉", "新埔鎮", "關西鎮", "芎林鄉", "寶山鄉",
                        "竹東鎮", "五峰鄉", "橫山鄉", "尖石鄉", "北埔鄉", "峨嵋鄉"},
                {"竹南鎮", "頭份鎮", "三灣鄉", "南庄鄉", "獅潭鄉", "後龍鎮", "通霄鎮", "苑裡鎮",
                        "苗栗市", "造橋鄉", "頭屋鄉", "公館鄉", "大湖鄉", "泰安鄉", "銅鑼鄉",
                        "三義鄉", "西湖鄉", "卓蘭鎮"},
                {"中區", "東區", "南區", "西區", "北區", "北屯區", "西屯區", "南屯區", "太平區",
                        "大里區", "霧峰區", "烏日區", "豐原區", "后里區", "石岡區", "東勢區",
                        "和平區", "新社區", "潭子區", "大雅區", "神岡區", "大肚區", "沙鹿區",
                        "龍井區", "梧棲區", "清水區", "大甲區", "外埔區", "大安區"},
                {"彰化市", "芬園鄉", "花壇鄉", "秀水鄉", "鹿港鎮", "福興鄉", "線西鄉", "和美鎮",
                        "伸港鄉",
                        "員林鎮", "社頭鄉", "永靖鄉", "埔心鄉", "溪湖鎮", "大村鄉", "埔鹽鄉", "田中鎮",
                        "北斗鎮", "田尾鄉", "埤頭鄉", "溪州鄉", "竹塘鄉", "二林鎮", "大城鄉",
                        "芳苑鄉", "二水鄉"},
                {"南投市", "中寮鄉", "草屯鎮", "國姓鄉", "埔里鎮", "仁愛鄉", "名間鄉", "集集鎮",
                        "水里鄉", "魚池鄉", "信義鄉", "竹山鎮", "鹿谷鄉"}, {"東區", "西區"},
                {"番路鄉", "梅山鄉", "竹崎鄉", "阿里山", "中埔鄉", "大埔鄉", "水上鄉", "鹿草鄉",
                        "太保市", "朴子市", "東石鄉", "六腳鄉", "新港鄉", "民雄鄉", "大林鎮",
                        "溪口鄉", "義竹鄉", "布袋鎮"},
                {"斗南鎮", "大埤鄉", "虎尾鎮", "土庫鎮", "褒忠鄉", "東勢鄉", "臺西鄉", "崙背鄉",
                        "麥寮鄉", "斗六市", "林內鄉", "古坑鄉", "莿桐鄉", "西螺鎮", "二崙鄉",
                        "北港鎮", "水林鄉", "口湖鄉", "四湖鄉", "元長鄉"},
                {"中西區", "東區", "南區", "北區", "安平區", "安南區", "永康區", "歸仁區", "新化區",
                        "左鎮區", "玉井區", "楠西區", "南化區", "仁德區", "關廟區", "龍崎區",
                        "官田區", "麻豆區", "佳里區", "西港區", "七股區", "將軍區", "學甲區",
                        "北門區", "新營區", "後壁區", "白河區", "東山區", "六甲區", "下營區",
                        "柳營區", "鹽水區", "善化區", "大內區", "山上區", "新市區", "安定區"},
                {"新興區", "前金區", "苓雅區", "鹽埕區", "鼓山區", "旗津區", "前鎮區", "三民區",
                        "楠梓區", "小港區", "左營區", "仁武區", "大社區", "岡山區", "路竹區",
                        "阿蓮區", "田寮區", "燕巢區", "橋頭區", "梓官區", "彌陀區", "永安區",
                        "湖內區", "鳳山區", "大寮區", "林園區", "鳥松區", "大樹區", "旗山區",
                        "美濃區", "六龜區", "內門區", "杉林區", "甲仙區", "桃源區", "那瑪夏區",
                        "茂林區", "茄萣區"}, {"屏東市", "三地門", "霧臺鄉", "瑪家鄉", "九如鄉", "里港鄉",
                        "高樹鄉", "鹽埔鄉", "長治鄉", "麟洛鄉", "竹田鄉", "內埔鄉", "萬丹鄉",
                        "潮州鎮", "泰武鄉", "來義鄉", "萬巒鄉", "崁頂鄉", "新埤鄉", "南州鄉",
                        "林邊鄉", "東港鎮", "琉球鄉", "佳冬鄉", "新園鄉", "枋寮鄉", "枋山鄉",
                        "春日鄉", "獅子鄉", "車城鄉", "牡丹鄉", "恆春鎮", "滿州鄉"}, {"花蓮市", "新城鄉",
                "秀林鄉",
                "吉安鄉", "壽豐鄉", "鳳林鎮", "光復鄉", "豐濱鄉", "瑞穗鄉", "萬榮鄉",
                "玉里鎮", "卓溪鄉", "富里鄉"}, {"臺東市", "綠島鄉", "蘭嶼鄉", "延平鄉", "卑南鄉",
                "鹿野鄉", "關山鎮", "海端鄉", "池上鄉", "東河鄉", "成功鎮", "長濱鄉", "太麻里鄉",
                "金峰鄉", "大武鄉", "達仁鄉"}, {"馬公市", "西嶼鄉", "望安鄉", "七美鄉", "白沙鄉",
                "湖西鄉"}, {"金沙鎮", "金湖鎮", "金寧鄉", "金城鎮", "烈嶼鄉", "烏坵鄉"}, {"南竿鄉",
                "北竿鄉", "莒光鄉", "東引鄉"}, {"東沙", "南沙"}};
        private Spinner spinnerSubArea;
        private Spinner spinnerBirthDate;
        private Spinner spinnerEducation;
        private TagCompletionView completionView;
        private TextView blog_description_txt;
        /**
         * Server gender string. setSettingData compares it with gender_selected_str, which the
         * gender spinner sets to "M" or "F".
         */
        private String gender;
        private String gender_selected_str;
        /**
         * Enum form of the gender choice, which is the form updateAccountInfo receives.
         */
        private static AccountInfo.Gender gender_selected;
        private String phone;
        private String birth;
        private String birth_year;
        private String birth_month;
        private String birth_date;
        /**
         * Day labels for the birth-day spinner, rebuilt whenever the year or month listener
         * computes a new month length. Index 0 is the prompt, followed by zero-padded "01" up to
         * the last day of that month.
         */
        private String[] dateArray;
        private String education;
        /**
         * Pairs of {category id, label}. The labels match the category spinner items built in
         * getAccountInfo, and getBlogDescriptionID walks all 24 pairs to turn a label into its id.
         */
        private String[][] category_id_array = {{"14", "美食情報"}, {"6", "心情日記"}, {"5", "職場甘苦"}, {"22", "醫療保健"},
                {"23", "星座命理"}, {"28", "生活綜合"}, {"11", "收藏喜好"}, {"13", "時尚美妝"}, {"8", "攝影寫真"}, {"15", "數位生活"},
                {"12", "電玩動漫"}, {"9", "視覺設計"}, {"27", "居家設計"}, {"3", "婚姻育兒"}, {"1", "寵物日記"}, {"16", "休閒旅遊"}, {"20", "運動體育"},
                {"10", "藝文情報"}, {"18", "偶像明星"}, {"19", "視聽娛樂"}, {"4", "社團組織"}, {"24", "財經政論"}, {"7", "圖文創作"},
                {"0", "不設分類"}};
        /**
         * Education choices with a prompt at index 0. The server's education string is matched
         * against these labels to preselect the spinner and to detect a change on save.
         */
        private String[] educationArray = {"請選擇", "中學以下", "高中/高職",
                "專科", "大學", "研究所以上"};
        private Tag[] tag;
        private ArrayAdapter<Tag> tagAdapter;
        private String site_category;
        private String email;
        private String blog_name;
        private String blog_description;
        private String display_name;
        private String name;
        private String area;
        private String sub_area;
        private String address;
        private String country_code;
        private String country_code_value;
        private String userName;
        /**
         * Avatar URL from the account response. onRestart reuses it to reload the picture after
         * the user returns.
         */
        private String avatar_img_url;
        private ImageView avatar_img_view;
        /**
         * VIP flag and album quota numbers from the account response. The quota values are passed
         * to setDataToLayout for the progress bars and size labels.
         */
        private int is_vip;
        private int album_space_quota;
        private int album_space_usage;
        private int album_space_left;
        private int album_upload_quota;
        private int album_upload_usage;
        private int album_upload_left;
        private int album_upload_mode;
        private Boolean data1Posted;
        private Boolean data2Posted;

        /**
         * Values chosen in the spinners, written by their listeners. Each stays null until its
         * listener fires, and setSettingData compares them with the loaded values.
         */
        private String birth_year_selected;
        private String birth_month_selected;
        private String birth_date_selected;
        private String area_selected;
        private String sub_area_selected;
        private String country_code_selected;
        private String reg_date;
        private TextView name_txt;
        private TextView display_name_txt;
        /**
         * Static so that onRestart, which runs in the activity, and the verification callbacks can
         * update the phone line.
         */
        private static TextView phone_txt;
        private static TextView email_txt;
        private static TextView tag_txt;
        private static TextView blog_name_txt;
        private static TextView address_txt;
        /**
         * Badge that shows the phone verification state. getAccountInfo assigns it before calling
         * cellphone_verify, because that method's response callback writes to it.
         */
        private static TextView cellphoneVerification_view;
        /**
         * Blog category id sent with setBlogInfo. It starts from the server's category label and
         * is overwritten whenever the category spinner reports a choice. It is static because the
         * static passwordDialog sends it too.
         */
        private static String site_category_id;
        /**
         * Account and blog API helpers created by setSettingData. They are static so
         * passwordDialog can start the blog save and the blog callback can continue with the
         * account save.
         */
        private static CybelioApiHelper account;
        private static CybelioApiHelper blog;
        private static String keyword;
        /**
         * Birth date sent to updateAccountInfo. Any of the three birth listeners rebuilds it as
         * the year, month and day strings joined together, which gives the same eight-character
         * shape that getAccountInfo splits from the server value.
         */
        private static String birth_selected;
        /**
         * Password typed into passwordDialog or cellphoneVerificationDialog. The account update
         * sends it with the changed fields.
         */
        private static String check_password;
        private static String education_selected;
        /**
         * True when any account field differs from its loaded value. It decides whether the blog
         * save waits for the password dialog and whether the blog callback continues with
         * updateAccountInfo.
         */
        private static Boolean is_modify = false;
        /**
         * Each flag is false while its birth spinner is still in its first, programmatic round of
         * callbacks. During that round the listeners use the server birth values instead of the
         * spinner selections. onResume resets all three.
         */
        private static Boolean birth_year_first_select = false;
        private static Boolean birth_month_first_select = false;
        private static Boolean birth_date_first_select = false;
        private static Boolean spinnerPhone_first_select;

        /**
         * Re-reads the blog description and keyword count from Helper storage on every resume, so
         * the form shows whatever values were last stored there.
         */
        public void onResume() {
            super.onResume();

            // Helper storage has no description until the first account load stores one, and the
            // text view is only looked up in setDataToLayout, so both checks are needed on the
            // first resume.
            if (Helper.getBlogDescription(myFragmentView.getContext()) != null) {
                if (null != blog_description_txt) {
                    blog_description_txt.setText(Helper.getBlogDescription(myFragmentView
                            .getContext()));
                }
            }
            String blog_keywordTotal = Helper.getBlogKeywordTotal(myFragmentView.getContext());
            // tag_txt is static and may not have been looked up yet, because the first onResume
            // can run before the account response reaches setDataToLayout.
            tag_txt = (TextView) myFragmentView.findViewById(R.id.tag_txt);
            tag_txt.setText(blog_keywordTotal + " 個部落格關鍵字");


            // Resetting the flags makes the next round of birth spinner callbacks use the server
            // values again.
            birth_year_first_select = false;
            birth_month_first_select = false;
            birth_date_first_select = false;
        }

        /**
         * Shows the loading view, inflates the layout and starts the zip-code load. The account
         * request starts only in that load's completion callback, so the area spinners are built
         * from TwzipcodeUpdateManager lists after the load has reported completion. The view is
         * returned before any account data arrives.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            fragment.addLoading();
            fragment.showLoading();
            myFragmentView = inflater.inflate(R.layout.fragment_setting, null);
            // User id from Helper storage. setSettingData later passes it to setBloggerName before
            // any setBlogInfo call.
            userName = Helper.getUserId(myFragmentView.getContext());
            // Clears the stored zip-code setting before updateJson runs.
            Helper.setTwzipCodeSetting(myFragmentView.getContext(), null);
            Helper.log("___________________________________________zipCode pref="
                    + Helper.getTwzipCodeSetting(myFragmentView.getContext()));
            TwzipcodeUpdateManager.updateJson(R.raw.twzipcode_setting, myFragmentView.getContext(),
                    new TwzipcodeUpdateManager.FinishUpdateZipCodeCallback() {
                        @Override
                        public void onfinishUpdateZipCodeCallBack() {
                            getAccountInfo();
                        }
                    });


            return myFragmentView;
        }

        /**
         * Requests account info and builds the whole form from the response. It stores blog values
         * in Helper storage, starts the phone verification lookup, fills and preselects every
         * spinner, marks the data as loaded and finally calls setDataToLayout. Errors show a
         * dialog, and an invalid access token is refreshed before this method runs again.
         */
        private void getAccountInfo() {

            CybelioApiHelper userDataApi = CYBELIO.getApiHelper(myFragmentView.getContext(),
                    new DataProxy.DataProxyListener() {

                        @Override
                        public void onError(String message, String errorCode) {
                            Helper.log("error:" + message + "code :" + errorCode);

                            // getUserInfo is requested on both the error path and the success
                            // path.
                            getUserInfo();
                            Activity act = (Activity) myFragmentView.getContext();
                            // A network failure ends here after its dialog, so it skips both the
                            // token check and the toast.
                            if (errorCode == null && message == "網路連線失敗") {
                                if (!act.isFinishing()) {
                                    dialog("讀取失敗", "網路連線失敗");
                                }
                                return;
                            }
                            if (!act.isFinishing()) {
                                if (Helper.getErrMsg(errorCode) != null) {
                                    dialog("儲存失敗", Helper.getErrMsg(errorCode));
                                } else {
                                    dialog("儲存失敗", "輸入資料有誤! \n" + message);
                                }
                            }
                            // Only this exact server message triggers a token refresh, whose
                            // callback repeats the whole account request. Any other error message
                            // is also shown as a toast after the dialog.
                            if ((message.compareTo("The access token provided is invalid")) == 0) {
                                String refreshToken = CYBELIO
                                        .getOauthRefreshToken(myFragmentView.getContext());
                                Helper.refreshTokenWhenExpired(refreshToken, myFragmentView.getContext(), new Helper.RefreshCallback() {
                                    @Override
                                    public void onRefreshCallBack() {
                                        getAccountInfo();
                                    }
                                });
                            } else {
                                Helper.toast(myFragmentView.getContext(), message);
                            }
                        }

                        @Override
                        public boolean onDataResponse(BasicResponse response) {
                            fragment.hideLoading();
                            Helper.log("onDataResponse");
                            getUserInfo();
                            // When the response has no raw data, nothing is built: dataLoaded
                            // stays false and the save action does nothing.
                            if (response.getRawData() != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response.getRawData());
                                    Helper.log("++++=" + jsonObj);
                                    // Each getString or getInt throws JSONException when its key
                                    // is missing, which jumps to the catch below. The timeout view
                                    // is then shown and dataLoaded stays false, so a partly filled
                                    // form cannot be saved.
                                    avatar_img_url = jsonObj.getJSONObject("account").getString(
                                            "avatar");
                                    name = jsonObj.getJSONObject("account").getString("name");
                                    display_name = jsonObj.getJSONObject("account").getString(
                                            "display_name");
                                    blog_name = jsonObj.getJSONObject("account")
                                            .getJSONObject("blog").getString("name");
                                    // Blog name, description, keyword and category id are mirrored
                                    // into Helper storage. onResume reads the description back
                                    // from there.
                                    Helper.setBlogName(myFragmentView.getContext(), blog_name);
                                    blog_description = jsonObj.getJSONObject("account")
                                            .getJSONObject("blog").getString("description");
                                    Helper.setBlogDescription(myFragmentView.getContext(),
                                            blog_description);
                                    keyword = jsonObj.getJSONObject("account").getJSONObject("blog")
                                            .getString("keyword");
                                    Helper.setBlogKeyword(myFragmentView.getContext(), keyword);
                                    site_category = jsonObj.getJSONObject("account")
                                            .getJSONObject("blog").getString("site_category");
                                    Helper.setBlogCategoryId(myFragmentView.getContext(), site_category);
                                    email = jsonObj.getJSONObject("account").getString("email");
                                    gender = jsonObj.getJSONObject("account").getString("gender");
                                    area = jsonObj.getJSONObject("account").getString("area");
                                    sub_area = jsonObj.getJSONObject("account")
                                            .getString("sub_area");
                                    address = jsonObj.getJSONObject("account").getString("address");
                                    // The calling code comes from "calling_code". For a JSON null,
                                    // org.json's getString returns the text "null", which
                                    // setDataToLayout turns into an empty string.
                                    country_code = jsonObj.getJSONObject("account").getString(
                                            "calling_code");
                                    phone = jsonObj.getJSONObject("account").getString("phone");
                                    birth = jsonObj.getJSONObject("account").getString("birth");
                                    education = jsonObj.getJSONObject("account").getString(
                                            "education");
                                    reg_date = jsonObj.getJSONObject("account").getString(
                                            "reg_date");
                                    is_vip = jsonObj.getJSONObject("account").getInt("is_vip");

                                    // Maps the server's category label to its id now, so a save
                                    // sends the loaded category even if the category spinner never
                                    // reports a selection.
                                    site_category_id = getBlogDescriptionID(site_category);
                                    // Looked up before cellphone_verify runs, because that
                                    // method's response callback writes to this badge.
                                    cellphoneVerification_view = (TextView) myFragmentView.findViewById(R.id.cellphoneVerification_view);

                                    cellphone_verify();

                                    album_space_quota = jsonObj.getJSONObject("account")
                                            .getJSONObject("quota").getInt("album_space_quota");
                                    album_space_usage = jsonObj.getJSONObject("account")
                                            .getJSONObject("quota").getInt("album_space_usage");
                                    album_space_left = jsonObj.getJSONObject("account")
                                            .getJSONObject("quota").getInt("album_space_left");
                                    album_upload_quota = jsonObj.getJSONObject("account")
                                            .getJSONObject("quota").getInt("album_upload_quota");
                                    album_upload_usage = jsonObj.getJSONObject("account")
                                            .getJSONObject("quota").getInt("album_upload_usage");
                                    album_upload_left = jsonObj.getJSONObject("account")
                                            .getJSONObject("quota").getInt("album_upload_left");
                                    // 綁定部落分類
                                    String[] items = new String[]{"美食情報", "心情日記", "職場甘苦", "醫療保健",
                                            "星座命理", "生活綜合", "收藏喜好", "時尚美妝", "攝影寫真", "數位生活", "電玩動漫", "視覺設計",
                                            "居家設計", "婚姻育兒", "寵物日記", "休閒旅遊", "運動體育", "藝文情報", "偶像明星",
                                            "視聽娛樂", "社團組織", "財經政論", "圖文創作", "不設分類"};

                                    // The item labels must keep the same wording as the labels in
                                    // category_id_array, because both the spinner listener and the
                                    // preselection below match categories by label text.
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, items);
                                    Spinner site_category_sp = (Spinner) myFragmentView.findViewById(R.id.site_category);
                                    site_category_sp
                                            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                public void onItemSelected(
                                                        AdapterView<?> parent, View view, int pos,
                                                        long id) {
                                                    // Each selection turns the chosen label back into
                                                    // its category id. A label missing from
                                                    // category_id_array gives null.
                                                    site_category_id = getBlogDescriptionID(parent
                                                            .getSelectedItem().toString());
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                }
                                            });
                                    adapter.setDropDownViewResource(
                                            android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        site_category_sp.setAdapter(adapter);
                                    }
                                    // 綁定性別
                                    String[] items_gender = new String[]{"男", "女"};
                                    ArrayAdapter<String> adapter_gender = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, items_gender);
                                    Spinner gender_sp = (Spinner) myFragmentView.findViewById(R.id.gender_spinner);
                                    gender_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        public void onItemSelected(AdapterView<?> parent,
                                                                   View view, int pos, long id) {
                                            // The first label maps to M and every other label maps
                                            // to F. Both the enum and the "M"/"F" string are kept:
                                            // the enum is sent in the request and the string is
                                            // used for the change check.
                                            if(parent.getSelectedItem().toString().equals("男")){
                                                gender_selected = AccountInfo.Gender.M;
                                                gender_selected_str = "M";
                                            }else{
                                                gender_selected = AccountInfo.Gender.F;
                                                gender_selected_str = "F";
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {
                                        }
                                    });
                                    adapter_gender
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        gender_sp.setAdapter(adapter_gender);
                                    }

                                    // 綁定縣市
                                    Helper.log("__________________DDDDDDD________________" + TwzipcodeUpdateManager.area_data.size());
                                    Helper.log("__________________EEEEEEE________________" + TwzipcodeUpdateManager.sub_area_data.size());
                                    ArrayAdapter<String> adapter_area = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, TwzipcodeUpdateManager.area_data);
                                    Spinner area_sp = (Spinner) myFragmentView.findViewById(R.id.area_spinner);
                                    area_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        public void onItemSelected(AdapterView<?> parent,
                                                                   View view, int pos, long id) {
                                            area_selected = parent.getSelectedItem().toString();
                                            // Sub-areas are taken from
                                            // TwzipcodeUpdateManager.sub_area_data at the same
                                            // index as the chosen area, so the two lists must be
                                            // parallel. An area index with no matching list hides
                                            // the sub-area spinner.
                                            if (pos < TwzipcodeUpdateManager.sub_area_data.size()) {
                                                adapterSubArea = new ArrayAdapter<String>(myFragmentView.getContext(),
                                                        android.R.layout.simple_spinner_item,
                                                        TwzipcodeUpdateManager.sub_area_data.get(pos));
                                                spinnerSubArea.setAdapter(adapterSubArea);
                                                adapterSubArea
                                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                spinnerSubArea
                                                        .setVisibility(View.VISIBLE);
                                            } else {
                                                spinnerSubArea.setVisibility(View.GONE);
                                            }
                                            // Until the user picks a sub-area, the server's
                                            // sub_area is reselected in the freshly built list, so
                                            // the first area selection shows the saved value.
                                            // After a manual pick, the new list keeps the
                                            // selection that setAdapter gives it.
                                            if (sub_area_selected == null) {
                                                spinnerSubArea.setSelection(adapterSubArea.getPosition(sub_area));
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> arg0) {
                                        }
                                    });
                                    adapter_area
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        area_sp.setAdapter(adapter_area);
                                    }

                                    // 綁定子鄉鎮
                                    adapterSubArea = null;
                                    // Starts with the first area's sub-areas. The area listener
                                    // replaces this adapter once it fires.
                                    adapterSubArea = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, TwzipcodeUpdateManager.sub_area_data.get(0));
                                    spinnerSubArea = (Spinner) myFragmentView
                                            .findViewById(R.id.sub_area);
                                    spinnerSubArea
                                            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                public void onItemSelected(
                                                        AdapterView<?> parent, View view, int pos,
                                                        long id) {
                                                    sub_area_selected = parent
                                                            .getSelectedItem().toString();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                }
                                            });
                                    adapterSubArea
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        spinnerSubArea.setAdapter(adapterSubArea);
                                    }

                                    // 生日
                                    Calendar calendar = Calendar.getInstance();

                                    // Only an eight-character birth value is split: characters 0
                                    // to 3 give the year, 4 to 5 the month and 6 to 7 the day. Any
                                    // other value uses the defaults "1900", "01" and "01" below,
                                    // and setSettingData later compares the spinner choices with
                                    // those defaults.
                                    if (!TextUtils.isEmpty(birth) && birth.length() == 8) {
                                        birth_year = birth.substring(0, 4);
                                        birth_month = birth.substring(4, 6);
                                        birth_date = birth.substring(6, 8);
                                        Helper.log("birth_year=" + birth_year + "birth_month="
                                                + birth_month + "birth_date=" + birth_date);

                                        // Only the month is applied, on a calendar still at the
                                        // current year, from its first day so that it cannot roll
                                        // into the next month. getActualMaximum below then gives
                                        // the day count for that month in the current year.
                                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                                        calendar.set(Calendar.MONTH, Integer.parseInt(birth_month) - 1);
                                    } else {
                                        birth_year = "1900";
                                        birth_month = "01";
                                        birth_date = "01";
                                    }

                                    // One prompt slot plus one slot per year from 1900 to the
                                    // current year. For a current year Y the array has Y - 1900 +
                                    // 2 entries, with 1900 at index 1 and Y at index Y - 1899.
                                    String[] yearArray = new String[((calendar.get(Calendar.YEAR) - 1900)) + 2];
                                    yearArray[0] = "請選擇年";
                                    for (int i = 0; i <= yearArray.length - 2; i = i + 1) {
                                        yearArray[i + 1] = String.valueOf(1900 + i);
                                    }

                                    // Thirteen slots: the prompt, then "01" to "12". The zero
                                    // padding lets getPosition find the two-character month cut
                                    // from the birth value.
                                    String[] monthArray = new String[12 + 1];
                                    monthArray[0] = "請選擇月";
                                    for (int i = 1; i <= monthArray.length - 1; i++) {
                                        if (i < 10) {
                                            monthArray[i] = "0" + String.valueOf(i);
                                        } else {
                                            monthArray[i] = String.valueOf(i);
                                        }
                                    }

                                    int size = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                                    // The initial day list is sized from the month length just
                                    // computed. A 31-day month gives 32 entries: the prompt plus
                                    // "01" to "31", padded like the month labels so the saved day
                                    // can be found by getPosition.
                                    dateArray = new String[size + 1];
                                    dateArray[0] = "請選擇日";
                                    for (int i = 1; i <= dateArray.length - 1; i++) {
                                        if (i < 10) {
                                            dateArray[i] = "0" + String.valueOf(i);
                                        } else {
                                            dateArray[i] = String.valueOf(i);
                                        }
                                    }

                                    ArrayAdapter<String> adapter_birth_year = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, yearArray);
                                    Spinner birth_year_sp = (Spinner) myFragmentView
                                            .findViewById(R.id.birth_year_spinner);
                                    // Each year choice recomputes the number of days in the chosen
                                    // month of that year, which changes the result only for
                                    // February (29 days in a leap year, 28 otherwise). During the
                                    // first round, while a server birth exists, the server year is
                                    // used. Later rounds use the selected year, and the prompt at
                                    // position 0 leaves the current year.
                                    birth_year_sp
                                            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                public void onItemSelected(
                                                        AdapterView<?> parent, View view, int pos,
                                                        long id) {

                                                    birth_year_selected = parent
                                                            .getSelectedItem().toString();
                                                    // Rebuilt on every year, month or day callback.
                                                    // Parts that have not been chosen yet are joined as
                                                    // they are.
                                                    birth_selected = birth_year_selected
                                                            + birth_month_selected
                                                            + birth_date_selected;

                                                    Calendar calendar = Calendar.getInstance();
                                                    // From the first day, so a shorter month cannot roll over.
                                                    calendar.set(Calendar.DAY_OF_MONTH, 1);

                                                    if (!birth_year_first_select
                                                            && !TextUtils.isEmpty(birth)) {
                                                        calendar.set(Calendar.YEAR,
                                                                Integer.parseInt(birth_year));
                                                    } else {
                                                        if (pos != 0) {
                                                            calendar.set(Calendar.YEAR,
                                                                    Integer
                                                                            .parseInt(birth_year_selected));
                                                        }
                                                    }

                                                    // The month is chosen the same way. During the month
                                                    // spinner's first round the server month is used;
                                                    // otherwise the selected month is used, unless it is
                                                    // still null or the prompt, in which case the
                                                    // current month stays.
                                                    if (!birth_month_first_select
                                                            && !TextUtils.isEmpty(birth)) {
                                                        calendar.set(Calendar.MONTH,
                                                                Integer.parseInt(birth_month) - 1);
                                                    } else {
                                                        if (birth_month_selected != null
                                                                && birth_month_selected
                                                                .compareTo("請選擇月") != 0) {
                                                            calendar.set(
                                                                    Calendar.MONTH,
                                                                    Integer
                                                                            .parseInt(birth_month_selected) - 1);
                                                        }
                                                        Helper.log("______"
                                                                + birth_month_selected);
                                                    }

                                                    int size = calendar
                                                            .getActualMaximum(Calendar.DAY_OF_MONTH);
                                                    Helper.log("size=" + size);

                                                    dateArray = new String[size + 1];
                                                    dateArray[0] = "請選擇日";
                                                    for (int i = 1; i <= dateArray.length - 1; i++) {
                                                        if (i < 10) {
                                                            dateArray[i] = "0" + String.valueOf(i);
                                                        } else {
                                                            dateArray[i] = String.valueOf(i);
                                                        }
                                                    }
                                                    // This flag is set after any callback, including the
                                                    // first one the spinner delivers for its prompt
                                                    // position.
                                                    birth_year_first_select = true;
                                                    adapterBirthDate = new ArrayAdapter<String>(
                                                            myFragmentView.getContext(),
                                                            android.R.layout.simple_spinner_item,
                                                            dateArray);
                                                    // The new adapter replaces the day list, so the day
                                                    // spinner's earlier choice is not kept. Only the
                                                    // month listener restores the server day.
                                                    spinnerBirthDate.setAdapter(adapterBirthDate);
                                                    adapterBirthDate
                                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                }
                                            });
                                    adapter_birth_year
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        birth_year_sp.setAdapter(adapter_birth_year);
                                    }

                                    ArrayAdapter<String> adapter_birth_month = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, monthArray);
                                    Spinner birth_month_sp = (Spinner) myFragmentView
                                            .findViewById(R.id.birth_month_spinner);
                                    birth_month_sp
                                            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                public void onItemSelected(
                                                        AdapterView<?> parent, View view, int pos,
                                                        long id) {
                                                    // Mirrors the year listener. The year comes from the
                                                    // server during the first round and from the
                                                    // selection afterwards, and it stays at the current
                                                    // year when no real year has been chosen.
                                                    Calendar cal = Calendar.getInstance();

                                                    birth_month_selected = parent
                                                            .getSelectedItem().toString();
                                                    birth_selected = birth_year_selected
                                                            + birth_month_selected
                                                            + birth_date_selected;

                                                    if (birth_month_first_select
                                                            || TextUtils.isEmpty(birth)) {
                                                        if (birth_year_selected != null
                                                                && birth_year_selected
                                                                .compareTo("請選擇年") != 0) {
                                                            cal.set(Calendar.YEAR,
                                                                    Integer
                                                                            .parseInt(birth_year_selected));
                                                        }
                                                    } else {
                                                        cal.set(Calendar.YEAR,
                                                                Integer.parseInt(birth_year));
                                                    }

                                                    Helper.log("POS=" + pos);
                                                    // Position 0 is the prompt, which leaves the
                                                    // calendar on the current month.
                                                    if (pos != 0) {
                                                        Helper.log("1______"
                                                                + String.valueOf(Integer
                                                                .parseInt(parent
                                                                        .getSelectedItem()
                                                                        .toString()) - 1));
                                                        Helper.log("2______"
                                                                + parent.getSelectedItem()
                                                                .toString());
                                                        // Month and day are both set before the maximum is
                                                        // read. Calendar recomputes its fields lazily, so
                                                        // setting day 1 stops a short month from rolling
                                                        // over: when today is the 31st, choosing "02" would
                                                        // otherwise become 31 February, roll into March, and
                                                        // yield 31 days instead of 28 or 29.
                                                        cal.set(Calendar.MONTH, Integer
                                                                .parseInt(parent
                                                                        .getSelectedItem()
                                                                        .toString()) - 1);
                                                        cal.set(Calendar.DAY_OF_MONTH, 1);// 重要
                                                        Helper.log("xxxxxxx="
                                                                + cal.get(Calendar.MONTH));
                                                    }

                                                    int size = cal
                                                            .getActualMaximum(Calendar.DAY_OF_MONTH);
                                                    Helper.log("size=" + size + "year="
                                                            + cal.get(Calendar.YEAR) + "month="
                                                            + cal.get(Calendar.MONTH));

                                                    dateArray = new String[size + 1];
                                                    dateArray[0] = "請選擇日";
                                                    for (int i = 1; i <= dateArray.length - 1; i++) {
                                                        if (i < 10) {
                                                            dateArray[i] = "0" + String.valueOf(i);
                                                        } else {
                                                            dateArray[i] = String.valueOf(i);
                                                        }
                                                    }

                                                    adapterBirthDate = new ArrayAdapter<String>(
                                                            myFragmentView.getContext(),
                                                            android.R.layout.simple_spinner_item,
                                                            dateArray);
                                                    spinnerBirthDate.setAdapter(adapterBirthDate);
                                                    adapterBirthDate
                                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                                    // During the first round the server day is selected
                                                    // in the new list. Later rounds leave the day choice
                                                    // to the user.
                                                    if (!birth_month_first_select
                                                            && !TextUtils.isEmpty(birth)) {
                                                        Helper.log("++++++++++++++++++_"
                                                                + adapterBirthDate
                                                                .getPosition(birth_date));
                                                        spinnerBirthDate.setSelection(adapterBirthDate.getPosition(birth_date));
                                                    }

                                                    // The flag flips only once the month spinner reports
                                                    // the server month. The spinner's first callback for
                                                    // its prompt position leaves the flag false, so the
                                                    // later programmatic selection of the saved month
                                                    // can still restore the saved day.
                                                    if (birth_month.compareTo(parent
                                                            .getSelectedItem().toString()) == 0) {
                                                        birth_month_first_select = true;
                                                    }
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                }
                                            });
                                    adapter_birth_month
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        birth_month_sp.setAdapter(adapter_birth_month);
                                    }

                                    // Initial day list built from the month length computed above.
                                    // The year and month listeners replace this adapter when they
                                    // fire.
                                    adapterBirthDate = null;
                                    adapterBirthDate = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, dateArray);
                                    spinnerBirthDate = (Spinner) myFragmentView
                                            .findViewById(R.id.birth_date_spinner);
                                    spinnerBirthDate
                                            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                public void onItemSelected(
                                                        AdapterView<?> parent, View view, int pos,
                                                        long id) {
                                                    birth_date_selected = parent
                                                            .getSelectedItem().toString();
                                                    birth_selected = birth_year_selected
                                                            + birth_month_selected
                                                            + birth_date_selected;
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                }
                                            });
                                    adapterBirthDate
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        spinnerBirthDate.setAdapter(adapterBirthDate);
                                    }

                                    // 教育程度
                                    adapterEducation = null;
                                    adapterEducation = new ArrayAdapter<String>(myFragmentView.getContext(),
                                            android.R.layout.simple_spinner_item, educationArray);
                                    spinnerEducation = (Spinner) myFragmentView
                                            .findViewById(R.id.education_spinner);
                                    spinnerEducation
                                            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                public void onItemSelected(
                                                        AdapterView<?> parent, View view, int pos,
                                                        long id) {
                                                    education_selected = parent
                                                            .getSelectedItem().toString();
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> arg0) {
                                                }
                                            });
                                    adapterEducation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    if (myFragmentView.getContext() != null) {
                                        spinnerEducation.setAdapter(adapterEducation);
                                    }

                                    // Preselection runs after all the adapters are set.
                                    // ArrayAdapter.getPosition returns -1 when a server value is
                                    // not among the labels.
                                    site_category_sp.setSelection(adapter.getPosition(site_category));

                                    // Any gender value other than "M" preselects the second label.
                                    if (gender.equals("M")) {
                                        gender_sp.setSelection(adapter_gender.getPosition("男"));
                                    } else {
                                        gender_sp.setSelection(adapter_gender.getPosition("女"));
                                    }
                                    area_sp.setSelection(adapter_area.getPosition(area));
                                    spinnerSubArea.setSelection(adapterSubArea
                                            .getPosition(sub_area));

                                    // The birth spinners are preselected only when a server birth
                                    // value exists; otherwise they stay at their prompts.
                                    if (!TextUtils.isEmpty(birth)) {
                                        birth_year_sp
                                                .setSelection(adapter_birth_year.getPosition(
                                                        birth_year));
                                        birth_month_sp.setSelection(adapter_birth_month
                                                .getPosition(birth_month));
                                        spinnerBirthDate.setSelection(adapterBirthDate.getPosition(birth_date));
                                    }
                                    spinnerEducation.setSelection(adapterEducation
                                            .getPosition(education));

                                    // Set before setDataToLayout, so the form can be saved as soon
                                    // as it is shown.
                                    dataLoaded = true;
                                    setDataToLayout(avatar_img_url, name, display_name,
                                            blog_name, blog_description, keyword, site_category,
                                            email, gender, address, country_code, phone, birth,
                                            education, album_space_quota, album_space_usage,
                                            album_space_left, album_upload_quota,
                                            album_upload_usage, album_upload_left, reg_date);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed response shows the timeout view, and the handler
                                    // returns without logging the message.
                                    fragment.showTimeout();
                                    return true;
                                }
                            }
                            Helper.log("message=" + response.message);
                            return true;
                        }

                    });
            userDataApi.getAccountInfo(true, null, true, true, true);

        }

        /**
         * Requests user info for the stored user id. The success path only checks that the body
         * parses as JSON and shows the timeout view when it does not. Errors only show a dialog,
         * with no token refresh.
         */
        private void getUserInfo() {

            CybelioApiHelper userDataApi = CYBELIO.getApiHelper(myFragmentView.getContext(),
                    new DataProxy.DataProxyListener() {

                        @Override
                        public void onError(String message, String errorCode) {
                            Helper.log("error:" + message + "code :" + errorCode);
                            Activity act = (Activity) myFragmentView.getContext();
                            if (errorCode == null && message == "網路連線失敗" && !act.isFinishing()) {
                                dialog("讀取失敗", "網路連線失敗");
                            } else if (!act.isFinishing()) {
                                if (Helper.getErrMsg(errorCode) != null) {
                                    dialog("讀取失敗", Helper.getErrMsg(errorCode));
                                } else {
                                    dialog("讀取失敗", message);
                                }
                            }

                        }

                        @Override
                        public boolean onDataResponse(BasicResponse response) {
                            Helper.log("onDataResponse");
                            if (response.getRawData() != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response.getRawData());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    fragment.showTimeout();
                                    return true;
                                }
                            }

                            Helper.log("message=" + response.message);
                            return true;
                        }

                    });
            userDataApi.getUserInfo(Helper.getUserId(myFragmentView.getContext()));
        }

        /**
         * Fills the text views, quota bars and click handlers from the values passed in. The
         * parameters shadow the fields with the same names, so the body uses the arguments, which
         * getAccountInfo passes from those fields.
         */
        public void setDataToLayout(String avatar_img_url, String name, String display_name,
                                    String blog_name, String blog_description, String keyword, String site_category,
                                    String email, String gender, String address, String country_code,
                                    String phone, String birth, String education, int album_space_quota,
                                    int album_space_usage, int album_space_left, int album_upload_quota,
                                    int album_upload_usage, int album_upload_left, String reg_date) {
            // Assigning avatar_img_view here is what lets onRestart reload the avatar later.
            avatar_img_view = (ImageView) myFragmentView.findViewById(R.id.avatar_img);
            name_txt = (TextView) myFragmentView.findViewById(R.id.name_txt);
            display_name_txt = (TextView) myFragmentView.findViewById(R.id.display_name_txt);
            blog_name_txt = (TextView) myFragmentView.findViewById(R.id.blog_name_txt);
            blog_description_txt = (TextView) myFragmentView
                    .findViewById(R.id.blog_description_txt);
            tag_txt = (TextView) myFragmentView.findViewById(R.id.tag_txt);
            email_txt = (TextView) myFragmentView.findViewById(R.id.email_txt);

            address_txt = (TextView) myFragmentView.findViewById(R.id.address_txt);
            phone_txt = (TextView) myFragmentView.findViewById(R.id.phone_txt);

            ProgressBar progressBar_album_space = (ProgressBar) myFragmentView
                    .findViewById(R.id.progressBar_album_space);
            ProgressBar progressBar_album_upload = (ProgressBar) myFragmentView
                    .findViewById(R.id.progressBar_album_upload);
            TextView album_space_quota_txt = (TextView) myFragmentView
                    .findViewById(R.id.album_space_quota);
            TextView album_upload_quota_txt = (TextView) myFragmentView
                    .findViewById(R.id.album_upload_quota);
            TextView album_space_left_txt = (TextView) myFragmentView
                    .findViewById(R.id.album_space_left);
            TextView album_upload_left_txt = (TextView) myFragmentView
                    .findViewById(R.id.album_upload_left);
            TextView reg_date_txt = (TextView) myFragmentView.findViewById(R.id.reg_date_txt);

            // Counts comma-separated keywords: null or "" gives 0, "a,b,c" gives 3, and "a,b,"
            // gives 2 because split drops trailing empty strings. The count is stored as text so
            // onResume can show it.
            String[] keyWordArray = new String[0];
            if (keyword != null) {
                if (!keyword.equals("")) {
                    keyWordArray = keyword.split(",");
                }
            }
            Helper.setBlogKeywordTotal(myFragmentView.getContext(), String.valueOf(keyWordArray.length));

            tag_txt.setText(keyWordArray.length + " 個部落格關鍵字");

            // The avatar is downloaded and rounded off the main thread, and the result is set on
            // avatar_img_view when the task finishes.
            avatarTask = new SetAvatarTask(avatar_img_view);
            avatarTask.execute(avatar_img_url);


            name_txt.setText(String.valueOf(name));
            display_name_txt.setText(String.valueOf(display_name));
            blog_name_txt.setText(String.valueOf(blog_name));
            blog_description_txt.setText(String.valueOf(blog_description));
            email_txt.setText(String.valueOf(email));
            Helper.setEmail(myFragmentView.getContext(), email);

            address_txt.setText(String.valueOf(address));

            // A JSON null calling code arrives as the text "null". It is shown and stored as an
            // empty string, so the phone line then starts with two spaces.
            String temp_country_code = country_code;
            if (country_code.equals("null")) {
                temp_country_code = "";
            }
            phone_txt.setText(temp_country_code + "  " + phone);
            Helper.setPhoneNumer(myFragmentView.getContext(), phone);
            Helper.setCallingCode(myFragmentView.getContext(), temp_country_code);

            // The formatter renders the registration instant in the device's default time zone;
            // the Locale passed to the calendar does not change the output text.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // reg_date is a count of seconds, and multiplying by 1000 gives the milliseconds
            // Calendar expects: "86400" becomes 86,400,000 ms, one day. Long.parseLong throws
            // NumberFormatException for a non-numeric value, and the handler in getAccountInfo
            // catches only JSONException.
            long reg_seconds = Long.parseLong(reg_date);
            Calendar reg_calendar = Calendar.getInstance(Locale.TAIWAN);
            reg_calendar.setTimeInMillis(reg_seconds * 1000);
            String reg_date_text = dateFormatter.format(reg_calendar.getTime());
            reg_date_txt.setText("註冊時間：" + reg_date_text);

            // Quota numbers are divided by 1024 and shown with two decimals and a "G" suffix, so
            // 2048 becomes "2.00G" and 1536 becomes "1.50G". Progress is usage / quota * 100,
            // truncated: 300 of 1024 gives 29. The division is done in double, so a zero quota
            // does not throw; the cast turns NaN into 0 and positive infinity into
            // Integer.MAX_VALUE.
            DecimalFormat df = new DecimalFormat("0.00");
            // An upload quota of 0 is shown as unlimited, with the upload bar at 0, so no upload
            // division takes place.
            if (album_upload_quota == 0) {
                progressBar_album_space.setProgress((int) ((double) album_space_usage
                        / album_space_quota * 100));
                album_space_quota_txt.setText(df.format(album_space_quota / 1024.0f) + "G");
                album_space_left_txt.setText("剩下" + df.format(album_space_left / 1024.0f)
                        + "G");
                progressBar_album_upload.setProgress(0);
                album_upload_quota_txt.setText("無上限");
                album_upload_left_txt.setText("上傳流量無上限");
            } else {
                progressBar_album_space.setProgress((int) ((double) album_space_usage
                        / album_space_quota * 100));
                progressBar_album_upload.setProgress((int) ((double) album_upload_usage
                        / album_upload_quota * 100));
                album_space_quota_txt.setText(df.format(album_space_quota / 1024.0f) + "G");
                album_upload_quota_txt.setText(df.format(album_upload_quota / 1024.0f) + "G");
                album_space_left_txt.setText("剩下" + df.format(album_space_left / 1024.0f)
                        + "G");
                album_upload_left_txt.setText("剩下" + df.format(album_upload_left / 1024.0f)
                        + "G");
            }


            // Each row below opens its edit screen through BaseActivity.startPageAni with a
            // fade_in transition. The keyword row also passes a title string.
            RelativeLayout blog_description_layout = (RelativeLayout) myFragmentView
                    .findViewById(R.id.blog_description);
            blog_description_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(
                            EditAccountDescriptionActivity.class, Type.fade_in);
                }
            });
            RelativeLayout add_tag = (RelativeLayout) myFragmentView
                    .findViewById(R.id.blog_add_tag);
            add_tag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(AddTagActivity.class,
                            Type.fade_in, "部落格標籤");
                }
            });
            RelativeLayout change_email = (RelativeLayout) myFragmentView
                    .findViewById(R.id.change_email);
            change_email.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(
                            EditAccountEmailActivity.class, Type.fade_in);
                }
            });
            RelativeLayout change_pass = (RelativeLayout) myFragmentView
                    .findViewById(R.id.change_pass);
            change_pass.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(
                            EditAccountPasswordActivity.class, Type.fade_in);
                }
            });
            RelativeLayout change_cellphone = (RelativeLayout) myFragmentView
                    .findViewById(R.id.change_cellphone);
            change_cellphone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(
                            EditAccountCellphoneActivity.class, Type.fade_in);
                }
            });

            RelativeLayout pixnetapp = (RelativeLayout) myFragmentView.findViewById(R.id.pixnetapp);
            pixnetapp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(CybelioAppActivity.class,
                            Type.fade_in);
                }
            });
            TextView logout_view = (TextView) myFragmentView.findViewById(R.id.logout_view);
            logout_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Logging out resets the key_fcm_registed_result preference, the OAuth access
                    // token and secret, the user id and both Base64 id values before the logout
                    // page runs.
                    Helper.putPrefBoolean(requireActivity(), "key_fcm_registed_result", false);

                    CYBELIO.setOauthAccessTokenAndSecret(myFragmentView.getContext(), null, null);
                    Helper.setUserId(myFragmentView.getContext(), null);
                    Helper.setBase64_Id_1(myFragmentView.getContext(), null);
                    Helper.setBase64_Id_2(myFragmentView.getContext(), null);
                    // The intent is built here but started only from the dialog's dismiss
                    // listener, so flags added to it after this point still apply when it starts.
                    Intent intent = new Intent();
                    intent.setClass(myFragmentView.getContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The OAuth2 logout runs inside a WebView hosted in a dialog. The dialog is
                    // dismissed on either the success or the error callback, and its dismissal
                    // starts the login screen.
                    WebView webView = new WebView(myFragmentView.getContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext()).setView(webView);
                    final AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                    // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text
                    // editor. Clearing the flag after show, once the content is installed, lets
                    // the soft keyboard open for fields on the page inside the WebView.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    OAuthLoginHelper logoutHelper = OAuthLoginHelper.newAuth2LogoutHelper(new OAuthLoginHelper.OAuth2LoginListener() {
                        @Override
                        public void onAccessTokenGot(String accessToken,
                                                     String refreshToken, long expiredAt) {
                            // Both outcomes only dismiss the dialog, so the login screen opens
                            // whether or not the remote logout succeeded.
                            dialog.dismiss();
                        }

                        @Override
                        public void onError(String error) {
                            dialog.dismiss();
                        }
                    });
                    logoutHelper.logoutByOauth2(webView);
                    // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with
                    // FLAG_ACTIVITY_NEW_TASK, which is set above. Together they empty the task so
                    // Back cannot return to the settings screen. The login screen starts once
                    // the logout dialog is dismissed, so the logout is not cut short.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            });

            // Tapping the avatar opens CameraAvatarActivity. Returning from it runs the activity's
            // onRestart, which reloads the image.
            avatar_img_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(myFragmentView.getContext(), CameraAvatarActivity.class);
                    startActivity(intent);
                }
            });
        }

        private void updateTokenConfirmation() {
            StringBuilder sb = new StringBuilder("Current tokens:\n");
            for (Object token : completionView.getObjects()) {
                sb.append(token.toString());
                sb.append("\n");
            }
        }

        @Override
        public void onTokenAdded(Object arg0) {
            this.updateTokenConfirmation();
            System.out.println();

        }

        public void onTokenIgnored(Object arg0) {

        }

        @Override
        public void onTokenRemoved(Object arg0) {
            this.updateTokenConfirmation();
        }

        /**
         * Scans all 24 pairs for an exact label match. The last match wins, and null is returned
         * when no label matches. For example, the label in the second pair yields "6".
         */
        public String getBlogDescriptionID(String description) {
            String id = null;
            for (int i = 0; i < 24; i++) {
                if (category_id_array[i][1].equals(description)) {
                    id = category_id_array[i][0];
                }
            }
            return id;
        }

        /**
         * Downloads an image URL on a background thread and decodes it. On the main thread it then
         * sets a copy with corners rounded by 100 pixels on the ImageView passed in.
         */
        public static class SetAvatarTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;

            /**
             * Draws an opaque rounded rectangle, then draws the source with SRC_IN, which keeps
             * source pixels only where the rectangle was drawn, so the corners become transparent.
             * A null bitmap fails at getWidth, and an out-of-memory error is caught as well; in
             * both cases the method returns whatever result holds, which is null if creation never
             * succeeded.
             */
            public Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) {
                Bitmap result = null;
                try {
                    result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    // Only the alpha of this colour matters, because SRC_IN replaces the colour
                    // with the source pixels.
                    int color = 0xff424242;
                    Paint paint = new Paint();
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    RectF rectF = new RectF(rect);
                    float roundPx = pixels;

                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(color);
                    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, rect, rect, paint);
                } catch (NullPointerException e) {
                } catch (OutOfMemoryError e) {
                }
                return result;
            }


            public SetAvatarTask(ImageView bmImage) {
                this.bmImage = bmImage;
            }

            /**
             * Only the first URL is used. Any failure is logged and leaves bitmap null, which
             * getRoundedRectBitmap turns into a null result, so the image view is cleared.
             */
            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(urldisplay).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
                return bitmap;
            }

            /**
             * AsyncTask runs this on the main thread, which is why the image view can be touched
             * here.
             */
            protected void onPostExecute(Bitmap result) {
                bmImage.setImageBitmap(getRoundedRectBitmap(result, 100));
            }
        }

        /**
         * Starts the save. It first sets is_modify by comparing each account field with its loaded
         * value, then creates the account and blog helpers. Without changes, blog info is sent at
         * once and its callback finishes the activity. With changes, the password dialog opens and
         * its OK button sends blog info; the blog callback then sends account info with that
         * password, and the account callback finishes the activity. Cancelling the dialog sends
         * nothing.
         */
        public void setSettingData(View view) {
            if (!dataLoaded) {
                return;
            }

            // Reset on every save, because is_modify is static and would otherwise carry over from
            // an earlier attempt.
            is_modify = false;

            if (!String.valueOf(display_name_txt.getText()).equals(display_name)) {
                is_modify = true;
            }

            if (!gender_selected_str.equals(gender)) {
                is_modify = true;
            }

            if (!area_selected.equals(area)) {
                is_modify = true;
            }

            // An unset sub-area means the user never picked one, so it does not count as a change.
            if (sub_area_selected != null && !sub_area_selected.equals(sub_area)) {
                is_modify = true;
            }

            if (!address.equals(String.valueOf(address_txt.getText()))) {
                is_modify = true;
            }

            // When the server had no birth value, these comparisons are made against the defaults
            // "1900", "01" and "01" set in getAccountInfo.
            if (!birth_year_selected.equals(birth_year)) {
                is_modify = true;
            }

            if (!birth_month_selected.equals(birth_month)) {
                is_modify = true;
            }

            if (!birth_date_selected.equals(birth_date)) {
                is_modify = true;
            }

            if (!education_selected.equals(education)) {
                is_modify = true;
            }

            // The dialog is shown before blog is created below. This works because blog is only
            // used when the user taps OK, after this method has returned and the helper exists.
            if (is_modify) {
                passwordDialog("請輸入密碼", "輸入密碼");
            }

            // The account helper is only used for the second step of a changed save, started from
            // the blog callback.
            account = CYBELIO.getApiHelper(view.getContext(), new CybelioApiResponseListener() {

                @Override
                public void onError(String message, String errorCode) {
                    Helper.log("error:" + message + " code :" + errorCode);
                    Activity act = (Activity) myFragmentView.getContext();
                    if (errorCode == null && message == "網路連線失敗" && !act.isFinishing()) {
                        dialog("讀取失敗", "網路連線失敗");
                        return;
                    }
                    if (!act.isFinishing()) {
                        if (Helper.getErrMsg(errorCode) != null) {
                            PlaceholderFragment.dialog("儲存失敗", Helper.getErrMsg(errorCode));
                        } else {
                            PlaceholderFragment.dialog("儲存失敗", "輸入資料有誤! \n"
                                    + message);
                        }
                    }
                    Helper.log(message);
                    // A refreshed token reruns the whole save, so a changed form asks for the
                    // password again.
                    if ((message.compareTo("The access token provided is invalid")) == 0) {
                        String refreshToken = CYBELIO.getOauthRefreshToken(myFragmentView.getContext());
                        Helper.refreshTokenWhenExpired(refreshToken, myFragmentView.getContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                setSettingData(myFragmentView);
                            }
                        });
                    }
                }

                ;

                // 修改帳號資料
                @Override
                public void onUpdateAccountInfo(BasicResponse response) {
                    super.onUpdateAccountInfo(response);
                    // Success only needs a body that parses as JSON. The activity is then
                    // finished, and startPageAni is given null and fade_out; a parse failure shows
                    // the timeout view instead.
                    if (response.getRawData() != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getRawData());

                            ((Activity) myFragmentView.getContext()).finish();
                            ((BaseActivity) myFragmentView.getContext()).startPageAni(null,
                                    Type.fade_out);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            fragment.showTimeout();
                        }
                    }
                }

            });
            // The blog helper's success callback either ends the save or continues with the
            // account update. Its error handling follows the same pattern as the account helper's.
            blog = CYBELIO.getApiHelper(view.getContext(), new CybelioApiResponseListener() {
                // 修改部落格資料
                @Override
                public void onSetBlogInfo(BasicResponse response) {
                    if (response.getRawData() != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.getRawData());

                            // Without account changes, the blog save is the last step. Otherwise
                            // the account update follows, using the password from the dialog, the
                            // text views for display name, email and address, and the selected
                            // spinner values.
                            if (is_modify == false) {
                                ((Activity) myFragmentView.getContext()).finish();
                                ((BaseActivity) myFragmentView.getContext()).startPageAni(null,
                                        Type.fade_out);
                            } else {
                                account.updateAccountInfo(check_password, String.valueOf(display_name_txt.getText()),
                                        String.valueOf(email_txt.getText()), gender_selected, area_selected,
                                        sub_area_selected, String.valueOf(address_txt.getText()), null,
                                        birth_selected, education_selected, null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            fragment.showTimeout();
                            return;
                        }
                    }
                    // The parent handler runs unless parsing failed, because the JSON failure
                    // branch returns first.
                    super.onSetBlogInfo(response);
                }

                @Override
                public void onError(String message, String errorCode) {
                    Helper.log("error:" + message + "code :" + errorCode);
                    Activity act = (Activity) myFragmentView.getContext();
                    if (errorCode == null && message == "網路連線失敗" && !act.isFinishing()) {
                        dialog("讀取失敗", "網路連線失敗");
                        return;
                    }
                    if (!act.isFinishing()) {
                        if (Helper.getErrMsg(errorCode) != null) {
                            dialog("儲存失敗", Helper.getErrMsg(errorCode));
                        } else {
                            dialog("儲存失敗", "輸入資料有誤! \n" + message);
                        }
                    }

                    Helper.log("on error: " + message);
                    if ((message.compareTo("The access token provided is invalid")) == 0) {
                        String refreshToken = CYBELIO.getOauthRefreshToken(myFragmentView.getContext());
                        Helper.refreshTokenWhenExpired(refreshToken, myFragmentView.getContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                setSettingData(myFragmentView);
                            }
                        });
                    }
                }

                ;

            });
            // The blogger name is set before either path calls setBlogInfo, whether the immediate
            // call below or the one in passwordDialog.
            blog.setBloggerName(userName);
            // With account changes, the blog save waits for passwordDialog's OK button instead.
            if (!is_modify) {
                blog.setBlogInfo(String.valueOf(blog_name_txt.getText()), null,
                        Helper.getKeyword(myFragmentView.getContext()), site_category_id);
            }
        }

        /**
         * Asks for the phone verification state. A verified phone replaces the phone line with the
         * number from the response's "cellphone" object; otherwise the badge gets the red
         * background and a text label. An invalid token is refreshed and the lookup repeated.
         */
        public void cellphone_verify() {

            CybelioApiHelper verifyApi = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
                //取得手機驗證資訊

                @Override
                public void onError(String message, String errorCode) {
                    Helper.log("error:" + message + "code :" + errorCode);
                    Activity act = (Activity) myFragmentView.getContext();
                    if (errorCode == null && message == "網路連線失敗" && !act.isFinishing()) {
                        dialog("讀取失敗", "網路連線失敗");
                        return;
                    }
                    if (!act.isFinishing()) {
                        if (Helper.getErrMsg(errorCode) != null) {
                            dialog("儲存失敗", Helper.getErrMsg(errorCode));
                        } else {
                            dialog("儲存失敗", "輸入資料有誤! \n" + message);
                        }
                    }

                    Helper.log("on error: " + message);
                    if ((message.compareTo("The access token provided is invalid")) == 0) {
                        String refreshToken = CYBELIO.getOauthRefreshToken(myFragmentView.getContext());
                        Helper.refreshTokenWhenExpired(refreshToken, myFragmentView.getContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                cellphone_verify();
                            }
                        });
                    }
                }

                ;

                @Override
                public void onCellphoneVerification(CellphoneVerification verifyData) {
                    if (verifyData.getRawData() != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(verifyData.getRawData());

                            Helper.log("________response______" + jsonObj);

                            // getString also turns a JSON number 1 into "1", so this check works
                            // whether the flag arrives as a number or as a string.
                            if (jsonObj.getString("cellphone_verified").equals("1")) {
                                phone_txt.setText(jsonObj.getJSONObject("cellphone").getString(
                                        "cellphone"));
                            } else {
                                cellphoneVerification_view
                                        .setBackgroundResource(R.drawable.radius_bg_red);
                                cellphoneVerification_view.setText("未認證");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            fragment.showTimeout();
                            return;
                        }

                    }
                    super.onCellphoneVerification(verifyData);
                }

            });
            verifyApi.cellphoneVerification();
        }

        public void cellphone_verify(String country_code_value, String calling_code) {

            CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {

                @Override
                public void onError(String message, String errorCode) {
                    Helper.log("error:" + message + "code :" + errorCode);
                    Activity act = (Activity) myFragmentView.getContext();
                    if (errorCode == null && message == "網路連線失敗" && !act.isFinishing()) {
                        dialog("讀取失敗", "網路連線失敗");
                        return;
                    }
                    if (!act.isFinishing()) {
                        if (Helper.getErrMsg(errorCode) != null) {
                            dialog("儲存失敗", Helper.getErrMsg(errorCode));
                        } else {
                            dialog("儲存失敗", "輸入資料有誤! \n" + message);
                        }
                    }

                    Helper.log("on error: " + message);
                    if ((message.compareTo("The access token provided is invalid")) == 0) {
                        String refreshToken = CYBELIO.getOauthRefreshToken(myFragmentView.getContext());
                        Helper.refreshTokenWhenExpired(refreshToken, myFragmentView.getContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {

                            }
                        });
                    }
                }
            });
        }

        public void cellphone_verify(String password) {

            CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
                //取消手機綁定 解除認證

                @Override
                public void onError(String message, String errorCode) {
                    Helper.log("error:" + message + "code :" + errorCode);
                    Activity act = (Activity) myFragmentView.getContext();
                    if (errorCode == null && message == "網路連線失敗" && !act.isFinishing()) {
                        dialog("讀取失敗", "網路連線失敗");
                        return;
                    }
                    if (!act.isFinishing()) {
                        if (Helper.getErrMsg(errorCode) != null) {
                            dialog("儲存失敗", Helper.getErrMsg(errorCode));
                        } else {
                            dialog("儲存失敗", "輸入資料有誤! \n" + message);
                        }
                    }

                    Helper.log("on error: " + message);
                    if ((message.compareTo("The access token provided is invalid")) == 0) {
                        String refreshToken = CYBELIO.getOauthRefreshToken(myFragmentView.getContext());
                        Helper.refreshTokenWhenExpired(refreshToken, myFragmentView.getContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                cellphone_verify(check_password);
                            }
                        });
                    }
                }

                ;

                // On a response, the badge turns dark gray and Helper stores the verification
                // state "off". An invalid token is refreshed, and the call is repeated with the
                // stored check_password.
                @Override
                public void onCellphoneVerification(CellphoneVerification verifyData) {
                    if (verifyData.getRawData() != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(verifyData.getRawData());
                            cellphoneVerification_view
                                    .setBackgroundResource(R.drawable.radius_bg_dark_gray);
                            Helper.setCellphoneVerificationState(myFragmentView.getContext(), "off");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            fragment.showTimeout();
                            return;
                        }
                    }
                    super.onCellphoneVerification(verifyData);
                }

            });
        }

        /**
         * Static so static code and anonymous callbacks can show a one-button message. It takes
         * its context from myFragmentView, so the fragment's view must already exist.
         */
        public static void dialog(String title, String message) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(myFragmentView.getContext());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /**
         * Shows a masked password field. OK stores the text in check_password and, when the form
         * has account changes, starts the blog save that continues with the account update. Cancel
         * only closes the dialog, so nothing is sent.
         */
        public static void passwordDialog(String title, String message) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(myFragmentView.getContext());
            final EditText password_E = new EditText(myFragmentView.getContext());
            password_E.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(password_E);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    check_password = String.valueOf(password_E.getText());
                    // is_modify is read when OK is tapped. Because the flag is static and shared,
                    // the value used is the one the latest setSettingData call produced.
                    if (is_modify) {
                        blog.setBlogInfo(String.valueOf(blog_name_txt.getText()), null,
                                Helper.getKeyword(myFragmentView.getContext()), site_category_id);
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        /**
         * Works like passwordDialog but uses an EditText with its default input type. OK stores
         * the text in check_password and passes it to cellphone_verify(String).
         */
        public void cellphoneVerificationDialog(String title, String message) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(myFragmentView.getContext());
            final EditText password_E = new EditText(myFragmentView.getContext());
            builder.setView(password_E);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    check_password = String.valueOf(password_E.getText());
                    cellphone_verify(check_password);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }
}
