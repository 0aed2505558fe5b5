package net.cybelio.android.panel;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cybelio.android.panel.edit.SettingActivity;
import net.cybelio.sdk.response.Comment;

/**
 * The main page: five tabs in the action bar (dashboard, analytics, articles, ad revenue,
 * comments), the message-center page over them, and the settings menu. Extra "params page" (a
 * Menus) picks the tab to show.
 */
public class MainPageActivity extends BaseActivity implements ActionBar.TabListener,
        IndexFragment.OnIndexFragmentInteractionListener,
        HistoryFragment.OnHistoryFragmentInteractionListener,
        ArticleFragment.OnArticleFragmentInteractionListener,
        MIBFragment.OnMIBFragmentInteractionListener,
        MessageFragment.OnMessageFragmentInteractionListener {

    /**
     * The tabs in their order; the ordinal is the navigation item.
     */
    public enum Menus {
        INDEX, HISTORY, ARTICLE, MIB, MESSAGE
    }

    /**
     * Comment list filters; all but "all" are sent as the status filter.
     */
    public enum MessageFilter {
        noreply, all
    }

    private static final int[] TAB_TITLES = {
            R.string.tab_index, R.string.tab_history, R.string.tab_article, R.string.tab_mib, R.string.tab_message
    };

    private final MultiChoiceListener choiceListener = new MultiChoiceListener(this);

    /**
     * The fragment of a tab, made the first time the tab is shown.
     */
    private Fragment newTabFragment(int position) {
        switch (position) {
            case 0: return IndexFragment.newInstance(null, null);
            case 1: return HistoryFragment.newInstance(null, null);
            case 2: return ArticleFragment.newInstance(null, null);
            case 3: return MIBFragment.newInstance(null, null);
            case 4: return MessageFragment.newInstance(null, null);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        Menus page = (Menus) getIntent().getSerializableExtra("params page");
        int selected = page == null ? 0 : page.ordinal();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            actionBar.addTab(actionBar.newTab().setText(TAB_TITLES[i]).setTabListener(this), i == selected);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
        invalidateOptionsMenu();
        FragmentManager fm = getSupportFragmentManager();
        String tag = "tab" + tab.getPosition();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().show(fragment).commit();
            return;
        }
        fragment = newTabFragment(tab.getPosition());
        if (fragment != null) {
            fm.beginTransaction().add(R.id.tab_content, fragment, tag).commit();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tab" + tab.getPosition());
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_page, menu);
        getMenuInflater().inflate(R.menu.message_filter, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The comment filters show on the comments tab only, where that tab's fragment exists.
        menu.setGroupVisible(R.id.group_message_filter, getActionBar().getSelectedNavigationIndex() == Menus.MESSAGE.ordinal());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_message_noreply || item.getItemId() == R.id.action_message_all) {
            getCommentList(item.getItemId() == R.id.action_message_all ? MessageFilter.all : MessageFilter.noreply);
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startPageAni(SettingActivity.class, Type.fade_in);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the message-center page over the tabs; Back walks its history and then closes it.
     */
    public void toMessageCenter(String url) {
        findViewById(R.id.webview_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.webview_container, ViewPagerWebViewFragment.newInstance(url, false))
                .addToBackStack(null)
                .commit();
    }

    public void hideWebView() {
        findViewById(R.id.webview_container).setVisibility(View.GONE);
    }

    /**
     * Reloads the comments tab's list under the given filter.
     */
    public void getCommentList(MessageFilter filter) {
        ((MessageFragment) getSupportFragmentManager().findFragmentByTag("tab" + Menus.MESSAGE.ordinal())).getCommentList(filter);
    }

    public MultiChoiceListener getMessageChoiceListener() {
        return choiceListener;
    }

    @Override
    public void onMessageClick(Comment message) {
        List<Comment> messages = new ArrayList<Comment>();
        messages.add(message);
        showMessages(messages);
    }

    /**
     * Opens the comments checked in the comments tab together, and marks them read there.
     */
    void showCheckedMessages() {
        MessageFragment fragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("tab" + Menus.MESSAGE.ordinal());
        List<Comment> messages = fragment.getCheckedData();
        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (Comment c : messages) {
            fragment.setAlreadyRead(c.id);
        }
        showMessages(messages);
    }

    /**
     * MessageDetailActivity shows the comments, one alone or grouped by article; opening them
     * marks them read on the platform.
     */
    private void showMessages(List<Comment> messages) {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (Comment c : messages) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put(MessageDetailActivity.PARAMS_ID, c.id);
            item.put(MessageDetailActivity.PARAMS_AUTHOR, c.author);
            item.put(MessageDetailActivity.PARAMS_BODY, c.body);
            item.put(MessageDetailActivity.PARAMS_USER_ICON, c.avatar);
            item.put(MessageDetailActivity.PARAMS_USER_LINK, c.link);
            item.put(MessageDetailActivity.PARAMS_IS_OPEN, c.is_open ? "1" : "0");
            item.put(MessageDetailActivity.PARAMS_TIME, String.valueOf(c.created_at));
            item.put(MessageDetailActivity.PARAMS_REPLY, c.reply);
            if (c.article != null) {
                item.put(MessageDetailActivity.PARAMS_ARTICLE_ID, c.article.id);
                item.put(MessageDetailActivity.PARAMS_ARTICLE_TITLE, c.article.title);
                item.put(MessageDetailActivity.PARAMS_ARTICLE_LINK, c.article.link);
            }
            data.add(item);
        }
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra(MessageDetailActivity.PARAMS_DATA, data);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onIndexFragmentInteraction(Uri uri) {
    }

    @Override
    public void onHistoryFragmentInteraction(Uri uri) {
    }

    @Override
    public void onArticleFragmentInteraction(Uri uri) {
    }

    @Override
    public void onMIBFragmentInteraction(Uri uri) {
    }

    /**
     * Loads the blogger's avatar from its URL and shows it as the action bar's icon.
     */
    public static class SetAvatarTask extends AsyncTask<String, Void, Bitmap> {
        private final Activity activity;

        public SetAvatarTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                InputStream in = new URL(urls[0]).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Helper.log("avatar not loaded: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && activity.getActionBar() != null) {
                activity.getActionBar().setIcon(new BitmapDrawable(activity.getResources(), bitmap));
            }
        }
    }
}
