/*
 * Runs a rich-text article editor: the activity adds one fragment, and that fragment embeds a
 * WebView showing the local editor page. The fragment drives the page through javascript: URLs and
 * receives calls back through itself, registered as the bridge object "android". Article fields
 * (title, body, status, categories, comment permission, cover, tags) pass through Helper getters
 * and setters, which the load step, the settings screen, the image picker and the publish step all
 * read and write. A save stores the title and, 600 ms later, asks the page for its HTML;
 * getZssHtml stores the body and tags it receives and calls publish_data, which adds the article
 * when the stored id is "0" and updates it otherwise. On success the activity finishes and opens
 * PublishArticleActivity; onResume places cover or inline images left in Helper by
 * CameraArticleActivity.
 */
package net.cybelio.android.panel.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Article;
import net.cybelio.sdk.response.BasicResponse;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NewArticleActivity extends BaseActivity {
    /**
     * Root view of the editor fragment, assigned first thing in onCreateView. Because it is
     * static, the activity, the fragment, the static dialog helper and every listener reach the
     * context and views through it. It always points at the most recently created fragment view,
     * so nothing that reads it may run before onCreateView.
     */
    public static View myFragmentView;

    /**
     * API helper used only to fetch an existing article for editing. onCreateView creates it, and
     * the token-refresh callback in its own error handler calls it again to repeat the fetch.
     */
    private static CybelioApiHelper account;
    public static String EDIT_MODE = "editmode";
    public static String ARTICLE_ID = "articleid";
    public String editMode;
    public String articleID;
    /**
     * API helper that publish_data uses to add or update the article. Its listener clears
     * dataLoaded on any error, which lets a later save through.
     */
    private static CybelioApiHelper helper_publish_article;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to provide R.id.container, because the fragment is added there and every
        // later lookup of PlaceholderFragment searches that id.
        setContentView(R.layout.activity_edit_mib_account);


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        // The fragment is added only on first creation. After the activity is recreated, the
        // fragment manager restores the existing fragment, and adding another here would stack a
        // second editor in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent runs only for touches that no view in the window consumed, so this
        // logs taps that land outside the editor's controls.
        Helper.log("Touch!");
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_save, menu);
        // Returning true is what makes the inflated save menu appear.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looks up the fragment currently in the container. Only the save branch dereferences PF,
        // and it relies on the fragment already being attached.
        PlaceholderFragment PF = (PlaceholderFragment)getSupportFragmentManager().findFragmentById(R.id.container);

        // Handle item selection
        switch (item.getItemId()) {


            // The up/home item always asks for confirmation. The dialog cannot be cancelled, so
            // the user has to choose. The positive button leaves without saving, and the negative
            // one only closes the dialog.
            case android.R.id.home:
                new AlertDialog.Builder(this)
                        .setMessage("您尚未儲存文章\n確定要離開編輯？")
                        .setCancelable(false)
                        .setPositiveButton("確定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // finish() comes before the fade-out animation call. The
                                        // cast relies on the fragment view's context being the
                                        // hosting BaseActivity.
                                        finish();
                                        ((BaseActivity) NewArticleActivity.myFragmentView.getContext()).startPageAni(null, BaseActivity.Type.fade_out);
                                    }
                                })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        }).create().show();
                return true;

            // Save does not publish directly. It prepares the UI, stores the title, and starts the
            // asynchronous request for the HTML body, which leads to publish_data.
            case R.id.action_save:
                Helper.log("Save");
                // getCurrentFocus() returns null when no view has focus. In that case there is no
                // window token to hide the keyboard from, so the step is skipped.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Restores the cover area to its captured height right away. The keyboard listener
                // in onCreateView also restores it, but only on a later layout pass after the
                // keyboard has closed.
                LinearLayout.LayoutParams para= (LinearLayout.LayoutParams) PF.addCover_layout.getLayoutParams();
                para.height = PF.originHeight;
                PF.addCover_layout.setLayoutParams(para);

                String title;
                // An empty title is replaced with the prompt text itself, so a title string is
                // always stored. Example: title field "" leads to the placeholder being sent as
                // the title, while "Trip" is sent as "Trip".
                if(PF.title_txt.getText().toString().equals(""))
                    title = "請輸入文章標題";
                else
                    title = PF.title_txt.getText().toString();
                Helper.setArticleTitle(myFragmentView.getContext(), title);

                // Runs 600 ms later, after the keyboard-hide request above has had time to take
                // effect. The fragment is looked up again inside the task instead of reusing the
                // outer PF.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        PlaceholderFragment PF = (PlaceholderFragment)getSupportFragmentManager().findFragmentById(R.id.container);
                        // Asks the editor script for its HTML and shows the loading spinner. The
                        // network-failure branch of the publish listener hides the spinner again;
                        // on success the activity finishes.
                        PF.lWebView.loadUrl("javascript:zss_editor.getHTML();");
                        myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);

                    }
                }, 600);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity without the unsaved-changes prompt that
        // the home item shows, and the fade-out animation follows.
        super.onBackPressed();
        startPageAni(null, Type.fade_out);
    }

    public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener {
        /**
         * Static flag read by dialog(). When it is true, the dialog's OK button also finishes the
         * screen through f.finishPost().
         */
        private static Boolean updated = false;
        /**
         * Fragment found in the container at the end of onCreateView. The static dialog() method
         * needs it to reach the instance method finishPost.
         */
        private static PlaceholderFragment f;
        /**
         * Set by setSettingData when the stored title view text differs from Helper.getEmail.
         */
        private static Boolean is_modify = false;
        private static String check_password;
        TextView addLinks_btn, font_size, fontSize_btn,setting_btn, bold_btn, italic_btn, underline_btn,insertMore_btn,addPics_btn, unOrderedList_btn, orderedList_btn, increaseFontSize, decreaseFontSize;
        private TextView title_txt;
        private static TextView email_txt;
        /**
         * Cover picker area. The keyboard listener collapses its height to 0 while the soft
         * keyboard is open and restores it to originHeight afterwards.
         */
        private View addCover_layout;
        /**
         * htmlbody is the fetched article's body, which the page reads through getHtmlBody.
         * body_html is the last HTML the page handed to getZssHtml.
         */
        private String htmlbody, body_html;
        public static String error_msg;
        private WebView lWebView;
        LinearLayout ajust_font_size;
        private View progress;
        private PlaceholderFragment _this = this;
        private Button btnAddTags;
        private EditText edTags;
        private FlexboxLayout chipGroup;
        /**
         * Used by publish_data as an in-flight guard. setSettingData also reads it as its
         * precondition.
         */
        private Boolean dataLoaded = false;
        private boolean wasKeyboardOpen = false;
        private FrameLayout lWebView_container;
        /**
         * Height from the cover area's layout params, captured once in onCreateView. It may be a
         * LayoutParams constant such as WRAP_CONTENT (-2) rather than pixels, and it is written
         * back unchanged when the area is restored.
         */
        private int originHeight;
        private int coverCount = 0;
        private Boolean fontWindow_open = false;
        ImageView ivCollapse;
        /**
         * tagsList is scratch space rebuilt on each getAllTags call. showTagsViewList holds the
         * chip views now in chipGroup, in insertion order. hideTagsViewList holds chips removed by
         * the collapse action, stored last-first.
         */
        private ArrayList<String> tagsList = new ArrayList<>();
        private ArrayList<TextView> showTagsViewList = new ArrayList<>();
        private ArrayList<TextView> hideTagsViewList = new ArrayList<>();
        /**
         * Closes the hosting activity and plays the fade-out animation, both through
         * myFragmentView's context.
         */
        public void finishPost(){

            Activity activity = (Activity)myFragmentView.getContext();
            activity.finish();

            ((BaseActivity) myFragmentView.getContext()).startPageAni(null, Type.fade_out);
        }
        /**
         * Static so that API listeners and bridge callbacks can show messages without an instance.
         * It depends on myFragmentView for the context and, when updated is true, on f having been
         * assigned.
         */
        public static void dialog(String title, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(updated)
                        f.finishPost();

                    dialog.dismiss();

                }
            });
            builder.create().show();
        }
        /**
         * Opens the three-choice image source popup. The flag travels as the "inserToZss" extra:
         * true when adding a picture inside the body, false when picking the cover.
         */
        public void cameraDialog(Boolean isAddPhotoToZss){
            LayoutInflater inflater = ((Activity)myFragmentView.getContext()).getLayoutInflater();
            View imageDialog = inflater.inflate(R.layout.article_photo_popup,null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(myFragmentView.getContext());
            alertDialogBuilder.setView(imageDialog);

            final Dialog dialog = alertDialogBuilder.create();

            RelativeLayout takePhotoLayout = (RelativeLayout) imageDialog.findViewById(R.id.takePhoto);
            RelativeLayout takeCameraLayout = (RelativeLayout) imageDialog.findViewById(R.id.takeCamera);
            RelativeLayout takeCybelioPhotoLayout = (RelativeLayout) imageDialog.findViewById(R.id.takeCybelioPhoto);


            View.OnClickListener mClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // No result is requested from CameraArticleActivity. onResume picks up
                    // whatever that screen leaves in Helper (edit mode, image path or URLs).
                    Intent intent = new Intent();
                    intent.setClass(myFragmentView.getContext(), CameraArticleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("inserToZss",isAddPhotoToZss);
                    // Each row maps to one camera mode. A click from any other view would start
                    // the screen with no "cameraMode" extra.
                    switch (v.getId()){
                        case R.id.takePhoto:
                            bundle.putInt("cameraMode", CameraArticleActivity.PHONE);
                            break;
                        case R.id.takeCamera:
                            bundle.putInt("cameraMode", CameraArticleActivity.CAMERA);
                            break;
                        case R.id.takeCybelioPhoto:
                            bundle.putInt("cameraMode", CameraArticleActivity.ALBUM);
                            break;

                    }
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            };

            takePhotoLayout.setOnClickListener(mClickListener);
            takeCameraLayout.setOnClickListener(mClickListener);
            takeCybelioPhotoLayout.setOnClickListener(mClickListener);

            dialog.show();
        }
        /**
         * Reloads the cover image from the cover URL stored in Helper, asynchronously, into the
         * cover ImageView.
         */
        public void loadCoverFromUrl(){
            ImageView cover_photo = (ImageView)myFragmentView.findViewById(R.id.article_cover_img);
            new DownloadImageTask(cover_photo).execute(Helper.getArticleCoverUrl(myFragmentView.getContext()));
        }
        /**
         * Downloads and decodes a bitmap off the UI thread, then hands it to the ImageView in
         * onPostExecute, which AsyncTask runs on the UI thread.
         */
        public static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;

            public DownloadImageTask(ImageView bmImage) {
                this.bmImage = bmImage;
            }

            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];
                Helper.log("urlDisplay="+urldisplay);
                Bitmap bitmap = null;
                // try-with-resources closes the stream. Any failure (bad or null URL, network
                // error) is only logged, so null is returned.
                try (InputStream in = new URL(urldisplay).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Helper.log("Error" + e.getMessage());
                    e.printStackTrace();
                }
                return bitmap;
            }

            protected void onPostExecute(Bitmap result) {
                // A null result (failed download or undecodable data) clears the ImageView instead
                // of keeping the old image.
                bmImage.setImageBitmap(result);
            }
        }
        public void publish_data(View rootView){

            // Guards against submitting twice: once true, later calls do nothing. Any error of the
            // publish listener sets it back to false, so a retry or a later save goes through.
            if(dataLoaded){
                return;
            }
            dataLoaded = true;
            // Every field sent below is read back from Helper at this moment. Values set earlier
            // by onGetArticle, the defaults, the settings screen or getZssHtml are what get
            // published.
            String coverStr = Helper.getArticleCoverUrl(myFragmentView.getContext());
            Helper.log(Helper.getArticleId(myFragmentView.getContext()));
            // "0" marks an article that has not been saved yet. onAddArticle stores the id
            // returned by the server, so a later save of the same article takes the update branch.
            if(Helper.getArticleId(myFragmentView.getContext()).equals("0")){
                Helper.log("cover="+coverStr);
                // Arguments are positional. The nulls are fields this screen never sets, and the
                // two trailing "0" strings are sent as fixed values. Tags come from getAllTags,
                // not from the tags string stored in Helper.
                helper_publish_article.addArticle(Helper.getArticleTitle(myFragmentView.getContext()),
                        Helper.getArticleBody(myFragmentView.getContext()),
                        Helper.getArticleStatus(myFragmentView.getContext()),
                        null,
                        Helper.getArticleCategory(myFragmentView.getContext()),
                        Helper.getArticleSiteCategory(myFragmentView.getContext()),
                        Helper.getSubArticleSiteCategory(myFragmentView.getContext()),
                        null,
                        Helper.getArticleCommentPerm(myFragmentView.getContext()),
                        null,
                        getAllTags(),
                        null,
                        coverStr,
                        null,
                        null,
                        null,
                        null,
                        "0",
                        "0"
                );
            }


            // if ArticleId is not 0 -> update the existing article

            else{
                // Same field order as addArticle, with the article id first and one more fixed "0"
                // at the end.
                helper_publish_article.updateArticle(Helper.getArticleId(myFragmentView.getContext()),
                        Helper.getArticleTitle(myFragmentView.getContext()),
                        Helper.getArticleBody(myFragmentView.getContext()),
                        Helper.getArticleStatus(myFragmentView.getContext()),
                        null,
                        Helper.getArticleCategory(myFragmentView.getContext()),
                        Helper.getArticleSiteCategory(myFragmentView.getContext()),
                        Helper.getSubArticleSiteCategory(myFragmentView.getContext()),
                        null,
                        Helper.getArticleCommentPerm(myFragmentView.getContext()),
                        null,
                        getAllTags(),
                        null,
                        coverStr,
                        null,
                        null,
                        null,
                        null,
                        "0",
                        "0",
                        "0"
                );
            }

        }

        /**
         * Page-callable getter. It returns the body of the fetched article, or null for a new
         * article, because only onGetArticle assigns htmlbody.
         */
        @JavascriptInterface
        public String getHtmlBody() {
            return htmlbody;
        }

        /**
         * Called from the page with the current size value; the label shows it followed by a unit
         * suffix.
         */
        @JavascriptInterface
        public void set_font_size(String size) {
            font_size.setText(size + "點");
        }


        /**
         * Receives the editor HTML from the page. It stores the body, clears and then rewrites the
         * tags string from the current chips, and then calls publish_data. That call returns at
         * once if a publish is already running.
         */
        @JavascriptInterface
        public void getZssHtml(String html) {
            body_html = html;
            Helper.setArticleBody(myFragmentView.getContext(),body_html);
            Helper.cleanTagsString(myFragmentView.getContext());
            Helper.setTagsString(myFragmentView.getContext(),getAllTags());
            Helper.log("getArticleTitle="+Helper.getArticleTitle(myFragmentView.getContext())+"getArticleBody="+Helper.getArticleBody(myFragmentView.getContext()));
            publish_data(myFragmentView);
        }

        /**
         * Mirrors the editor's current formatting states on the toolbar. Each entry must match one
         * of the fixed names exactly, including the trailing colon on "image:", "link:" and
         * "inser_more:". Unknown names are ignored, and an empty array leaves every button in its
         * normal state.
         */
        @JavascriptInterface
        public void enabledEditingItem(final String[] states) {

            // Bridge calls arrive off the UI thread, so every view change is posted with
            // runOnUiThread. The reset task is posted once, before the highlight tasks below, and
            // tasks run in posting order, so a highlighted state ends up on top of the reset.
            {
                ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        bold_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_blod_n, 0, 0);
                        italic_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_italics_n, 0, 0);
                        underline_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_underline_n, 0, 0);

                        addPics_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_picture_n, 0, 0);
                        fontSize_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_fontsize_n, 0, 0);
                        addLinks_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_link_n, 0, 0);
                        orderedList_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_list_n, 0, 0);
                        unOrderedList_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_item_n, 0, 0);
                        insertMore_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_readmore_n, 0, 0);
                    }
                });
            }
            // Example: states {"bold","link:"} posts the reset task and then two highlight tasks,
            // so bold and link end highlighted and every other button ends normal.
            for (int i = 0; i < states.length; i++) {
                if (states[i].compareTo("bold") == 0) {

                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bold_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_blod_h, 0, 0);
                        }
                    });

                }

                if (states[i].compareTo("italic") == 0) {
                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            italic_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_italics_h, 0, 0);
                        }
                    });
                }

                if (states[i].compareTo("underline") == 0) {
                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            underline_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_underline_h, 0, 0);
                        }
                    });
                }

                if (states[i].compareTo("image:") == 0) {
                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addPics_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_picture_h, 0, 0);
                        }
                    });
                }

                if (states[i].compareTo("font_size") == 0) {
                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fontSize_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_fontsize_h, 0, 0);
                        }
                    });
                }

                if (states[i].compareTo("link:") == 0) {
                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addLinks_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_link_h, 0, 0);
                        }
                    });

                }

                if (states[i].compareTo("orderedList") == 0) {
                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderedList_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_list_h, 0, 0);
                        }
                    });
                }

                if (states[i].compareTo("unorderedList") == 0) {

                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unOrderedList_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_item_h, 0, 0);
                        }
                    });
                }

                if (states[i].compareTo("inser_more:") == 0) {

                    ((Activity) myFragmentView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertMore_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_readmore_h, 0, 0);
                        }
                    });
                }
            }
        }
        /**
         * Public no-argument constructor. The fragment manager needs it to recreate the fragment
         * after a configuration change.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            _this.addLoading();
            _this.showLoading();
            _this.hideLoading();

            // Must run before everything below, because every later step reads the context or
            // views through myFragmentView.
            myFragmentView = inflater.inflate(R.layout.fragment_new_article, container, false);

            Helper.log("=======cancel=========="+Helper.getRateCanelCount(myFragmentView.getContext())+"========add article========"+Helper.getArticleCount(myFragmentView.getContext()));

            // The rating prompt appears only when no rating was submitted, "later" was never
            // chosen, and at least three articles were counted. Example: count 3 and cancel count
            // 0 shows it; after one "later" tap the cancel count is 1 and it never shows again.
            if (!Helper.getRateSubmmited(myFragmentView.getContext()) && Helper.getRateCanelCount(myFragmentView.getContext()) < 1 && Helper.getArticleCount(myFragmentView.getContext()) >= 3)
                showRateDialog(myFragmentView.getContext());
            //loading progress
            progress = myFragmentView.findViewById(R.id.loading_progress);
            // cybelio api helper
            helper_publish_article = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {
                @Override
                public void onError(String error, String code) {
                    Activity activity = (Activity) myFragmentView.getContext();
                    dataLoaded = false;
                    // A network failure shows its own dialog and hides the spinner, then returns
                    // before the generic message and the token check.
                    if (code == null && error == "網路連線失敗") {

                        dialog("讀取失敗", "網路連線失敗");
                        myFragmentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);

                        return;
                    }

                    // Skips the dialog while the activity is finishing, because it would have no
                    // window to attach to.
                    if (!activity.isFinishing()) {
                        // A message mapped from the error code is used when Helper knows the code;
                        // otherwise a generic message with the raw error text is shown.
                        if (Helper.getErrMsg(code) != null) {
                            dialog("儲存失敗", Helper.getErrMsg(code));
                        } else {
                            dialog("儲存失敗", "輸入資料有誤! \n" + error);
                        }
                    }

                    Helper.log("error:" + error + "code :" + code);

                    // An expired token triggers a refresh, and after it a new publish_data call.
                    // dataLoaded was cleared at the top of this handler, so that retry is not
                    // blocked by the guard.
                    if (error.compareTo("The access token provided is invalid") == 0) {
                        Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                publish_data(myFragmentView);
                            }
                        });
                    }
                }

                // Reads the new id from the raw JSON at article.id and stores it. If parsing
                // fails, the error is only printed and the stored id stays as it was. It then
                // flags a newly published article, clears the cover URL, and replaces this screen
                // with PublishArticleActivity.
                @Override
                public void onAddArticle(final BasicResponse response) {

                    Helper.log(response.getRawData());
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(response.getRawData());
                        Helper.log("++++++++++"+jobj.getJSONObject("article").getString("id"));
                        Helper.setArticleId(myFragmentView.getContext(),jobj.getJSONObject("article").getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Helper.setArticlePublishNew(myFragmentView.getContext(), true);
                    Helper.setArticleCoverUrl(myFragmentView.getContext(),null);
                    ((Activity) myFragmentView.getContext()).finish();
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(null, Type.fade_out);
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(PublishArticleActivity.class, Type.fade_in);

                    super.onAddArticle(response);
                }

                // The update path: it clears the stored cover URL and replaces this screen with
                // PublishArticleActivity, but leaves the id and the publish-new flag as they are.
                @Override
                public void onUpdateArticle(final BasicResponse response){

                    Helper.setArticleCoverUrl(myFragmentView.getContext(),null);
                    ((Activity) myFragmentView.getContext()).finish();
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(null, Type.fade_out);
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(PublishArticleActivity.class, Type.fade_in);

                    super.onUpdateArticle(response);
                }

            });

            chipGroup = myFragmentView.findViewById(R.id.recipient_group_FL);

            ivCollapse = myFragmentView.findViewById(R.id.iv_collapse);
            ivCollapse.setOnClickListener(this);

            edTags = myFragmentView.findViewById(R.id.ed_tags);
            edTags.addTextChangedListener(edTagsChangedListener);
            // Backspace on an empty tag field deletes the most recently shown chip, from both the
            // layout and showTagsViewList. Returning false lets the EditText handle the key as
            // usual.
            edTags.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL)
                        {
                            boolean isEmpty = (edTags.getText().length() == 0);
                            boolean isRemovable = (showTagsViewList.size() > 0);
                            if (isEmpty && isRemovable)
                            {
                                View removedView = showTagsViewList.get(showTagsViewList.size() - 1);
                                chipGroup.removeView(removedView);
                                removeTagList(removedView);
                            }
                        }
                    }
                    return false;
                }
            });
            // addNewTags always inserts chips before chipGroup's last child. A child count of 1
            // therefore means no chip is left, and the empty-state hint is put back.
            chipGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                        View v,
                        int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom
                ) {
                    if (v.getId() == R.id.recipient_group_FL) {
                        if (chipGroup.getChildCount() == 1) {
                            edTags.setHint(
                                    requireActivity().getResources().
                                            getString(R.string.add_new_tag_hint_text)
                            );
                        }
                    }
                }
            });

            btnAddTags = myFragmentView.findViewById(R.id.btn_add_tags);
            btnAddTags.setOnClickListener(this);

            title_txt = (TextView) myFragmentView.findViewById(R.id.title);
            addCover_layout = myFragmentView.findViewById(R.id.addCover);
            bold_btn = (TextView) myFragmentView.findViewById(R.id.bold);
            italic_btn = (TextView) myFragmentView.findViewById(R.id.italic);
            underline_btn = (TextView) myFragmentView.findViewById(R.id.underline);
            addPics_btn = (TextView) myFragmentView.findViewById(R.id.addPics);
            fontSize_btn = (TextView) myFragmentView.findViewById(R.id.fontsize);
            ajust_font_size = (LinearLayout) myFragmentView.findViewById(R.id.ajust_font_size);
            addLinks_btn = (TextView) myFragmentView.findViewById(R.id.addLinks);
            orderedList_btn = (TextView) myFragmentView.findViewById(R.id.orderedList);
            unOrderedList_btn = (TextView) myFragmentView.findViewById(R.id.unOrderedList);
            insertMore_btn = (TextView) myFragmentView.findViewById(R.id.insertMore);
            setting_btn = (TextView) myFragmentView.findViewById(R.id.setting);

            increaseFontSize = (TextView) myFragmentView.findViewById(R.id.increaseFontSize);
            decreaseFontSize = (TextView) myFragmentView.findViewById(R.id.decreaseFontSize);
            font_size = (TextView) myFragmentView.findViewById(R.id.font_size);

            // webview
            lWebView_container = (FrameLayout) myFragmentView.findViewById(R.id.webView_richText);
            // Anonymous WebView subclass that wraps the editor's input connection to see backspace
            // before the page does.
            lWebView = new WebView(myFragmentView.getContext()) {

                @Override
                public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                    EditText editText = null;
                    Helper.log("inputConnection=" + editText);
                    // super returns null when the WebView offers no editable target. In that case
                    // nothing is wrapped and null is passed on.
                    InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
                    if (inputConnection != null) {
                        try {
                            // The false argument makes the wrapper non-mutable; it forwards every
                            // call to the connection it wraps.
                            inputConnection = new InputConnectionWrapper(
                                    super.onCreateInputConnection(outAttrs), false) {
                                @Override
                                public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                                    super.deleteSurroundingText(beforeLength, afterLength);
                                    return true;
                                }

                                @Override
                                public boolean sendKeyEvent(KeyEvent event) {

                                    // On a backspace key-down the editor is told to back up its
                                    // caret twice: once posted to the WebView right away, and once
                                    // more about 10 ms later.
                                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                            event.getKeyCode() == KeyEvent.KEYCODE_DEL) {


                                        lWebView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                lWebView.loadUrl("javascript:zss_editor.backupCaret()");
                                            }
                                        });
                                        // back up the caret again after 10 ms
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlaceholderFragment yourFragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);
                                                lWebView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        lWebView.loadUrl("javascript:zss_editor.backupCaret()");
                                                    }
                                                });
                                            }
                                        }, 10);

                                    }

                                    // The key event itself is always forwarded unchanged, so the
                                    // deletion still happens inside the page.
                                    return super.sendKeyEvent(event);
                                }

                            };
                        } catch (NullPointerException e) {
                            Helper.log("Exception=" + e);
                        }
                        Helper.log("inputConnection=" + inputConnection);
                    }

                    return inputConnection;
                }
            };
            lWebView_container.addView(lWebView);

            // The page sees this fragment as window.android. On current Android versions, only the
            // methods annotated with @JavascriptInterface can be called from the page.
            lWebView.addJavascriptInterface(this, "android");
            lWebView.loadUrl("file:///android_asset/editor.html");
            lWebView.getSettings().setJavaScriptEnabled(true);

            // Closes the font-size panel first, then opens SettingArticleActivity. The settings
            // screen works on the same Helper-held fields that publish_data later sends.
            setting_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    ((BaseActivity) myFragmentView.getContext()).startPageAni(SettingArticleActivity.class, Type.fade_in);
                }
            });


            increaseFontSize.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lWebView.loadUrl("javascript:zss_editor.increaseFontSize();");

                }
            });

            decreaseFontSize.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lWebView.loadUrl("javascript:zss_editor.decreaseFontSize();");

                }
            });

            bold_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    lWebView.loadUrl("javascript:zss_editor.setBold();");

                }
            });
            italic_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    lWebView.loadUrl("javascript:zss_editor.setItalic();");

                }
            });
            underline_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    lWebView.loadUrl("javascript:zss_editor.setUnderline();");

                }
            });
            addPics_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    cameraDialog(true);


                }
            });

            fontSize_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fontWindow_open tracks the panel's visibility, so each tap toggles it.
                    // hideFontSizeWindows and the keyboard-close path set it back to hidden.
                    if (fontWindow_open == false)
                        ajust_font_size.setVisibility(View.VISIBLE);
                    else
                        ajust_font_size.setVisibility(View.GONE);

                    fontWindow_open = !fontWindow_open;

                }
            });


            addLinks_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    // Collects a URL in a dialog; the link is applied in linkDialog's OK handler.
                    linkDialog("連結設定", "請輸入連結網址");

                }
            });

            orderedList_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    lWebView.loadUrl("javascript:zss_editor.setOrderedList();");

                }
            });
            unOrderedList_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    lWebView.loadUrl("javascript:zss_editor.setUnorderedList();");

                }
            });
            insertMore_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFontSizeWindows();
                    lWebView.loadUrl("javascript:zss_editor.insertMore();");
                }
            });

            // This field holds the R.id.article_title view, the same view that is hidden when a
            // cover image is shown. setSettingData compares its text with Helper.getEmail.
            email_txt = (TextView) myFragmentView.findViewById(R.id.article_title);

            // Looked up after the fragment is attached to the container, so f refers to this
            // fragment; static dialog() uses it.
            f = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);

            // Fetch listener. A successful fetch fills the title, body, tags, cover and the Helper
            // fields from the server's article.
            account = CYBELIO.getApiHelper(myFragmentView.getContext(), new CybelioApiResponseListener() {

                Article _res;

                @Override
                public void onError(String error, String code) {
                    Activity activity = (Activity) myFragmentView.getContext();

                    // Same network-failure shortcut as the publish listener, except that the
                    // spinner is left as it is.
                    if (code == null && error == "網路連線失敗") {

                        dialog("讀取失敗", "網路連線失敗");
                        return;

                    }
                    if (!activity.isFinishing()) {
                        if (Helper.getErrMsg(code) != null) {
                            dialog("儲存失敗", Helper.getErrMsg(code));
                        } else {
                            dialog("儲存失敗", "輸入資料有誤! \n" + error);
                        }
                    }

                    Helper.log("eaddNewChiprror:" + error + "code :" + code);

                    // After refreshing an expired token, the same article is fetched again with
                    // the stored id and user id.
                    if (error.compareTo("The access token provided is invalid") == 0) {
                        Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback() {
                            @Override
                            public void onRefreshCallBack() {
                                account.getArticle(Helper.getArticleId(myFragmentView.getContext()), Helper.getUserId(myFragmentView.getContext()));
                            }
                        });
                    }
                }

                @Override
                public void onGetArticle(Article response) {
                    progress.setVisibility(View.GONE);
                    _res = response;
                    htmlbody = response.body;

                    Helper.log("Article=" + response.site_category_id);
                    Helper.log("StrBody=" + _res.body);
                    // Tags arrive as one comma-separated string. Example: "a,b" becomes two chips.
                    // An empty string splits to a single "", which addNewTags skips.
                    String[] tags = response.tags_string.split(",");
                    initTagIcons(tags);


                    // The body is requested now and again when the page finishes loading. It is
                    // fetched whether or not editor.html was ready when the article arrived.
                    lWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(final WebView view, String url) {
                            lWebView.loadUrl("javascript:zss_editor.getBody();");

                        }
                    });


                    lWebView.loadUrl("javascript: zss_editor.getBody();");

                    title_txt.setText(response.title);
                    Helper.log("cover is null:" + "".equals(response.cover));
                    // With a non-empty cover URL, the cover is downloaded and shown in place of
                    // the title view.
                    if (response.cover != null && !response.cover.equals("")) {
                        Helper.log("cover=" + Uri.parse(response.cover));
                        TextView article_title = (TextView) myFragmentView.findViewById(R.id.article_title);
                        ImageView article_cover_img = (ImageView) myFragmentView.findViewById(R.id.article_cover_img);
                        new DownloadImageTask((ImageView) myFragmentView.findViewById(R.id.article_cover_img))
                                .execute(response.cover);
                        article_cover_img.setVisibility(View.VISIBLE);
                        article_title.setVisibility(View.GONE);
                    }


                    Helper.setArticleCategory(myFragmentView.getContext(), response.category_id);
                    Helper.setArticleSiteCategory(myFragmentView.getContext(), response.site_category_id);
                    Helper.setSubArticleSiteCategory(myFragmentView.getContext(), response.sub_site_category_id);

                    // Only status "1", "2" or "4" is kept; anything else is stored as "2", the
                    // same default a new article gets. Example: "3" becomes "2".
                    if (response.status.compareTo("1") == 0
                            || response.status.compareTo("2") == 0
                            || response.status.compareTo("4") == 0) {
                        Helper.setArticleStatus(myFragmentView.getContext(), response.status);
                    } else {
                        Helper.setArticleStatus(myFragmentView.getContext(), "2");
                    }

                    Helper.setArticleCommentPerm(myFragmentView.getContext(), response.comment_perm);
                    super.onGetArticle(response);
                }


            });

            // A non-"0" id means an existing article: it is fetched, and the spinner stays until
            // onGetArticle. Otherwise the spinner is hidden, the page gets its text hint once
            // loaded, and Helper gets the new-article defaults.
            if (Helper.getArticleId(myFragmentView.getContext()).compareTo("0") != 0) {
                account.getArticle(Helper.getArticleId(myFragmentView.getContext()), Helper.getUserId(myFragmentView.getContext()));
            } else {
                progress.setVisibility(View.GONE);
                lWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(final WebView view, String url) {
                        lWebView.loadUrl("javascript:zss_editor.setTextHint();");
                    }
                });

                Helper.setArticleCategory(myFragmentView.getContext(), "0");
                Helper.setArticleSiteCategory(myFragmentView.getContext(), "0");
                Helper.setSubArticleSiteCategory(myFragmentView.getContext(), "0");
                Helper.setArticleStatus(myFragmentView.getContext(), "2");
                Helper.setArticleCommentPerm(myFragmentView.getContext(), "1");
            }
            Helper.log("ArticleID=" + Helper.getArticleId(myFragmentView.getContext()));
            addCover_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraDialog(false);
                }
            });

            // Captures the cover area's starting height once. Both the save action and the
            // keyboard listener restore it from originHeight.
            LinearLayout.LayoutParams para= (LinearLayout.LayoutParams) addCover_layout.getLayoutParams();
            Helper.log("_____________height_____________"+para.height);
            originHeight = para.height;
            addCover_layout.setLayoutParams(para);

            //是否開啟鍵盤的偵測
            try {

                // Detects the soft keyboard from the window size. Example: a root height of 1920
                // and a visible frame of 1100 give a difference of 820, which is over 100, so the
                // cover area collapses to 0. When the difference drops back to 100 or less, the
                // height is restored and the font panel hidden.
                myFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        myFragmentView.getWindowVisibleDisplayFrame(r);

                        int heightDiff = myFragmentView.getRootView().getHeight() - (r.bottom - r.top);
                        if (heightDiff > 100){ // if more than 100 pixels, its probably a keyboard...
                            wasKeyboardOpen = true;
                            LinearLayout.LayoutParams para= (LinearLayout.LayoutParams) addCover_layout.getLayoutParams();
                            para.height = 0;
                            addCover_layout.setLayoutParams(para);


                        }else{
                            // wasKeyboardOpen makes the restore happen once per keyboard close,
                            // not on every layout pass while the keyboard is hidden.
                            if(wasKeyboardOpen){
                                wasKeyboardOpen = false;
                                LinearLayout.LayoutParams para= (LinearLayout.LayoutParams) addCover_layout.getLayoutParams();
                                para.height = originHeight;
                                addCover_layout.setLayoutParams(para);

                                ajust_font_size.setVisibility(View.GONE);

                            }
                        }
                    }
                });
            }catch (Throwable e) {
                e.printStackTrace();
            }

            return myFragmentView;
        }
        /**
         * Adds one chip for a non-empty tag. Duplicates are allowed. The chip goes before
         * chipGroup's last child, keeping that child at the end. Tapping a chip removes it from
         * the layout and from showTagsViewList.
         */
        private void addNewTags(String newTag){
            if(newTag.isEmpty())
                return;

            TextView tagView = (TextView)  ((Activity) myFragmentView.getContext()).getLayoutInflater().inflate(R.layout.tags_layout, null);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(10, 10, 10, 10);
            tagView.setText(newTag);
            tagView.setLayoutParams(lparams);
            chipGroup.addView(tagView, chipGroup.getChildCount() - 1);
            showTagsViewList.add(tagView);

            tagView.setOnClickListener((View v)->{
                chipGroup.removeView(tagView);
                removeTagList(tagView);
            });
            // This check sees the line count from before the new chip is laid out. The posted
            // check below runs after that layout.
            if (chipGroup.getFlexLines().size() > 1) {
                ivCollapse.setVisibility(View.VISIBLE);
            }
            // Checks once, after the layout that the new chip asks for. The collapse icon is shown
            // once the chips wrap onto a second line.
            chipGroup.post(() -> {
                Helper.log("畫完view 的行數：" + chipGroup.getFlexLines().size());
                if (chipGroup.getFlexLines().size() > 1) {
                    ivCollapse.setVisibility(View.VISIBLE);
                }
            });
            edTags.setHint("");
        }
        /**
         * Keeps the first three chips (indices 0 to 2) and moves the rest out, from the end
         * backwards. Example: five chips c0 to c4 leave c0 to c2 shown and hideTagsViewList = [c4,
         * c3].
         */
        private void hideTags()
        {
            for (int i = showTagsViewList.size() - 1; i > 2; i--)
            {
                TextView removeTags = showTagsViewList.get(i);
                hideTagsViewList.add(removeTags);
                chipGroup.removeView(removeTags);
                showTagsViewList.remove(i);
            }
        }
        /**
         * Re-adds hidden chips as new views through addNewTags, walking the hidden list from the
         * end. Example: [c4, c3] adds c3 then c4, which restores the original order after c0 to
         * c2.
         */
        private void showAllTages()
        {
            for (int i = hideTagsViewList.size() - 1; i >= 0; i--)
            {
                addNewTags(hideTagsViewList.get(i).getText().toString());
            }
            hideTagsViewList.clear();
        }
        /**
         * Drops the chip from the visible list, then hides the collapse icon when chipGroup
         * reports fewer than two flex lines. That count may predate the layout that the removal
         * triggers.
         */
        private void removeTagList(View view)
        {
            for (int i = 0; i < showTagsViewList.size(); i++)
            {
                if (showTagsViewList.get(i).equals(view))
                {
                    showTagsViewList.remove(view);
                }
            }
            if (chipGroup.getFlexLines().size() < 2)
                ivCollapse.setVisibility(View.INVISIBLE);
        }
        /**
         * Builds the comma-separated tags string: visible chips first, then hidden ones read in
         * reverse, which gives the original order. Example: tags a, b, c give "[a, b, c]", then
         * "a, b, c", then "a,b,c" once brackets and whitespace are stripped. A tag "new york" is
         * sent as "newyork".
         */
        private String getAllTags() {
            tagsList.clear();
            for (int i = 0; i < showTagsViewList.size(); i++)
            {
                TextView view = showTagsViewList.get(i).findViewById(R.id.tv_tag_name);
                tagsList.add(view.getText().toString());
            }
            for (int i = hideTagsViewList.size() - 1; i >= 0; i--)
            {
                TextView view = hideTagsViewList.get(i).findViewById(R.id.tv_tag_name);
                tagsList.add(view.getText().toString());
            }
            return tagsList.toString().replaceAll("\\[|\\]","").replaceAll("\\s+","");
        }
        /**
         * Adds one chip per tag, in the order given.
         */
        private void initTagIcons(String[] tags)
        {
            for (String tag : tags)
            {
                addNewTags(tag);
            }
        }
        /**
         * Does nothing unless dataLoaded is true. Otherwise it sets is_modify according to whether
         * the title view text differs from the email stored in Helper.
         */
        public void setSettingData(View rootView) {
            if (!dataLoaded)//資料尚未下載 不執行
                return;
            is_modify = false;

            if (!String.valueOf(email_txt.getText()).equals(Helper.getEmail(myFragmentView.getContext())))
                is_modify = true;
        }
        /**
         * Shows and enables the add-tag button only while the tag field has text, so an empty tag
         * cannot be added by clicking.
         */
        TextWatcher edTagsChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = s.toString().isEmpty();
                if (!isEmpty) {
                    btnAddTags.setVisibility(View.VISIBLE);
                    btnAddTags.setClickable(true);
                } else {
                    btnAddTags.setVisibility(View.INVISIBLE);
                    btnAddTags.setClickable(false);
                }
            }
        };
        /**
         * Asks for a store rating. The positive button records the rating as submitted before
         * opening the store page. The negative button only raises the cancel count, which the
         * check in onCreateView uses to stop asking.
         */
        public static void showRateDialog(final Context context) {
            new AlertDialog.Builder(context)
                    .setTitle("喜歡行動管家嗎？")
                    .setMessage("請在google play商店中留下您寶貴的評分。")
                    .setPositiveButton("評分", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            Helper.setRateSubmmited(context, true);
                            if (context != null) {

                                String uri = "market://details?id=";
                                try {
                                    PackageManager pm = context.getPackageManager();
                                    // getPackageInfo throws NameNotFoundException when the Play
                                    // Store app is not installed. The catch then switches to the
                                    // web URL, so the ACTION_VIEW intent still has a target.
                                    pm.getPackageInfo("com.android.vending", 0);

                                } catch(PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    uri = "https://play.google.com/store/apps/details?id=";
                                }
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri + context.getPackageName())));
                            }
                        }
                    })
                    .setNegativeButton("以後再說", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            Helper.setRateCanelCount(context, Helper.getRateCanelCount(context)+1);
                            Helper.log("================="+Helper.getRateCanelCount(context));
                        }
                    })
                    .show();
        }
        private void hideFontSizeWindows(){
            ajust_font_size.setVisibility(View.GONE);
            fontWindow_open=false;
        }
        public void linkDialog(String title, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
            EditText editText = new EditText(myFragmentView.getContext());

            editText.setText("https://");
            builder.setView(editText);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // escape the link so it stays inside the JavaScript string literal
                    String link = editText.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
                    // Example: input a'b is sent as isAddLink('a\'b'), and a backslash is doubled
                    // before the quote is escaped, so its escape is not consumed by the quote.
                    lWebView.loadUrl("javascript:zss_editor.isAddLink('" + link + "');");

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
        @Override
        public void onClick(View v)
        {
            // Handles the two views registered with this fragment as listener: the add-tag button
            // and the collapse icon.
            switch (v.getId())
            {
                case R.id.btn_add_tags:
                    // Adds the typed text as a chip and clears the field. The watcher then hides
                    // the add button again.
                    addNewTags(edTags.getText().toString());
                    edTags.getText().clear();
                    break;
                case R.id.iv_collapse:
                    Helper.log("目前旋轉度數： " + ivCollapse.getRotation());
                    // Rotation serves as the collapse state. At exactly 90 degrees the icon turns
                    // to 270 and extra chips are hidden. Any other angle turns it to 90 and shows
                    // all chips.
                    if (ivCollapse.getRotation() == 90.0f)
                    {
                        ivCollapse.setRotation(270f);
                        hideTags();
                    }
                    else
                    {
                        ivCollapse.setRotation(90f);
                        showAllTages();
                    }
                    Helper.log("目前標籤行數： " + chipGroup.getFlexLines().size());
                    break;
            }
        }
    }

    /**
     * Inserts one image into the body after 1000 ms. Each call schedules its own task, so several
     * URLs posted together run in posting order about one second later. Every task clears the
     * stored image URL and edit mode.
     */
    private void insertImageLater(String imageUrl){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaceholderFragment PF = (PlaceholderFragment)getSupportFragmentManager().findFragmentById(R.id.container);
                // The URL is placed inside a single-quoted JavaScript string with an empty second
                // argument.
                PF.lWebView.loadUrl("javascript:zss_editor.insertImage('"+imageUrl+"','');");
                Helper.setArticleImageUrl(myFragmentView.getContext(),null);
                Helper.setArticleEditMode(myFragmentView.getContext(),null);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the double-back flag is set, the editor closes immediately and clears the flag, so
        // it closes only once.
        if(Helper.getDoubleBack(myFragmentView.getContext())){
            finish();
            Helper.setDoubleBack(myFragmentView.getContext(), false);
            return ;
        }
        PlaceholderFragment PF = (PlaceholderFragment)getSupportFragmentManager().findFragmentById(R.id.container);
        TextView article_title = (TextView)myFragmentView.findViewById(R.id.article_title);
        ImageView article_cover_img = (ImageView)myFragmentView.findViewById(R.id.article_cover_img);
        // Edit mode null means no image selection is pending, so nothing more is done.
        if(Helper.getArticleEditMode(myFragmentView.getContext())==null)
            return ;
        // Mode "1" is a cover choice. A local file path is used when one was stored, and it is
        // cleared after use; otherwise the cover is downloaded from the stored URL. Either way the
        // image replaces the title view and the mode is cleared.
        if(Helper.getArticleEditMode(myFragmentView.getContext()).equals("1")){
            if(Helper.getArticleImageFromPhone(myFragmentView.getContext())!=null){
                article_cover_img.setImageURI(Uri.fromFile(new File(Helper.getArticleImageFromPhone(myFragmentView.getContext()))));
                Helper.setArticleImageFromPhone(myFragmentView.getContext(), null);
            }else
                PF.loadCoverFromUrl();

            article_cover_img.setVisibility(View.VISIBLE);
            article_title.setVisibility(View.GONE);
            Helper.setArticleEditMode(myFragmentView.getContext(), null);

        }else if(Helper.getArticleEditMode(myFragmentView.getContext()).equals("0")){
            Helper.log("url="+Helper.getArticleImageUrl(myFragmentView.getContext()));
            if(Helper.article_image_url_array!=null){
                for (int i=0; i<Helper.article_image_url_array.size(); i++){
                    insertImageLater(Helper.article_image_url_array.get(i));
                }
                Helper.article_image_url_array = null;
            }else
                insertImageLater(Helper.getArticleImageUrl(myFragmentView.getContext()));
        }
        super.onResume();
    }
}
