/*
 * Wraps an inflated layout as a LinearLayout whose up to four text views are looked up by
 * framework ids and filled through setter calls, and forwards a click on the whole view to a
 * CaptionButtonClickListener. The constructor inflates the given layout into this view, so the
 * setters only find text views that layout defines, and a setter whose id is absent does nothing.
 */
package net.cybelio.android.panel;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SubTextMoudle extends LinearLayout{

	public int id;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private TextView txt4;
	public View inflated;
	public CaptionButtonClickListener _listener;
	public interface CaptionButtonClickListener {
		void onClick(View v, boolean isCaptionButton);
	}
	
	public SubTextMoudle(Context context, int layoutID) {
		super(context);
		// The context must be an Activity; any other Context fails this cast.
		LayoutInflater layoutinflater = ( (Activity) this.getContext()).getLayoutInflater();
		// Inflating with this as root attaches the layout here and returns this same view, so the
		// click listener below sits on the whole component.
		inflated = layoutinflater.inflate(layoutID, this);
		inflated.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clicks before a listener is set are dropped; this path always reports
				// isCaptionButton as true.
				if (_listener != null)
					_listener.onClick(SubTextMoudle.this, true);
			}
		});
	}
	
	public void setOnClickListener(CaptionButtonClickListener listener) {
		_listener = listener;
	}
	
	@Override
	public void setId(int id)
	{
		// Keeps the id only in the public field; super.setId is not called, so the View's own id
		// is left as it was.
		this.id = id;
	}
	
	public void setMainText(String text)
	{
		// The lookup is cached after its first success and retried on each call while it finds
		// nothing; the other three setters work the same way.
		if (txt1 == null) {
			txt1 = (TextView) findViewById(android.R.id.title);
		}
		
		if (txt1 != null){
			txt1.setText(text);
		}
	}
	
	public void setSubText1(String text)
	{
		if (txt2 == null) {
			txt2 = (TextView) findViewById(android.R.id.tabs);
		}
		
		if (txt2 != null){
			txt2.setText(text);
		}
	}
	
	public void setSubText2(String text)
	{
		if (txt3 == null) {
			txt3 = (TextView) findViewById(android.R.id.text1);
		}
		
		if (txt3 != null){
			txt3.setText(text);
		}
	}
	
	public void setSubText3(String text)
	{
		if (txt4 == null) {
			txt4 = (TextView) findViewById(android.R.id.text2);
		}
		
		if (txt4 != null){
			txt4.setText(text);
		}
	}
	
	public void setMargin(int parentID, int left, int top, int right, int bottom)
	{
		// parentID must name a RelativeLayout inside this view whose parent is a LinearLayout, or
		// the lookup or casts fail; the margins are written into the existing params object in
		// place.
		RelativeLayout parent = (RelativeLayout)findViewById(parentID);
		LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams)parent.getLayoutParams();
		pl.setMargins(left, top, right, bottom);
	}
}
