/*
 * Static helpers shared by the whole app, with no instances. Every preference accessor goes
 * through prefs(context) to the app's default shared preferences, so each key string names one
 * stored value that the whole app shares. Reads return the given default when the key is absent,
 * and writes use apply(). The Volley queue, image loader and bitmap cache are static fields, built
 * on first request and then reused. The number formatters read strings leniently, so a bad value
 * shows as zero rather than throwing.
 */
package net.cybelio.android.panel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.LruCache;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.cybelio.sdk.CYBELIO;

/**
 * App-wide helpers: logging, toasts, values kept in the default shared preferences (the article
 * draft, the account, the ad-revenue positions, the rate prompt), number and time formats, and
 * the Volley queue and image cache.
 */
public class Helper {

    /**
     * Tag of every line written by log, so the app's output can be filtered with this one value.
     */
    private static final String TAG = "CybelioPanel";

    /**
     * Text or badge colours chosen by signColor: the first for a positive change, the second for a
     * negative one, the third for zero.
     */
    private static final int UP_COLOR = Color.parseColor("#FF0772BA");
    private static final int DOWN_COLOR = Color.parseColor("#FFAF2020");
    private static final int ZERO_COLOR = Color.parseColor("#FF4A4A4A");

    /**
     * Album photo URLs chosen for the article body; NewArticleActivity inserts them all on resume
     * and sets this back to null.
     */
    public static ArrayList<String> article_image_url_array;

    /**
     * Created lazily by the getters below and kept for the life of the process, so every screen
     * shares one queue, one loader and one cache.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static ImageLoader.ImageCache imageCache;

    /**
     * Run after a token refresh succeeds; callers put the request that failed with an expired
     * token inside it.
     */
    public interface RefreshCallback {
        void onRefreshCallBack();
    }

    /**
     * String.valueOf means a null message is logged as the text "null" instead of being passed on
     * as null.
     */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void toast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Text of the app's own for an API error code. No code the platform sends has one, so this
     * is null and the callers show the server's message.
     */
    public static String getErrMsg(String code) {
        return null;
    }

    // ---- token refresh

    /**
     * Gets a new access token with the refresh token; CYBELIO keeps the new tokens. On success the
     * callback runs, which repeats the request that failed.
     */
    public static void refreshTokenWhenExpired(String refreshToken, final Context context, final RefreshCallback callback) {
        // The new tokens are not handled here; the listener only decides whether the caller's
        // request is repeated.
        CYBELIO.refreshToken(refreshToken, context, new CYBELIO.OnAccessTokenGotListener() {
            // This overload leaves its body empty, so the callback does not run if the SDK reports
            // the new token through it.
            @Override
            public void onAccessTokenGot(String accessToken, String refreshToken) {
            }

            @Override
            public void onAccessTokenGot(String accessToken, String refreshToken, long expiredAt) {
                // The callback is not checked for null; a null one throws here, after the tokens
                // have been renewed.
                callback.onRefreshCallBack();
            }

            @Override
            public void onError(String message) {
                // On failure the callback is skipped, so the request that failed is not retried;
                // the user sees the server's message as a short toast.
                log("refresh token onError:" + message);
                toast(context, message);
            }
        });
    }

