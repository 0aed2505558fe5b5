/*
 * Sends one TrackingData record to the tracking server as a POST. upLoadData packs the record's
 * fields under short JSON keys and percent-encodes the JSON text. It attaches a file when
 * uploadFiles is set, then hands the request to the shared RequestController. The outcome is
 * reported through the caller's callback.
 */
package sdk.cybelio.net.pixinsightsdk.tagManager;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.cybelio.net.pixinsightsdk.tracking.TrackingData;
import sdk.cybelio.net.pixinsightsdk.utils.FileNameValuePair;
import sdk.cybelio.net.pixinsightsdk.utils.Helper;
import sdk.cybelio.net.pixinsightsdk.utils.HttpConnectionTool;
import sdk.cybelio.net.pixinsightsdk.utils.Request;
import sdk.cybelio.net.pixinsightsdk.utils.RequestController;

public class UploadTask {
    private UploadTask instance = null;
    /**
     * File sent as the uploadFiles part; when null, the request carries no file list.
     */
    private File uploadFiles = null;

    public UploadTask getInstance() {
        if (instance == null) {
            instance = new UploadTask();
        }
        return instance;
    }

    public void upLoadData(Context context, TrackingData data, Request.RequestCallback callback) {
        final String url = "https://m.tracker.example/batch.php";
        Request request = new Request(url);
        List headers = new ArrayList<BasicNameValuePair>();
        // The SDK version is URI-encoded so characters such as spaces stay valid inside the header
        // value.
        BasicNameValuePair userAgent = new BasicNameValuePair("User-Agent", "PIXinsightAnalytics/" + Uri.encode(data.sdkVersion));
        BasicNameValuePair contentType = new BasicNameValuePair("Content-type", "application/x-www-form-urlencoded");
        headers.add(userAgent);
        headers.add(contentType);
        request.setHeaders(headers);
        request.setMethod(Request.Method.POST);
        List<String> json = new ArrayList<String>();
        JSONObject jsonData = new JSONObject();
        try {
            // Short keys name each field on the wire; the database id and create_date are not
            // sent.
            jsonData.put("aid", data.appID);
            jsonData.put("av", data.appVersion);
            jsonData.put("ac", data.trackingPaCode);
            jsonData.put("bl", data.deviceBluetooth);
            jsonData.put("ca", data.carrier);
            jsonData.put("did", data.deviceID);
            jsonData.put("db", data.deviceBrand);
            jsonData.put("dm", data.deviceModel);
            jsonData.put("dmf", data.deviceManufacturer);
            jsonData.put("lat", data.latitude);
            jsonData.put("lng", data.longitude);
            jsonData.put("lo", data.deviceLanguage);
            jsonData.put("nfc", data.deviceNFC);
            jsonData.put("ncw", data.networkConnectionWay);
            jsonData.put("os", data.os);
            jsonData.put("osv", data.osVersion);
            jsonData.put("sdpi", data.screenDpi);
            jsonData.put("sh", data.screenHeight);
            jsonData.put("sw", data.screenWidth);
            jsonData.put("t", data.timestamp);
            jsonData.put("tz", data.timezone);
            jsonData.put("tel", data.hasTelphone);
            jsonData.put("uid", data.userID);
            jsonData.put("et_c", data.eventCategory);
            jsonData.put("et_a", data.eventAction);
            jsonData.put("et_l", data.eventLabel);
            jsonData.put("et_v", data.eventValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Helper.log("JSON" + jsonData.toString());
        // The JSON text is percent-encoded to match the form-urlencoded Content-type, and the list
        // carries this single encoded object.
        json.add(Uri.encode(jsonData.toString()));
        List<FileNameValuePair> files = null;
        if (uploadFiles != null) {
            files = new ArrayList<FileNameValuePair>();
            FileNameValuePair fileData = new FileNameValuePair("uploadFiles", uploadFiles);
            files.add(fileData);
        }
        request.setJson(json);

        if (files != null)
            request.setFiles(files);
        request.setCallback(callback);
        RequestController controller = RequestController.getInstance(context);
        // A new HttpConnectionTool is set on the shared controller on every call, before the
        // request is queued.
        controller.setHttpConnectionTool(new HttpConnectionTool());
        controller.addRequest(request);
    }
}
