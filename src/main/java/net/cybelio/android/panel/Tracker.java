/*
 * Sends analytics events to Mixpanel: each public helper builds a JSONObject of properties for one
 * user action and passes it with a fixed event name to trackEvent. trackEvent logs the name and
 * hands both to the MixpanelAPI instance for the key in the mixpanel_key string resource. Several
 * helpers reuse the same property keys for different data, for example id holds a blog name, a
 * category or a URL.
 */
package net.cybelio.android.panel;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker
{

    public static void trackAppLaunched(Context context)
    {
        // Sent with null properties through the two-argument overload.
        Tracker.trackEvent(context, "App Launched");
    }

    public static void trackAppPageHome(Context context)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("CYBELIO_ID", Helper.getUserId(context));
            // If this app's own package is not found, CYBELIO_ID is already in and the version
            // fields are left out.
            final String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Package info is queried a second time here for the version code; both values come
            // from this app's own package.
            final int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            properties.put("APP_VERSION_NAME", versionName);
            properties.put("APP_VERSION_CODE", versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Sent even when the try block fails part-way, so the event may carry only the properties
        // put before the failure.
        Tracker.trackEvent(context, "Page Home", properties);
    }

    public static void trackBackgrounded(Context context, String pageName, long timeSpent)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("Page name", pageName);
            // The time is stored as the raw long the caller passes; no unit conversion happens
            // here.
            properties.put("Use time", timeSpent);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Tracker.trackEvent(context, "App Background", properties);
    }

    public static void trackArticleRead(Context context, long time, String title, String blogName, boolean hasImage)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("Current time", time);
            properties.put("title", title);
            // The blog name goes under the key id, not under a name key.
            properties.put("id", blogName);
            properties.put("image", hasImage);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Tracker.trackEvent(context, "Article read", properties);
    }

    public static void trackReadInOriginPage(Context context)
    {
        Tracker.trackEvent(context, "Read in origin page");
    }

    public static void trackShare(Context context, String appName)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("name", appName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Tracker.trackEvent(context, "Share to", properties);
    }

    public static void trackChannelSelected(Context context, String channelName, String category)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("name", channelName);
            // The category is sent under id, the same key trackArticleRead uses for a blog name.
            properties.put("id", category);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Tracker.trackEvent(context, "Channel selected", properties);
    }

    public static void trackArticleClipClick(Context context, long clickTime)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("time", clickTime);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Only this event string is sent, so the event appears under this name and not the
        // method's.
        Tracker.trackEvent(context, "Favorite button pressed", properties);
    }

    public static void trackArticleClipped(Context context, String collectionName, long time)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("collection name", collectionName);
            properties.put("time", time);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Tracker.trackEvent(context, "Article favorited", properties);
    }

    public static void trackArticleToWatchlater(Context context, String title, String url)
    {
        JSONObject properties = new JSONObject();
        try
        {
            // The URL is sent under id; trackDeleteFromWatchlater uses the same two keys, so add
            // and remove events carry matching fields.
            properties.put("id", url);
            properties.put("title", title);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Tracker.trackEvent(context, "Article waiting list", properties);
    }

    public static void trackDeleteFromWatchlater(Context context, String title, String url)
    {
        JSONObject properties = new JSONObject();
        try
        {
            properties.put("id", url);
            properties.put("title", title);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Tracker.trackEvent(context, "Article remove from waiting list", properties);
    }

    public static void trackEvent(Context context, String eventName, JSONObject properties)
    {
        Helper.log("track event:" + eventName);
        // The instance is fetched on every event rather than held in a field.
        final MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_key));
        mixpanel.track(eventName, properties);
    }

    // if event name only
    public static void trackEvent(Context context, String eventName)
    {
        // Null properties mean the event is tracked with no extra fields.
        Tracker.trackEvent(context, eventName, null);
    }

}