    // ---- Volley

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is kept rather than the caller's, so a queue that lives for
            // the process does not hold a finished activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static ImageLoader getImageLoader(RequestQueue queue) {
        // The queue argument is used only on the first call; later calls return the first loader
        // whatever queue they pass.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(queue, getImageCache());
        }
        return imageLoader;
    }

    public static ImageLoader.ImageCache getImageCache() {
        if (imageCache == null) {
            // The limit is 4 * 1024 * 1024 = 4,194,304 bytes, because sizeOf counts bytes. A 500 x
            // 500 bitmap at 4 bytes per pixel takes 1,000,000 bytes, so about four such images fit
            // before the least recently used one is evicted.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Without this override each entry would count as 1, and the limit would mean
                    // four million bitmaps instead of bytes.
                    return value.getByteCount();
                }
            };
            // Adapts the LruCache to Volley's cache interface, keyed by whatever key the
            // ImageLoader passes. getImageLoader uses this same instance, so images cached through
            // either path are shared.
            imageCache = new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            };
        }
        return imageCache;
    }

    // ---- formats

    /** Money and rates with two decimals and thousands separators, e.g. 1234.5 gives "1,234.50". */
    public static String floatFormat(double value) {
        // A new DecimalFormat is built on each call with the default locale's symbols, so the
        // separators follow the device's locale. Rounding is half-even: 0.125 gives "0.12", not
        // "0.13".
        return new DecimalFormat("#,##0.00").format(value);
    }

    public static String floatFormat(String value) {
        // An unparsable or null string counts as zero, so "abc" gives "0.00".
        return floatFormat(parse(value));
    }

    /** Counts with thousands separators, e.g. "12345" gives "12,345". */
    public static String intFormat(double value) {
        // Half-even rounding also applies here: 2.5 gives "2" and 3.5 gives "4".
        return new DecimalFormat("#,##0").format(value);
    }

    public static String intFormat(String value) {
        return intFormat(parse(value));
    }

    public static String fortmatNumber(int value) {
        // The int is widened to a double and formatted the same way as intFormat.
        return intFormat(value);
    }

    /** Change in hits, signed: 25 gives "+25"; the view turns blue, red or gray with the sign. */
    public static String formatDifferenceHistory(int difference, TextView view) {
        // The colour is set before the text is returned, so the view changes colour even if the
        // caller discards the string.
        view.setTextColor(signColor(difference));
        // Only positives get a sign added; negatives keep the format's own minus, so -7 gives "-7"
        // and 0 gives "0" in the zero colour.
        return (difference > 0 ? "+" : "") + intFormat(difference);
    }

    /** Signed percentage without the "%", which the callers add: "12.5" gives "+12.50". */
    public static String formatDifferenceMIB(String percentage, TextView view) {
        // A bad or null string reads as 0, which gives "0.00" in the zero colour; "-1.5" gives
        // "-1.50".
        double value = parse(percentage);
        view.setTextColor(signColor(value));
        return (value > 0 ? "+" : "") + floatFormat(value);
    }

    /** Signed percentage with the "%" on a badge coloured by the sign: "-3" gives "-3.00%". */
    public static String formatPercentIndex(String percentage, TextView view) {
        double value = parse(percentage);
        // Unlike the two formatters above, this colours the background, not the text.
        view.setBackgroundColor(signColor(value));
        return (value > 0 ? "+" : "") + floatFormat(value) + "%";
    }

    /** A time in seconds since 1970 as "yyyy/MM/dd HH:mm". */
    public static String formatTime(long seconds) {
        // The seconds are turned into milliseconds for Date. The pattern uses the default time
        // zone and locale, so 0 gives "1970/01/01 00:00" only on a device set to UTC.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(seconds * 1000));
    }

    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms like "1e3" (1000). Text
     * with thousands separators fails, so "1,234" (this class's own output) reads back as 0.
     */
    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static int signColor(double value) {
        // NaN is neither above nor below zero, so it gets the zero colour.
        return value > 0 ? UP_COLOR : value < 0 ? DOWN_COLOR : ZERO_COLOR;
    }

    // ---- preferences

    private static SharedPreferences prefs(Context context) {
        // All keys in this class live in this one default file, so a key name reused elsewhere in
        // the app would overwrite the same value.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putPrefString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk later, so a get right
        // after a put already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static boolean getPrefBoolean(Context context, String key) {
        // An absent key reads as false, so every boolean flag here starts off false until it is
        // set.
        return prefs(context).getBoolean(key, false);
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void removePref(Context context, String key) {
        // After removal the getter returns its default again, for example null from getTagsString.
        prefs(context).edit().remove(key).apply();
    }

    // ---- account

    public static String getUserId(Context context) {
        // Null until setUserId has run; LoginActivity stores the account's name here after
        // sign-in.
        return getPrefString(context, "userId", null);
    }

    public static void setUserId(Context context, String userId) {
        putPrefString(context, "userId", userId);
    }

    public static void setBase64_Id_1(Context context, String value) {
        // These key strings are what is on the device. Renaming one makes the app lose the value
        // already saved under the old name, and the same holds for every key below.
        putPrefString(context, "base64Id1", value);
    }

    public static void setBase64_Id_2(Context context, String value) {
        putPrefString(context, "base64Id2", value);
    }

    public static String getMemberUniqid(Context context) {
        return getPrefString(context, "memberUniqid", null);
    }

    public static void SaveMemberUniqid(Context context, String memberUniqid) {
        putPrefString(context, "memberUniqid", memberUniqid);
    }

    public static String getEmail(Context context) {
        return getPrefString(context, "email", null);
    }

    public static void setEmail(Context context, String email) {
        putPrefString(context, "email", email);
    }

    public static String getPhoneNumer(Context context) {
        return getPrefString(context, "phoneNumber", null);
    }

    public static void setPhoneNumer(Context context, String phone) {
        putPrefString(context, "phoneNumber", phone);
    }

    public static String getCallingCode(Context context) {
        return getPrefString(context, "callingCode", null);
    }

    public static void setCallingCode(Context context, String callingCode) {
        putPrefString(context, "callingCode", callingCode);
    }

    public static String getCellphoneVerificationState(Context context) {
        return getPrefString(context, "cellphoneVerificationState", null);
    }

    public static void setCellphoneVerificationState(Context context, String state) {
        putPrefString(context, "cellphoneVerificationState", state);
    }

    public static void setBlogName(Context context, String name) {
        putPrefString(context, "blogName", name);
    }

    public static void setBlogCategoryId(Context context, String categoryId) {
        putPrefString(context, "blogCategoryId", categoryId);
    }

    public static String getBlogDescription(Context context) {
        return getPrefString(context, "blogDescription", null);
    }

    public static void setBlogDescription(Context context, String description) {
        putPrefString(context, "blogDescription", description);
    }

    /** The blog's keywords, comma separated, as set by setBlogKeyword. */
    public static String getKeyword(Context context) {
        return getPrefString(context, "blogKeyword", null);
    }

    public static void setBlogKeyword(Context context, String keyword) {
        putPrefString(context, "blogKeyword", keyword);
    }

    public static String getBlogKeywordTotal(Context context) {
        return getPrefString(context, "blogKeywordTotal", null);
    }

    public static void setBlogKeywordTotal(Context context, String total) {
        putPrefString(context, "blogKeywordTotal", total);
    }

    public static String getTwzipCodeMIB(Context context) {
        // The JSON is kept as a raw string; callers parse it themselves.
        return getPrefString(context, "twzipcodeMIB", null);
    }

    public static void setTwzipCodeMIB(Context context, String json) {
        putPrefString(context, "twzipcodeMIB", json);
    }

    public static String getTwzipCodeSetting(Context context) {
        return getPrefString(context, "twzipcodeSetting", null);
    }

    public static void setTwzipCodeSetting(Context context, String json) {
        putPrefString(context, "twzipcodeSetting", json);
    }

    // ---- article draft

    /** "0" stands for a new article. */
    public static String getArticleId(Context context) {
        // The default is "0" rather than null, so an editor with nothing saved treats the draft as
        // a new article.
        return getPrefString(context, "articleId", "0");
    }

    public static void setArticleId(Context context, String id) {
        putPrefString(context, "articleId", id);
    }

    public static String getArticleTitle(Context context) {
        return getPrefString(context, "articleTitle", null);
    }

    public static void setArticleTitle(Context context, String title) {
        putPrefString(context, "articleTitle", title);
    }

    public static String getArticleBody(Context context) {
        return getPrefString(context, "articleBody", null);
    }

    public static void setArticleBody(Context context, String body) {
        putPrefString(context, "articleBody", body);
    }

    public static String getArticleStatus(Context context) {
        return getPrefString(context, "articleStatus", null);
    }

    public static void setArticleStatus(Context context, String status) {
        putPrefString(context, "articleStatus", status);
    }

    public static String getArticleCategory(Context context) {
        return getPrefString(context, "articleCategory", null);
    }

    public static void setArticleCategory(Context context, String category) {
        putPrefString(context, "articleCategory", category);
    }

    public static String getArticleSiteCategory(Context context) {
        return getPrefString(context, "articleSiteCategory", null);
    }

    public static void setArticleSiteCategory(Context context, String category) {
        putPrefString(context, "articleSiteCategory", category);
    }

    public static String getSubArticleSiteCategory(Context context) {
        return getPrefString(context, "subArticleSiteCategory", null);
    }

    public static void setSubArticleSiteCategory(Context context, String category) {
        putPrefString(context, "subArticleSiteCategory", category);
    }

    public static String getArticleCommentPerm(Context context) {
        return getPrefString(context, "articleCommentPerm", null);
    }

    public static void setArticleCommentPerm(Context context, String perm) {
        putPrefString(context, "articleCommentPerm", perm);
    }

    public static String getArticleCoverUrl(Context context) {
        return getPrefString(context, "articleCoverUrl", null);
    }

    public static void setArticleCoverUrl(Context context, String url) {
        putPrefString(context, "articleCoverUrl", url);
    }

    /** "1" when the cover was just picked, "0" when body images were; null otherwise. */
    public static String getArticleEditMode(Context context) {
        return getPrefString(context, "articleEditMode", null);
    }

    public static void setArticleEditMode(Context context, String mode) {
        putPrefString(context, "articleEditMode", mode);
    }

    public static String getArticleImageFromPhone(Context context) {
        return getPrefString(context, "articleImageFromPhone", null);
    }

    public static void setArticleImageFromPhone(Context context, String path) {
        putPrefString(context, "articleImageFromPhone", path);
    }

    public static String getArticleImageUrl(Context context) {
        return getPrefString(context, "articleImageUrl", null);
    }

    public static void setArticleImageUrl(Context context, String url) {
        putPrefString(context, "articleImageUrl", url);
    }

    public static String getArticleImageId(Context context) {
        return getPrefString(context, "articleImageId", null);
    }

    public static void setArticleImageId(Context context, String id) {
        putPrefString(context, "articleImageId", id);
    }

    public static String getTagsString(Context context) {
        return getPrefString(context, "articleTags", null);
    }

    public static void setTagsString(Context context, String tags) {
        putPrefString(context, "articleTags", tags);
    }

    public static void cleanTagsString(Context context) {
        // Removing the key differs from saving an empty string: getTagsString then returns null,
        // not "".
        removePref(context, "articleTags");
    }

    public static boolean getArticlePublishBLog(Context context) {
        return getPrefBoolean(context, "articlePublishBlog");
    }

    public static void setArticlePublishBLog(Context context, boolean publish) {
        putPrefBoolean(context, "articlePublishBlog", publish);
    }

    public static boolean getArticlePublishFacebook(Context context) {
        return getPrefBoolean(context, "articlePublishFacebook");
    }

    public static void setArticlePublishFacebook(Context context, boolean publish) {
        putPrefBoolean(context, "articlePublishFacebook", publish);
    }

    public static boolean getArticlePublishTwitter(Context context) {
        return getPrefBoolean(context, "articlePublishTwitter");
    }

    public static void setArticlePublishTwitter(Context context, boolean publish) {
        putPrefBoolean(context, "articlePublishTwitter", publish);
    }

    public static boolean getArticlePublishPlurk(Context context) {
        return getPrefBoolean(context, "articlePublishPlurk");
    }

    public static void setArticlePublishPlurk(Context context, boolean publish) {
        putPrefBoolean(context, "articlePublishPlurk", publish);
    }

    /** Set after a publish so the articles tab reloads its list. */
    public static boolean getArticlePublishNew(Context context) {
        return getPrefBoolean(context, "articlePublishNew");
    }

    public static void setArticlePublishNew(Context context, boolean isNew) {
        putPrefBoolean(context, "articlePublishNew", isNew);
    }

    public static boolean getDoubleBack(Context context) {
        return getPrefBoolean(context, "doubleBack");
    }

    public static void setDoubleBack(Context context, boolean doubleBack) {
        putPrefBoolean(context, "doubleBack", doubleBack);
    }

    // ---- rate prompt

    public static int getArticleCount(Context context) {
        // An absent count reads as 0, and so does the cancel count below.
        return getPrefInt(context, "articleCount", 0);
    }

    public static void setArticleCount(Context context, int count) {
        putPrefInt(context, "articleCount", count);
    }

    public static boolean getRateSubmmited(Context context) {
        // The key is spelled "rateSubmitted"; the method names are not, and only the key string
        // matters for stored data.
        return getPrefBoolean(context, "rateSubmitted");
    }

    public static void setRateSubmmited(Context context, boolean submitted) {
        putPrefBoolean(context, "rateSubmitted", submitted);
    }

    public static int getRateCanelCount(Context context) {
        return getPrefInt(context, "rateCancelCount", 0);
    }

    public static void setRateCanelCount(Context context, int count) {
        putPrefInt(context, "rateCancelCount", count);
    }

    // ---- ad revenue (MIB) positions

    public static String getMibVideoId(Context context) {
        return getPrefString(context, "mibVideoId", null);
    }

    public static void setMibVideoId(Context context, String id) {
        putPrefString(context, "mibVideoId", id);
    }

    public static String getMibVideoModifiable(Context context) {
        return getPrefString(context, "mibVideoModifiable", null);
    }

    public static void setMibVideoModifiable(Context context, String modifiable) {
        putPrefString(context, "mibVideoModifiable", modifiable);
    }

    public static String getMibSlideId(Context context) {
        return getPrefString(context, "mibSlideId", null);
    }

    public static void setMibSlideId(Context context, String id) {
        putPrefString(context, "mibSlideId", id);
    }

    public static String getMibSlideModifiable(Context context) {
        return getPrefString(context, "mibSlideModifiable", null);
    }

    public static void setMibSlideModifiable(Context context, String modifiable) {
        putPrefString(context, "mibSlideModifiable", modifiable);
    }

    public static String getMibUnfoldId(Context context) {
        return getPrefString(context, "mibUnfoldId", null);
    }

    public static void setMibUnfoldId(Context context, String id) {
        putPrefString(context, "mibUnfoldId", id);
    }

    public static String getMibUnfoldModifiable(Context context) {
        return getPrefString(context, "mibUnfoldModifiable", null);
    }

    public static void setMibUnfoldModifiable(Context context, String modifiable) {
        putPrefString(context, "mibUnfoldModifiable", modifiable);
    }

    public static String getMibArticleId_300x250(Context context) {
        // Only read here; null unless some other code wrote these keys.
        return getPrefString(context, "mibArticleId_300x250", null);
    }

    public static String getMibArticleId_590x90(Context context) {
        return getPrefString(context, "mibArticleId_590x90", null);
    }

    /** Null until an ad-revenue application has been sent. */
    public static Boolean getMibSubmmitedSuccess(Context context) {
        // The contains check gives three states. Without it a missing key would read as false, the
        // same as an application that failed, so callers can tell "not yet sent" by null.
        return prefs(context).contains("mibSubmittedSuccess") ? getPrefBoolean(context, "mibSubmittedSuccess") : null;
    }

    public static void setMibSubmmitedSuccess(Context context, boolean success) {
        // Once written, the getter returns true or false and never null again, unless the key is
        // removed.
        putPrefBoolean(context, "mibSubmittedSuccess", success);
    }
}
