/*
 * Lists the name of every record that DbAdapter.getAllInfo() returns. Each name goes into a
 * one-key map, and a SimpleAdapter binds that key to the userNameText view of each row.
 */
package net.cybelio.android.panel;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoList extends ListActivity {
	 // All static variables
    static final String KEY_NAME = "name";
    List<Info> info;
    
	ListView list;
    String nameString;
    String emailString;
    
    DbAdapter dbAdapter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_tag_list);
		// Holds one map per record, in the order getAllInfo() returns them, which is the order the
		// rows appear.
		List<HashMap<String, String>> InfoList = new ArrayList<HashMap<String, String>>();
		String[] from = {KEY_NAME};
		// Works in parallel with from, so the value under KEY_NAME is shown in R.id.userNameText.
		int[] to = {R.id.userNameText};
				
		dbAdapter = new DbAdapter(this);       
	    info = dbAdapter.getAllInfo();
		
		for(Info c : info) {
	        // Info to String 
			nameString = c.getName();
	            
	        // Creating a new HashMap
	        HashMap<String, String> map = new HashMap<String, String>();
	        
	        // Adding Info name to HashMap as key => value
	        map.put(KEY_NAME, nameString);
	        
	        // Adding HashMap to ArrayList
	        InfoList.add(map);
	    }
		 
		// Each row is inflated from add_tag_list_view.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), InfoList,
                R.layout.add_tag_list_view, from, to);
		setListAdapter(adapter);
	}
}
