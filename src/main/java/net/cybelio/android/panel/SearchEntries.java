/*
 * Loads names from the local database on a background thread and offers them as autocomplete
 * suggestions. doInBackground turns each name from dbAdapter into a one-entry map. onPostExecute
 * binds those maps through a SimpleAdapter to the CustomAutoCompleteTextView, mapping the
 * "username" key to R.id.userNameText.
 */
package net.cybelio.android.panel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchEntries extends Activity {
  public GetItemsTask doItemTask;
  List<Info> info;
  AutoCompleteTextView searchQueryTextView;
  /**
   * Built when the field is initialized, with this activity as its context.
   */
  DbAdapter dbAdapter = new DbAdapter(this);
  static final String KEY_NAME = "name";
  static final String KEY_EMAIl = "email";
  /**
   * Static, so all instances share it; doInBackground replaces it with a new list rather than
   * appending to it.
   */
  static List<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();
  private View showprogress;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.search);
    showprogress = View.inflate(this, R.layout.loading , null);
    doItemTask = new GetItemsTask();
    doItemTask.execute();
  }

  private class GetItemsTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Void result) {
      String[] from = new String[] { "username" };
      int[] to = new int[] { R.id.userNameText };
      SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), entryList, R.layout.add_tag_list_view, from, to);
      CustomAutoCompleteTextView autoCompView = (CustomAutoCompleteTextView) findViewById(R.id.autocomplete);
      autoCompView.setAdapter(adapter);
      // A threshold of 1 shows suggestions after the first typed character.
      autoCompView.setThreshold(1);
    }

    @Override
    protected Void doInBackground(Void... arg0) {
      entryList = new ArrayList<HashMap<String, String>>();
      String[] namesArramge = dbAdapter.getItems(KEY_NAME);
      Log.d("_______________________", String.valueOf(namesArramge.length));
      // Each name gets the "username" key because that is the only key the adapter's from array
      // reads.
      for (int i = 0; i < namesArramge.length; i++) {
        HashMap<String, String> entry = new HashMap<String, String>();
        entry.put("username", namesArramge[i]);
        entryList.add(entry);
      }
      return null;
    }
  }
}
