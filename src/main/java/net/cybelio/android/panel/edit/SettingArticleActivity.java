/*
 * Lets the user choose defaults for new articles: a blog category, a main and a sub site category,
 * a publish status and a comment permission. The activity hosts PlaceholderFragment. Its
 * onCreateView inflates the form, and getCatoryList starts two API requests whose callbacks fill
 * the category spinners and preselect the values Helper has stored. The status and permission
 * spinners are filled at once from fixed arrays. Save reads the selections back and writes them
 * through Helper setters. The static myFragmentView and the API helpers are shared by activity,
 * fragment and static dialogs, so the fragment's view must exist first.
 */
package net.cybelio.android.panel.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelio.android.panel.BaseActivity;
import net.cybelio.android.panel.BaseFragment;
import net.cybelio.android.panel.Helper;
import net.cybelio.android.panel.R;
import net.cybelio.sdk.CYBELIO;
import net.cybelio.sdk.response.Category;
import net.cybelio.sdk.response.CategoryList;
import net.cybelio.sdk.response.SiteCategoryList;
import net.cybelio.sdk.utils.CybelioApiHelper;
import net.cybelio.sdk.utils.CybelioApiResponseListener;

/**
 * Holds the editing fragment and handles the action bar: save persists the fragment's spinner
 * choices, while home and back just leave with a fade animation.
 */
