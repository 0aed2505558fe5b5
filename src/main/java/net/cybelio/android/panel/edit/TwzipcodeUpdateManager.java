/*
 * Keeps two zip-code data sets, a settings one and a MIB one, each stored as JSON text and
 * flattened into the public static lists for callers to read. updateJson picks the data set by
 * setting the shared static mode, which every other method reads to choose the stored copy and the
 * file name. When nothing is stored yet it seeds the store from a bundled raw resource, then asks
 * the server with the stored version. On the main thread after the reply, an expired flag of 1
 * replaces the stored copy, the lists are rebuilt from whatever is stored, and the caller's
 * callback runs. The lists are rebuilt only in that reply handler, so they are current once the
 * callback has run.
 */
package net.cybelio.android.panel.edit;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import libs.common.net.UrlLoader;

import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.utils.HttpConnectionTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TwzipcodeUpdateManager {
    /**
     * Area names in the order of the "data" array, rebuilt by setVariable; entry i is the first
     * key of the i-th object in "data".
     */
    public static ArrayList<String> area_data;
    public static ArrayList<String[]> sub_area_data;
    public static ArrayList<String> area_data_mib;
    public static ArrayList<String[]> sub_area_data_mib;
    /**
     * Zip codes parallel to sub_area_data: sub_area_data_code.get(k)[j] is the code for the
     * sub-area name sub_area_data.get(k)[j].
     */
    public static ArrayList<String[]> sub_area_data_code;

    /**
     * Overwritten by each server check and read by the reply handler when it runs, so a handler
     * uses the context of the most recently started check.
     */
    private static Context _context;
    private static final String URL_ZIPCODE = "https://zipcode.example/glossary/twzipcode";
    /**
     * Indexed by mode: index 0 is the settings file and index 1 the MIB file.
     */
    static String[] fileName = {"twzipcode_setting.json", "twzipcode_mib.json"};
    /**
     * Every method here reads this when it runs. A server reply sets it back to the mode of its
     * own updateJson call, so a second call with the other resource, made before the first reply
     * arrives, does not make that reply read and write the other data set.
     */
    private static int mode = 0; // 0 setting, 1 mib


    /**
     * Writes result over the current mode's file in the app's private files directory; an
     * IOException is only logged, so the caller never learns that a write failed.
     */
    static public void saveLocalData(Context context, String result) {


        try {
            //当面私有空间/data/data/<package name>/files/
            FileWriter localFileWriter = new FileWriter(context.getFilesDir().getPath() + "/" + fileName[mode]);
            localFileWriter.write(result);
            localFileWriter.flush();
            localFileWriter.close();
        } catch (IOException e) {
            Log.e("TAG", "Error : " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the current mode's file back whole, or returns null when it cannot be opened or read.
     */
    static public String getLoacalData(Context context) {

        String loacalData = null;
        try {
            File file = new File(context.getFilesDir().getPath() + "/" + fileName[mode]);
            FileInputStream localFileInputStream = new FileInputStream(file);

            // Sizes the buffer from available() and fills it with a single read, then decodes it
            // with the platform default charset.
            byte[] buffer = new byte[localFileInputStream.available()];
            localFileInputStream.read(buffer);
            localFileInputStream.close();
            loacalData = new String(buffer);

        } catch (IOException e) {
            Log.e("TAG", "Error: " + e.getLocalizedMessage());
        }
        return loacalData;
    }


    /**
     * rawId picks the data set: the MIB raw resource selects mode 1, and any other id selects mode
     * 0. Stored data is checked against the server as it is. Otherwise the raw resource is stored
     * first so there is a version to send.
     */
    public static void updateJson(int rawId, Context context, FinishUpdateZipCodeCallback callback) {

        String curVersion=null;
        if (rawId == R.raw.twzipcode_mib) {
            mode = 1;
        }
        else
        {
            mode = 0;
        }
        Helper.log("_________mode___________=" + mode);

        String zipJsonData = null;


        // A stored copy for the current mode, whatever its version, keeps the bundled resource
        // from being read at all.
        if (mode != 0) {
            zipJsonData = Helper.getTwzipCodeMIB(context);
        }
        else
        {
            zipJsonData = Helper.getTwzipCodeSetting(context);

        }

        if (zipJsonData != null) {
            // directly read from pref
            Helper.log("===========1============check from server");
            try {
                JSONObject zipCode = getTwzipCode(context);
                // If the stored JSON has no version, curVersion stays null and the server check
                // still runs with that null.
                curVersion = zipCode.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            checkTwzipCodeFromeServer(context, curVersion, callback);

        } else {
            // read from default
            Helper.log("===========2============read from default");
            // First run for this mode: the raw resource is copied byte by byte into memory, stored
            // as the current copy, and its version is then sent to the server.
            InputStream inputStream = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            int i;
            try {
                i = inputStream.read();
                while (i != -1) {
                    arrayOutputStream.write(i);
                    i = inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("Text Data", arrayOutputStream.toString());
            // Storing before parsing means getTwzipCode below reads the resource text back from
            // the store rather than from memory.
            setTwzipCode(context, arrayOutputStream.toString());

            try {
                JSONObject zipCode = getTwzipCode(context);

                curVersion = zipCode.getString("version");
                Helper.log("++++++++++++++++++version+++++++++++++++++++++=" + curVersion);
                // These logs trace the first area name, its first sub-area name and that
                // sub-area's code, the same path setVariable walks.
                Helper.log("++++++++++++++++++version+++++++++++++++++++++=" + zipCode.getJSONArray("data").getJSONObject(0).names().get(0));
                Helper.log("++++++++++++++++++version+++++++++++++++++++++=" + zipCode.getJSONArray("data").getJSONObject(0).getJSONArray(zipCode.getJSONArray("data").getJSONObject(0).names().get(0).toString()).getJSONObject(0).names().get(0));
                Helper.log("++++++++++++++++++version+++++++++++++++++++++=" + zipCode.getJSONArray("data").getJSONObject(0).getJSONArray(zipCode.getJSONArray("data").getJSONObject(0).names().get(0).toString()).getJSONObject(0).get(zipCode.getJSONArray("data").getJSONObject(0).getJSONArray(zipCode.getJSONArray("data").getJSONObject(0).names().get(0).toString()).getJSONObject(0).names().get(0).toString()));


                // Reached only if every lookup above succeeds; a resource with no version or an
                // empty data array throws JSONException first, so no server check runs and the
                // callback is not called.
                checkTwzipCodeFromeServer(context, curVersion, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Parses the stored text for the current mode, returning null when it does not parse as JSON.
     */
    static private JSONObject getTwzipCode(Context context) {
        if (mode != 0) {

            try {
                return new JSONObject(Helper.getTwzipCodeMIB(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return new JSONObject(Helper.getTwzipCodeSetting(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores json as the current mode's copy through Helper, without checking its content.
     */
    static private void setTwzipCode(Context context, String json) {
        if (mode != 0) {
            Helper.setTwzipCodeMIB(context, json);
        } else {
            Helper.setTwzipCodeSetting(context, json);
        }
    }

    /**
     * Returns at once: the request runs on a background thread and the reply is handled on the
     * main thread.
     */
    private static void checkTwzipCodeFromeServer(Context contex, String curVersion, FinishUpdateZipCodeCallback callback) {
        Helper.log("+++++++++++++++++++++");
        _context = contex;
        // curMode fixes this call's data set both for the query parameter below and for restoring
        // mode when the reply arrives.
        final int curMode = mode;

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... url) {

                ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
                // String.valueOf turns a null version into the text "null", which is then
                // URL-encoded and sent.
                args.add(new BasicNameValuePair("version", UrlLoader.encodeUrl(String.valueOf(curVersion))));
                args.add(new BasicNameValuePair("fetch", "1"));
                args.add(new BasicNameValuePair("format", "json"));
                args.add(new BasicNameValuePair("is_array", "true"));
                // Sends true for the settings data set and false for the MIB one.
                args.add(new BasicNameValuePair("is_show_state_region", String.valueOf(curMode == 0)));

                UrlLoader http = new UrlLoader();
                // Timeouts in milliseconds: 3 s to connect and 8 s on the socket.
                http.timeout_connection = 3000;
                http.timeout_socket = 8000;

                // When offline this returns null, which onPostExecute reports with a toast after
                // loading the lists from the stored copy and calling back.
                if (!HttpConnectionTool.isAvailable(contex))
                    return null;

                return http.get(url[0], args);
            }

            @Override
            protected void onPostExecute(String result) {
                mode = curMode;

                if (result == null) {
                    Helper.log("__________null____________");
                    setVariable(getTwzipCode(_context));
                    callback.onfinishUpdateZipCodeCallBack();
                    Helper.toast(_context.getApplicationContext(), _context.getString(R.string.zip_code_network_error));
                    return;
                }
                JSONObject reply = null;
                // Both stay 0 if the reply does not parse or lacks these keys, so only an explicit
                // expired value of 1 replaces the stored copy.
                int version = 0;
                int expired = 0;
                try {
                    reply = new JSONObject(result);
                    version = reply.getInt("version");
                    expired = reply.getInt("expired"); // 如果有新版本 就更新
                    Helper.log("______________________" + reply);
                    Helper.log("____________version__________" + version);
                    Helper.log("____________expired__________" + expired);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply updates nothing; the lists are still loaded from the
                    // stored copy below and the caller is called back.
                }

                if (expired == 1) {
                    Helper.log("_________Update!!!____________");
                    // The whole reply text, not just its data, becomes the stored copy, so its
                    // version is what the next check sends.
                    setTwzipCode(_context, result);
                    setVariable(reply);
                }

                try {
                    // Rebuilds the lists from the store whether or not an update happened; after
                    // an update this parses the same text again and repeats the setVariable above.
                    JSONObject storedZipCode = null;
                    if (mode != 0) {
                        storedZipCode = new JSONObject(Helper.getTwzipCodeMIB(_context));
                    } else {
                        storedZipCode = new JSONObject(Helper.getTwzipCodeSetting(_context));
                    }

                    Helper.log("_________pref zip code =____________" + storedZipCode);
                    setVariable(storedZipCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs on every non-null reply, including one that does not parse and a stored
                // copy that fails to parse.
                callback.onfinishUpdateZipCodeCallBack();

            }
        }.execute(URL_ZIPCODE);

    }

    /**
     * Flattens {"data":[{area:[{subArea:code},...]},...]}, using only the first key of each
     * object. Example: {"data":[{"A":[{"a1":"100"},{"a2":"103"}]}]} gives area_data ["A"],
     * sub_area_data [["a1","a2"]] and sub_area_data_code [["100","103"]].
     */
    private static void setVariable(JSONObject zipCode) {
        sub_area_data = new ArrayList<String[]>();
        sub_area_data_code = new ArrayList<String[]>();
        // Stays 0 when "data" is missing, leaving all three lists empty.
        int areaSize = 0;

        try {
            areaSize = zipCode.getJSONArray("data").length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        area_data = new ArrayList<String>();
        for (int i = 0; i < areaSize; i++) {
            try {
                Helper.log("_________" + zipCode.getJSONArray("data").getJSONObject(i).names().get(0));
                int subAreaSize = zipCode.getJSONArray("data").getJSONObject(i).getJSONArray(zipCode.getJSONArray("data").getJSONObject(i).names().get(0).toString()).length();
                // The area is added before its sub-areas are read, so a JSONException inside the
                // inner loop leaves it in area_data with no matching sub list.
                area_data.add((String) zipCode.getJSONArray("data").getJSONObject(i).names().get(0));
                Helper.log("XXXXXXXXXXXXXXXXXXXXX_areaSize=" + areaSize + "     " + i);
                Helper.log("XXXXXXXXXXXXXXXXXXXXX_subAreaSize=" + subAreaSize);
                Helper.log("________-" + subAreaSize);
                String[] sub_area = new String[subAreaSize];
                String[] sub_area_code = new String[subAreaSize];
                for (int j = 0; j < subAreaSize; j++) {
                    if (subAreaSize > 0) {
                        String subAreaName = zipCode.getJSONArray("data").getJSONObject(i).getJSONArray(zipCode.getJSONArray("data").getJSONObject(i).names().get(0).toString()).getJSONObject(j).names().get(0).toString();
                        sub_area[j] = subAreaName;
                        // The cast requires each code to be a JSON string value.
                        sub_area_code[j] = (String) zipCode.getJSONArray("data").getJSONObject(i).getJSONArray(zipCode.getJSONArray("data").getJSONObject(i).names().get(0).toString()).getJSONObject(j).get(subAreaName);
                        Helper.log("____" + j + "_____" + sub_area[j]);
                        Helper.log("xxx____" + j + "_____" + sub_area_code[j]);
                    }
                }
                // An area with an empty sub-area array stays in area_data but adds nothing here,
                // so after it the sub-list indexes no longer match area_data indexes.
                if (sub_area.length > 0) {
                    sub_area_data.add(sub_area);
                    sub_area_data_code.add(sub_area_code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    //region callback
    public interface FinishUpdateZipCodeCallback {
        /**
         * Called on the main thread once the lists are rebuilt, or after the offline fallback.
         */
        void onfinishUpdateZipCodeCallBack();
    }
    //endregion


}