public class SettingArticleActivity extends BaseActivity {
	/**
	 * Root view of the fragment's form, set in onCreateView; static so the activity's save handler
	 * and the fragment's static dialog helpers can reach the views and a Context through it.
	 */
	public static View myFragmentView;
    /**
     * API helper for the blog's own categories; passwordDialog also sends its account update
     * through it.
     */
    private static CybelioApiHelper helper_categories;
    /**
     * API helper for the site-wide category list, which feeds both site category spinners.
     */
    private static CybelioApiHelper helper_categories_site;
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mib_account);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		
		// Only add the fragment on a fresh start: after recreation the fragment manager restores
		// the existing one into R.id.container, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.account_save, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Looked up here so save can read the fragment's spinners and the lists they were built
		// from.
		PlaceholderFragment fragment_header = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.container);

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
                // Runs BaseActivity's fade_out page animation as the screen closes.
                this.startPageAni(null, BaseActivity.Type.fade_out);
				return true;
			case R.id.action_save:
				Helper.log("spinnerCategory="+fragment_header.spinnerCategory);
				
				// spinnerCategory and spinnerCategorySite exist only after the blog and the site
				// category lists have arrived; saving before then stores nothing and just closes the
				// screen.
				if(fragment_header.spinnerCategory != null && fragment_header.spinnerCategorySite != null){
					// Selections are mapped back by name against the full category_data list,
					// whose order matches category_site_array because it is built from it; a name
					// that is not found, or found only at position 0, gives index 0, and a
					// repeated name gives its last position.
					int spinnerCategorySiteIndex = fragment_header.getCategoryDataID(fragment_header.spinnerCategorySite.getSelectedItem().toString(),fragment_header.category_data);
					int sub_spinnerCategorySiteIndex  = fragment_header.getCategoryDataID(fragment_header.sub_spinnerCategorySite.getSelectedItem().toString(),fragment_header.category_data);
					
					// ArrayAdapter item ids equal positions, and categoryList was built from
					// newCategory in the same order, so the position indexes newCategory directly.
					Helper.setArticleCategory(myFragmentView.getContext(),fragment_header.newCategory.get((int)fragment_header.spinnerCategory.getSelectedItemId()).id.toString());
					Helper.setArticleSiteCategory(myFragmentView.getContext(), fragment_header.category_site_array.get(spinnerCategorySiteIndex).id );
					Helper.setSubArticleSiteCategory(myFragmentView.getContext(), fragment_header.category_site_array.get(sub_spinnerCategorySiteIndex).id );
					
					// Status is saved as the value column, not the label: position 1 in the
					// spinner stores "2".
					Helper.setArticleStatus(myFragmentView.getContext(),String.valueOf(fragment_header.article_type_array[(int)fragment_header.spinnerArticleType.getSelectedItemId()][0] ));
					// Comment permission stores the spinner position itself; this equals
					// article_comment_perm_array's value column because its values are 0 to 3 in
					// order, e.g. position 2 stores "2".
					Helper.setArticleCommentPerm(myFragmentView.getContext(),String.valueOf(fragment_header.spinnerCommentPerm.getSelectedItemId() ));
				}
				
				// Reached whether or not anything was stored above.
				finish();
				this.startPageAni(null, BaseActivity.Type.fade_out);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	
    @Override
	public void onBackPressed() {
        // super.onBackPressed closes the activity first, then the same fade_out animation as the
        // home and save paths is started.
        super.onBackPressed();
        this.startPageAni(null, BaseActivity.Type.fade_out);
    }
	

	/**
	 * Builds the settings form and owns its spinners and the category lists behind them; the
	 * public spinner and list fields are read by the activity on save.
	 */
	public static class PlaceholderFragment extends BaseFragment{
		private PlaceholderFragment self = this;
		private static String site_category_id;
        private Boolean dataLoaded = true;
        private static String check_password;
        private static PlaceholderFragment instance;
        
        /**
         * Main and sub site-category spinners; each one's listener rebuilds the other's list so
         * that list leaves out the category picked here.
         */
        public Spinner spinnerCategorySite;
        public Spinner sub_spinnerCategorySite;
        public Spinner spinnerCategory;
        public Spinner spinnerArticleType;
        public Spinner spinnerCommentPerm;
        
        /**
         * Names last picked by the user in the two site spinners, used to reselect that name after
         * the other spinner rebuilds this one's list; empty until a pick is made.
         */
        public String spinnerCategorySiteSelected = "";
        public String sub_spinnerCategorySiteSelected = "";
     
		public ArrayList<String> categorySiteListData;
		public ArrayList<String> subCategorySiteListData;
		/**
		 * Names of all site categories in the order of category_site_array, so an index in one is
		 * valid in the other.
		 */
		public ArrayList<String> category_data;
		private ArrayList<Category> category_site_array;
		private ArrayList<Category> category_personal_array;
		/**
		 * Blog categories with folders replaced by their children; the blog category spinner shows
		 * these names in this order.
		 */
		private ArrayList<Category> newCategory;

		/**
		 * Set when the site list arrives so the first main-spinner selection also restores the
		 * stored sub category; cleared after that.
		 */
		private Boolean firstRun;
		
		// {value, label} pairs
		private String[][] article_type_array = {{"1", "草稿"}, {"2", "公開"}, {"4", "隱藏"}};
		private String[][] article_comment_perm_array = {{"0", "關閉留言"},
				{"1", "開放所有人留言"},
				{"2", "僅開放登入者留言"},
				{"3", "開放好友留言"}};
		
		/**
		 * Set just after one site spinner rebuilds the other; the other's next selection callback
		 * sees it, clears it and returns, so the two spinners don't keep rebuilding each other.
		 */
		public Boolean listProcess = false;
		/**
		 * Closes the hosting activity through myFragmentView's context, which is that activity,
		 * and starts the fade_out animation.
		 */
		public void finishPost(){
			
			((Activity) myFragmentView.getContext()).finish();
			((BaseActivity) myFragmentView.getContext()).startPageAni(null, BaseActivity.Type.fade_out);
		}
		
		/**
		 * Static so the API listeners and other static helpers can show a one-button alert; it
		 * needs myFragmentView to be inflated for its Context.
		 */
		public static void dialog(String title,String message){
   		 	AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
   		 	builder.setMessage(message);
   		 	builder.setTitle(title);
   		 	builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
   			  @Override
   			  public void onClick(DialogInterface dialog, int which) {
   				  // When the static updated flag is true, the OK button also calls finishPost on
   				  // instance before dismissing.
   				  if(updated){
   					  instance.finishPost();
   				  }
       		      dialog.dismiss();
   			  }
   			});
   		 	
   		 	AlertDialog alertDialog = builder.create();
   		 	alertDialog.show();	
   	 	}
		
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			self.addLoading();
			self.showLoading();

			self.hideLoading();
			// Inflated before getCatoryList because every callback below reaches views and a
			// Context through myFragmentView.
			myFragmentView = inflater.inflate(R.layout.fragment_article_setting, container, false);
		
			getCatoryList();
			return myFragmentView;
		}
		
		/**
		 * Starts both category requests and fills the status and permission spinners straight
		 * away; the category spinners are filled later in the listeners, in whatever order the two
		 * responses arrive. It is called again after a token refresh, which rebuilds every
		 * spinner.
		 */
		private void getCatoryList(){
			
			
	
			// Listener for the site-wide list: builds category_data, wires the two linked site
			// spinners and restores the stored main and sub site categories.
			helper_categories_site = CYBELIO.getApiHelper(myFragmentView.getContext(),new CybelioApiResponseListener(){
    			@Override
    			public void onError(String error, String code) {
    				Activity activity = (Activity)myFragmentView.getContext();
    				if(code == null && error == "網路連線失敗"){
                		dialog("讀取失敗","網路連線失敗");
                		return;
    				}
                	if(!activity.isFinishing())
                		if(Helper.getErrMsg(code) != null)
                		dialog("儲存失敗",Helper.getErrMsg(code)); // show API ERROR
                		else
                		dialog("儲存失敗","輸入資料有誤! \n" + error);
    				
    				Helper.log("error:"+error+"code :"+code);
    				// On an invalid-token error the stored refresh token is used to get a new one,
    				// then getCatoryList reruns both requests; the error dialog above has already
    				// been shown by then.
    				if(error.compareTo("The access token provided is invalid") == 0){
    					  
						  Helper.refreshTokenWhenExpired(CYBELIO.getOauthRefreshToken(myFragmentView.getContext()), myFragmentView.getContext(), new Helper.RefreshCallback(){

					    	@Override
					    	public void onRefreshCallBack() {
					    		getCatoryList();
							}
					    });
    				}

    			}


    			@Override
    			public void onGetCategorieList(SiteCategoryList categories) {
    				Helper.log("categories size= "+categories.categories.size());
    				// category_data is replaced on each response, so a rerun after a token refresh
    				// does not append to the old names.
    				category_site_array = categories.categories;
    				category_data 		= new ArrayList<String>();
    				
    				firstRun = true;
    				
    				for (int i = 0; i < category_site_array.size(); i++) {

    					category_data.add(category_site_array.get(i).name);
    	            
    				}
    				
    				Helper.log("category_data size" + category_data.size());
    				
    				ArrayAdapter<String> adapter = new ArrayAdapter<String>(myFragmentView.getContext(),android.R.layout.simple_spinner_item,category_data);
    				spinnerCategorySite = (Spinner) myFragmentView.findViewById(R.id.site_category_1);
    				spinnerCategorySite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    						
    						// Swallows the callback caused by the sub spinner rebuilding this list
    						// (see listProcess).
    						if(listProcess){
    							listProcess = !listProcess;
    							return;
    						}
    						
    						spinnerCategorySiteSelected = spinnerCategorySite.getSelectedItem().toString();
    			        	// The sub spinner gets every site name except the one just picked,
    			        	// unless that name sits at position 0, which
    			        	// removeDuplicateCategoryData keeps.
    			        	categorySiteListData = removeDuplicateCategoryData(spinnerCategorySiteSelected, category_data);
    			        	
    			        	ArrayAdapter<String> adapterChild = new ArrayAdapter<String>(myFragmentView.getContext(),android.R.layout.simple_spinner_item,categorySiteListData);
    			        	sub_spinnerCategorySite.setAdapter(adapterChild);
    			        	adapterChild.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    			        	// Set after setAdapter so the sub spinner's selection callback
    			        	// triggered by the rebuild returns without rebuilding this spinner in
    			        	// turn.
    			        	listProcess = true;
    						// Tries to keep the user's previous sub pick; if that name is gone
    						// from the new list, getCategoryDataID falls back to position 0.
    						sub_spinnerCategorySite.setSelection(getCategoryDataID(sub_spinnerCategorySiteSelected,categorySiteListData));
    						
    						Helper.log("category_data size" + category_data.size());
    						
    						// Only on the first selection after the list loads, the stored sub
    						// category id is matched against category_site_array and its name
    						// selected in the rebuilt sub list; if several ids match, the last one
    						// wins.
    						if(firstRun && !Helper.getSubArticleSiteCategory(myFragmentView.getContext()).equals(null)){
    		    			
    							for (int j = 0; j < category_site_array.size(); j++) {
    			    				
    						    	if(category_site_array.get(j).id.equals(Helper.getSubArticleSiteCategory(myFragmentView.getContext()))){
    						    		sub_spinnerCategorySite.setSelection(getCategoryDataID(category_site_array.get(j).name,categorySiteListData));
    						    	}
    						    		
    			    			}
    							firstRun = false;
    			    		}
    			        	
    			        }
    					public void onNothingSelected(AdapterView<?> adapterView) {
    						return;
    			        }
    			    });
    				
    				
    				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				if(myFragmentView.getContext() != null){
						spinnerCategorySite.setAdapter(adapter);
	            	}
    				
    				// Restores the stored main site category by id; index i is valid for the
    				// spinner because category_data follows category_site_array's order, and the
    				// last matching id is selected.
    				if(!Helper.getArticleSiteCategory(myFragmentView.getContext()).equals(null)){
    	    			
    					for (int i = 0; i < category_site_array.size(); i++) {
    	    				
    				    	if(category_site_array.get(i).id.equals(Helper.getArticleSiteCategory(myFragmentView.getContext()))){
    				    		spinnerCategorySite.setSelection(i);
    				    	}
    				    		
    	    			}
    	    		}
    				
    				// The sub spinner starts with the full list; it is narrowed only once a
    				// main-spinner selection callback runs.
    				ArrayAdapter<String> adapterChild = new ArrayAdapter<String>(myFragmentView.getContext(),android.R.layout.simple_spinner_item,category_data);
			    	
    				sub_spinnerCategorySite = (Spinner) myFragmentView.findViewById(R.id.site_category_2);
    				sub_spinnerCategorySite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    						
    						if(listProcess){
    			        		listProcess = !listProcess;
    			        		return;
    			        	}
    						
    						// Mirror of the main spinner's listener: the main list is rebuilt
    						// without the sub pick and the previous main pick is reselected, with
    						// listProcess swallowing the callback this causes.
    						sub_spinnerCategorySiteSelected = sub_spinnerCategorySite.getSelectedItem().toString();
    			        	subCategorySiteListData = removeDuplicateCategoryData(sub_spinnerCategorySiteSelected, category_data);
    			        	
    			        	ArrayAdapter<String> adapterChild = new ArrayAdapter<String>(myFragmentView.getContext(),android.R.layout.simple_spinner_item,subCategorySiteListData);
    			        	spinnerCategorySite.setAdapter(adapterChild);
    			        	adapterChild.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    			        	
    			        	listProcess = true;
    			        	spinnerCategorySite.setSelection(getCategoryDataID(spinnerCategorySiteSelected,subCategorySiteListData));
    			        	
    			        }
    					public void onNothingSelected(AdapterView<?> adapterView) {
    						return;
    			        }
    			    });
    				adapterChild.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				
    				if(myFragmentView.getContext() != null){
    					sub_spinnerCategorySite.setAdapter(adapterChild);
    				}
    				
    				// Passes the response on to the base listener after the spinners are set up.
    				super.onGetCategorieList(categories);
    			}
    			
    			
    		});
    				
    		
    		// The request is scoped to the id Helper.getUserId returns; the blog request below
    		// uses the same id.
    		helper_categories_site.setBloggerName(Helper.getUserId(myFragmentView.getContext()));
    		helper_categories_site.getCategorieList();
    			
    		// Listener for the blog's own categories; unlike the site listener, its error handler
    		// does not refresh the token.
    		helper_categories = CYBELIO.getApiHelper(myFragmentView.getContext(),new CybelioApiResponseListener(){
    			@Override
    			public void onError(String error, String code) {
    				Activity activity = (Activity)myFragmentView.getContext();
    				if(code == null && error == "網路連線失敗"){
                		dialog("讀取失敗","網路連線失敗");
                		return;
    				}
                	if(!activity.isFinishing())
                		if(Helper.getErrMsg(code) != null)
                		dialog("儲存失敗",Helper.getErrMsg(code)); // show API ERROR
                		else
                		dialog("儲存失敗","輸入資料有誤! \n" + error);
    				Helper.log("error:"+error+"code :"+code);
    				
    			}

    			
    			@Override
    			public void onGetBlogCategorieList(CategoryList categories) {
    			
    				category_personal_array = categories.categories;
    			
    				// Folders are flattened, e.g. [A (folder with A1, A2), B] becomes [A1, A2, B];
    				// a folder with null child_categories adds nothing, and children are added as
    				// they are, without looking inside them.
    				newCategory = new ArrayList<Category>();
    				
    				// folders are flattened into their child categories
    				for(Category cat : category_personal_array){
    					
    					if(cat.type.equals("folder")){
    						if(cat.child_categories != null){
    						    for(Category ccat : cat.child_categories){
    						    	newCategory.add(ccat);
    						    }
    				    	}		
    					}else{
    						newCategory.add(cat);
    					}
    					
    				}
    				
    				Helper.log("newCategory size="+ newCategory.size());
    				
    				ArrayList<String> categoryList = new ArrayList<String>(); 
    				
    				for (int ii = 0; ii < newCategory.size(); ii++) {
    					categoryList.add(newCategory.get(ii).name);
    				}
    				
    				
    				// Names are taken in newCategory's order so spinner positions index
    				// newCategory on save.
    				ArrayAdapter<String> adapter = new ArrayAdapter<String>(myFragmentView.getContext(),android.R.layout.simple_spinner_item, categoryList);
    				spinnerCategory = (Spinner) myFragmentView.findViewById(R.id.personal_category);
    				spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
    		            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    		            }

    		            public void onNothingSelected(AdapterView<?> adapterView) {
    		            	return;
    		            }
    		        });
    				
    				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    				if(myFragmentView.getContext() != null){
    					spinnerCategory.setAdapter(adapter);
    				}
    				
    				// Restores the stored blog category by id; if none matches, the spinner stays
    				// at its first item, and if several match, the last one is selected.
    				if(!Helper.getArticleCategory(myFragmentView.getContext()).equals(null)){
    	    			
    					
    					for (int ii = 0; ii < newCategory.size(); ii++) {
    	    				Helper.log("_______"+newCategory.get(ii).id+"_______"+Helper.getArticleCategory(myFragmentView.getContext()));
    				    	if(newCategory.get(ii).id.equals(Helper.getArticleCategory(myFragmentView.getContext()))){
    				    		spinnerCategory.setSelection(ii);
    				    	}
    				    		
    	    			}
    	    		}
    		
    				super.onGetBlogCategorieList(categories);	
    			
    			}
    			
    		});
    		
    		helper_categories.setBloggerName(Helper.getUserId(myFragmentView.getContext()));
    		helper_categories.getBlogCategorieList();
    		
    		// Only the labels go to the spinner while the values stay in article_type_array, so
    		// position k maps back to article_type_array[k][0].
    		ArrayList<String> article_type_array_1 = new ArrayList<String>();
    		
    		for(int i=0; i< article_type_array.length; i++){
    			article_type_array_1.add( i, article_type_array[i][1] );
    		}
    		
    		ArrayAdapter<String> adapter_1 = new ArrayAdapter<String>(myFragmentView.getContext(),android.R.layout.simple_spinner_item, article_type_array_1);
    		spinnerArticleType = (Spinner) myFragmentView.findViewById(R.id.article_type);
    		spinnerArticleType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	            }

	            public void onNothingSelected(AdapterView<?> adapterView) {
	            	return;
	            }
	        });
    		
    		adapter_1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		if(myFragmentView.getContext() != null){
				spinnerArticleType.setAdapter(adapter_1);
        	}
    		
    		// The stored status is matched against the value column, e.g. a stored "4" selects
    		// position 2.
    		if(!Helper.getArticleStatus(myFragmentView.getContext()).equals(null)){
    			Helper.log("getArticleStatus="+ Helper.getArticleStatus(myFragmentView.getContext()));
				for(int kk = 0; kk< article_type_array.length; kk++){

    				if(article_type_array[kk][0].equals(Helper.getArticleStatus(myFragmentView.getContext()))){
    					spinnerArticleType.setSelection(kk);
    				}
    			
    			}
    		}
    		
    		ArrayList<String> article_comment_perm_array_1 = new ArrayList<String>();
    		
    		for(int i=0; i< article_comment_perm_array.length; i++){
    			article_comment_perm_array_1.add( i, article_comment_perm_array[i][1] );
    		}
    		
    		ArrayAdapter<String> adapter_2 = new ArrayAdapter<String>(myFragmentView.getContext(),android.R.layout.simple_spinner_item, article_comment_perm_array_1);
    		spinnerCommentPerm = (Spinner) myFragmentView.findViewById(R.id.comment_perm);
	        spinnerCommentPerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
	            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
	            }

	            public void onNothingSelected(AdapterView<?> adapterView) {
	            	return;
	            }
	        });
	        adapter_2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		if(myFragmentView.getContext() != null){
    			spinnerCommentPerm.setAdapter(adapter_2);
        	}
    		
    		// The stored permission is matched by value, e.g. "3" selects position 3; an unmatched
    		// value leaves position 0.
    		if(!Helper.getArticleCommentPerm(myFragmentView.getContext()).equals(null)){
    			for(int k = 0; k< article_comment_perm_array.length; k++){

        			if(article_comment_perm_array[k][0].equals(Helper.getArticleCommentPerm(myFragmentView.getContext()))){
        				spinnerCommentPerm.setSelection(k);
        			}
        			
        		}
    		}
    		
		}
		
		/**
		 * Returns a copy of categoryData without any entry equal to dataItem, except that position
		 * 0 is always kept: [A, B, C, B] with "B" gives [A, C], and with "A" it stays unchanged.
		 * The input list itself is not modified.
		 */
		public ArrayList<String> removeDuplicateCategoryData(String dataItem, ArrayList<String> categoryData){
			ArrayList<String> tmpCategoryData = new ArrayList<String>(categoryData);
	    	for(int i = 0; i< tmpCategoryData.size(); i++){
				if(tmpCategoryData.get(i).equals(dataItem)){
					if(i != 0){
						// i-- makes the loop recheck the slot the next element has just moved
						// into, so adjacent duplicates are both removed.
						tmpCategoryData.remove(i--);
					}
				}
			}
	    	return tmpCategoryData;
		}
		
		
		/**
		 * Returns the last position whose entry equals dataItem, or 0 when there is none or the
		 * only match is at position 0: [A, B, C, B] gives 3 for "B", 0 for "A" and 0 for "Z".
		 */
		public int getCategoryDataID(String dataItem, ArrayList<String> categoryData){
			int index = 0;
			for(int i = 0; i< categoryData.size(); i++){
				if(categoryData.get(i).equals(dataItem)){
					if(i != 0)
					index = i;
				}
			}
			return index;
		}
		
		
		 /**
		  * Asks for the password in a masked text field; on OK the password and email_txt's text
		  * are sent as an account update through helper_categories, whose listener receives the
		  * result. Cancel just closes the dialog.
		  */
		 public static void passwordDialog(String title,String message){
			 final EditText editText = new EditText(myFragmentView.getContext());
			 AlertDialog.Builder builder = new AlertDialog.Builder(myFragmentView.getContext());
		 	 editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 	 builder.setView(editText);
		 	 builder.setMessage(message);
		 	 builder.setTitle(title);
		 	 builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  check_password= String.valueOf(editText.getText());
				  helper_categories.updateAccountInfo(check_password, null, String.valueOf(email_txt.getText()), null, null, null, null, null, null, null, null);
			      dialog.dismiss();
			  }
			});
		 	 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialog, int which) {
		       dialog.dismiss();
		     }
		     });
		 	 AlertDialog alertDialog = builder.create();
		 	 alertDialog.show();	
	 	 }
		 
		private static Boolean is_modify						= false;
		private static TextView email_txt;		
		
		private static Boolean updated = false;
		public static String error_msg;
		
		/**
		 * Prompts for the password only when email_txt differs from the email Helper has stored;
		 * with no change nothing is sent.
		 */
		public void setSettingData(View view){
			
			if(!dataLoaded)
				return;
			
			
			is_modify = false;
			
			if(!String.valueOf(email_txt.getText()).equals(Helper.getEmail(myFragmentView.getContext()))){
				is_modify = true;
			}	
			
			
			if(is_modify)
				passwordDialog("請輸入密碼","輸入密碼");
  
		}
		
		
		/**
		 * Spinner adapter over Category objects that shows each name from its own data list;
		 * getItemId returns the position, as ArrayAdapter does.
		 */
		public class SpinAdapter extends ArrayAdapter<Category> {
			 
		    private Context context;
		    public ArrayList<Category> data;
		         
		    public SpinAdapter(Context context, int resource, ArrayList<Category> data) {
		        super(context, resource, data);
		        this.context = context;
		        this.data = data;
		    }

		    @Override
		    public int getCount(){
		       return data.size();
		    }

		    @Override
		    public Category getItem(int position){
		       return data.get(position);
		    }

		    @Override
		    public long getItemId(int position){
		       return position;
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        // builds a plain TextView showing the category name
		        TextView label = new TextView(context);
		        // A new TextView is built on every call and convertView is ignored, so
		        // closed-spinner rows get this plain black style rather than the resource passed
		        // to the constructor.
		        label.setTextColor(Color.BLACK);
		        label.setText(String.valueOf(data.get(position).name));

		        return label;
		    }
		    
		    
		    
		    // row shown in the opened drop-down list
		    
		    @Override
		    public View getDropDownView(int position, View convertView, ViewGroup parent) {
		    	
		    	
		        TextView label = new TextView(context);
		        label.setTextColor(Color.BLACK);
		        label.setText(data.get(position).name);
		        
		        AbsListView.LayoutParams  layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		        // Row height is 130 pixels, set after construction so it replaces the FILL_PARENT
		        // height given above.
		        layoutParams.height = 130;
		        
		        label.setLayoutParams(layoutParams);
		        
		        
		        // 17 is in scaled pixels, the unit setTextSize(float) uses.
		        label.setTextSize(17f);
		        label.setGravity(Gravity.CENTER_VERTICAL);
		        // setLeft places the view's left edge 20 pixels in from its parent's left.
		        label.setLeft(20);
		        
		        return label;
		    
		    }
	
			// the given resource is ignored; the standard drop-down item is always used
			@Override
			public void setDropDownViewResource(int textViewResourceId) {
				super.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
 
		}

	}
}
