/*
 * Builds a one-screen mock chat: a start page collects a contact name and an optional profile
 * photo, then a bottom panel lets the user add text lines as either "You" or the contact, gallery
 * images, and date/time headers. Each entry becomes a row view appended to a vertical LinearLayout
 * inside a ScrollView. Sizes are derived once in onCreate from the screen height and reused by
 * every builder. The shape of each bubble comes from shared run state: sent/received count
 * consecutive lines per side, sid/rid give each bubble a view id so the previous one can be found
 * and reshaped, and keepPp, rightimage, leftimage and dateadded record what the previous entry
 * was. Because every click handler reads and rewrites this state, the result depends on the order
 * of clicks; an interstitial ad is requested at startup and shown as soon as it loads.
 */
package com.jalnotec.fmc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

import unnamed.LogCatBroadcaster;

public class MainActivity extends Activity {
	
	/**
	 * Layout params of the row most recently built by Imag; kept in a field so the top margin can
	 * still be changed after the row has been added to linear.
	 */
	LinearLayout.LayoutParams ilpar;
	/**
	 * undopar is kept because the date-picker mode moves the undo button to the panel's top-right
	 * corner and the other handlers move it back by editing this same object.
	 */
	RelativeLayout.LayoutParams imagepar, undopar, roundpar, panpar;
	/**
	 * pp and ppcircle always point at the avatar and its ring overlay on the latest contact entry;
	 * a following contact entry hides them, so only the last entry of a contact run keeps a
	 * visible avatar.
	 */
	ImageView addimg, send, pp, ppImg, image, date, change, done, circle, ppcircle, undo, round,
	transparent;
	ScrollView scrollme;
	EditText msg, typeName;
	RelativeLayout rel, messageview, pan;
	LinearLayout linear;
	TextView sentmessage, name, receivedmessage, newDate;
	Bitmap bmp;
	TimePicker tp;
	DatePicker dp;
	String time, month;
	ImageView logo, start;
    /**
     * keepPp true means the next contact entry must leave the current pp/ppcircle visible;
     * rightimage and leftimage mean the last entry was an image on that side; dateadded means a
     * date header was just inserted.
     */
    Boolean keepPp, rightimage, leftimage, dateadded;
    /**
     * Pixel sizes scaled from the screen height in onCreate; each has an int copy (the i-prefixed
     * fields) that the layout params use.
     */
    double marginright, marginright2,  paddingleft, paddingtop, namemarginl, namemargint,
    toppx, bottompx, profilepx, profilespacepx, profilemarginpx;
    int inamemarginl, inamemargint, imarginright, imarginright2, ipaddingleft, ipaddingtop,
    iprofilepx, iprofilespacepx, iprofilemarginpx, margint;
	double ratio, ratio2;
	/**
	 * sent and received are the lengths of the current outgoing and incoming runs (at most one is
	 * non-zero after a text line). sid and rid are the next view ids for outgoing and incoming
	 * bubbles, started far apart so the two sequences do not meet in normal use.
	 */
	int sent, received, height, hour, sid, rid, api,
	layouttoppx, layoutbottompx;
	Bitmap profile;
	
	/**
	 * Request code that ties the gallery result back to onActivityResult.
	 */
	private final int SELECT_PHOTO = 1;
    
	InterstitialAd mInterstitialAd;
	
	/**
	 * Creates the whole chat UI in code on top of R.layout.main, computes every scaled size, and
	 * wires the panel buttons; the chat area and panel start hidden until StartClickListener runs.
	 */
	public void onCreate(Bundle savedInstanceState) {
	     LogCatBroadcaster.start(this);
	     super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	     setContentView(R.layout.main);

	     // The interstitial is requested right away; InterstitialAdListener shows it as soon as it
	     // finishes loading.
	     mInterstitialAd = new InterstitialAd(this);
	     mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

	     AdRequest request = new AdRequest.Builder()
	    		    .build();

	     mInterstitialAd.loadAd(request);

	     mInterstitialAd.setAdListener(new InterstitialAdListener());
	     
	     // On the start page this image picks the profile photo: Imag stores the chosen bitmap as
	     // the avatar while ppImg is visible.
	     ppImg = (ImageView)findViewById(R.id.ImageView1);
	     ppImg.setOnClickListener(new GalleryOpenClickListener());
	     
         rel = (RelativeLayout) findViewById(R.id.rel);
         
	     transparent = (ImageView)findViewById(R.id.transparent);
	     // Full-size overlay that is shown while the panel is hidden for a screenshot; tapping it
	     // brings the panel back.
	     transparent.setOnClickListener(new ShowPanelClickListener());
	     
		     Display display = getWindowManager().getDefaultDisplay();
			 // Display.getHeight gives the height in pixels; all scaled sizes below follow from
			 // it.
			 height = display.getHeight();
		
			 // Two scale factors: height/737 for the top and bottom bars, height/960 for bubble
			 // and avatar geometry. Example for a 1920 px tall screen: ratio ≈ 2.605, ratio2 =
			 // 2.0, so toppx ≈ 166.7 and bottompx ≈ 291.7, while profilepx = 104 and marginright2
			 // = 260.
			 ratio = (float) height/737;
			 ratio2 = (float) height/960;
			
			 toppx = (64 * ratio);
			 bottompx = (112 * ratio);
			 // Casting to int truncates, so the 1920 px example gives layouttoppx 166 and
			 // layoutbottompx 291.
			 layouttoppx = (int) toppx;
			 layoutbottompx = (int) bottompx;
			 profilepx = (52 * ratio2);
			 profilespacepx = (74 * ratio2);
			 profilemarginpx = (10 * ratio2);
			 paddingleft = (22 * ratio2);
			 paddingtop = (12 * ratio2);
			 marginright = (30 * ratio2);
			 marginright2 = (130 * ratio2);
			 namemarginl = (70 * ratio2);
			 namemargint = (20 * ratio2);
			 iprofilepx = (int) profilepx;
			 iprofilespacepx = (int) profilespacepx;
			 iprofilemarginpx = (int) profilemarginpx;
			 ipaddingleft = (int) paddingleft;
			 ipaddingtop = (int) paddingtop;
			 imarginright = (int) marginright;
			 imarginright2 = (int) marginright2;
			 inamemarginl = (int) namemarginl;
			 inamemargint = (int) namemargint;
			 // Top offset of the name label inside the top bar, using integer division; in the
			 // 1920 px example it is 166/2 − 40 = 43.
			 margint = (layouttoppx/2) - (inamemargint);
			 sent = 0;
			 received = 0;
			 // Outgoing ids start at 10000 and incoming ids at 100000; each new bubble takes the
			 // current value and the counter is then incremented.
			 sid = 10000;
			 rid = 100000;
			 // Build.VERSION.SDK is the API level as a String, parsed here; api < 12 later selects
			 // the older set of bubble drawables.
			 api = Integer.valueOf(Build.VERSION.SDK);
			 
			 // These Boolean objects are compared with == true or == false, which unboxes them, so
			 // new instances compare by value.
			 keepPp = new Boolean (true);
			 rightimage = new Boolean(false);
			 leftimage = new Boolean(false);
			 dateadded = new Boolean(false);
			 
		 // The ScrollView sits between the two bars: its top and bottom margins equal the scaled
		 // bar heights and it is anchored to the parent's bottom.
		 scrollme = new ScrollView(this);
		 RelativeLayout.LayoutParams scroll = new RelativeLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 scroll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 scroll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		 scroll.setMargins(0, layouttoppx,0,layoutbottompx);
		 rel.addView(scrollme, scroll);
		 scrollme.setVerticalFadingEdgeEnabled(false);
		 linear = new LinearLayout(this);
		 linear.setOrientation(LinearLayout.VERTICAL);
		 LinearLayout.LayoutParams edit = new LinearLayout.LayoutParams
				(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		 // A 6 px bottom padding with clipping disabled leaves a small gap under the last row
		 // while still drawing into it.
		 linear.setPadding(0, 0, 0, 6);
		 linear.setClipToPadding(false);
		 scrollme.addView(linear, edit);
		 
			// Editing panel docked at the bottom, 3 px shorter than the bottom bar; hidden until a
			// name is entered. panpar is kept so the date-picker mode can restore this size.
			pan = new RelativeLayout(this);	
			panpar = new RelativeLayout.LayoutParams
					(LayoutParams.MATCH_PARENT, layoutbottompx-3);
			panpar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			pan.setBackgroundColor(Color.BLACK);
			rel.addView(pan, panpar);
			pan.setVisibility(View.GONE);

		 // Message input; its hint is also the speaker selector, being either the contact name or
		 // "You".
		 msg = new EditText(this);
	     RelativeLayout.LayoutParams msg2 = new RelativeLayout.LayoutParams
					(LayoutParams.MATCH_PARENT, 120);
			 msg2.setMargins(5,5,185,7);
			 msg2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			 msg2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     msg.setTextColor(Color.BLACK);
	     msg.setHint("Sender");
	     msg.setGravity(Gravity.START);
	     msg.setTextSize(14);
	     msg.setBackgroundColor(Color.WHITE);
	     pan.addView(msg, msg2);
	     
	     // The six 60×60 buttons form a 3×2 grid from right margins 5, 65, 125 and top margins 5,
	     // 65: top row change, addimg, send; bottom row done, undo, date.
	     addimg = new ImageView(this);
	     RelativeLayout.LayoutParams addimg2 = new RelativeLayout.LayoutParams
					(60, 60);
				addimg2.setMargins(0, 5, 65, 0);
				addimg2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				addimg2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 addimg.setImageResource(R.drawable.addimgsrc);
		 pan.addView(addimg, addimg2);
		 
		 send = new ImageView(this);
	     RelativeLayout.LayoutParams send3 = new RelativeLayout.LayoutParams
					(60, 60);
				send3.setMargins(0, 5, 125, 5);
				send3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				send3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 send.setImageResource(R.drawable.sendrightsrc);
		 pan.addView(send, send3);
		 
		 date = new ImageView(this);
	     RelativeLayout.LayoutParams date2 = new RelativeLayout.LayoutParams
					(60, 60);
			 date2.setMargins(0, 65, 125, 0);
			 date2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 date2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 date.setImageResource(R.drawable.datesrc);
		 pan.addView(date, date2);

		 change = new ImageView(this);
	     RelativeLayout.LayoutParams change2 = new RelativeLayout.LayoutParams
					(60, 60);
				change2.setMargins(0, 5, 5, 0);
				change2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				change2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 change.setImageResource(R.drawable.changesrc);
		 pan.addView(change, change2);

		 undo = new ImageView(this);
	     undopar = new RelativeLayout.LayoutParams
					(60, 60);
			 undopar.setMargins(0, 65, 65, 0);
			 undopar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 undopar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 undo.setImageResource(R.drawable.undosrc);
		 pan.addView(undo, undopar);
		 
		 done = new ImageView(this);
	     RelativeLayout.LayoutParams done2 = new RelativeLayout.LayoutParams
					(60, 60);
			 done2.setMargins(0, 65, 5, 0);
			 done2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 done2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 done.setImageResource(R.drawable.donesrc);
		 pan.addView(done, done2);

		 dp = new DatePicker(this);
		 RelativeLayout.LayoutParams datepicker = new RelativeLayout.LayoutParams
					(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				datepicker.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				datepicker.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				datepicker.setMargins(10, 10, 0, 10);
				// The date picker gets an explicit id so the time picker can be placed BELOW it.
				dp.setId(65);
		 pan.addView(dp, datepicker);
		 dp.setVisibility(View.GONE);

		 tp = new TimePicker(this);
		 RelativeLayout.LayoutParams timepicker = new RelativeLayout.LayoutParams
					(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				timepicker.addRule(RelativeLayout.BELOW, 65);
				timepicker.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				timepicker.setMargins(10, 0, 0, 10);
		 pan.addView(tp, timepicker);
		 tp.setVisibility(View.GONE);
		 
		 // Only these listeners are attached; each one reads and rewrites the shared run state
		 // described on the fields.
		 send.setOnClickListener(new SendMessageClickListener());
		 addimg.setOnClickListener(new AddImageClickListener());
		 
		 date.setOnClickListener(new ShowDatePickerClickListener());
		 
		 change.setOnClickListener(new ToggleNameClickListener());
		 
		 undo.setOnClickListener(new UndoOrResetClickListener());
		 
		 done.setOnClickListener(new DoneClickListener());
		 
		 // Contact name shown in the top bar, positioned with the scaled left margin and margint.
		 name = new TextView(this);
		  RelativeLayout.LayoutParams name2 = new RelativeLayout.LayoutParams
					(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				name2.setMargins(inamemarginl, margint, 0, 0);
		 name.setText("Name");
		 name.setTextSize(19);
		 name.setTextColor(Color.BLACK);
		 name.setVisibility(View.GONE);
		 rel.addView(name, name2);
		 
		 // The chat area stays hidden while the start page is shown.
		 scrollme.setVisibility(View.GONE);
		 start = (ImageView)findViewById(R.id.start);
		 logo = (ImageView)findViewById(R.id.logo);
		 circle = (ImageView)findViewById(R.id.circle);
		 typeName = (EditText)findViewById(R.id.typeName);
		 
		 start.setOnClickListener(new StartClickListener());
    }
	

			
	/**
	 * Starts the system image picker; the chosen image arrives in onActivityResult under
	 * SELECT_PHOTO.
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}
			
	/**
	 * Handles only SELECT_PHOTO with RESULT_OK; a cancelled pick adds nothing. The decoded bitmap
	 * goes into bmp and Imag decides whether it becomes the avatar or a chat image.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	    switch(requestCode) { 
	    case SELECT_PHOTO:
	        if(resultCode == RESULT_OK){  
	            try {
	                final Uri imageUri = imageReturnedIntent.getData();
	                final InputStream imageStream = getContentResolver().openInputStream(imageUri);
	                bmp = BitmapFactory.decodeStream(imageStream);
	                Imag();
	                // openInputStream returns null if the provider recently crashed.
	                if(imageStream != null){
	                	imageStream.close();
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
	 // exit alert
    @Override
    public void onBackPressed() {
    	// Confirms before leaving; "No" has a null listener, so the dialog only closes.
    	new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Exit Alert")
        .setMessage("Are you sure you want to exit?")
        .setPositiveButton("Yes", new ExitDialogOkListener())
        .setNegativeButton("No", null)
        .show();
    }

    /**
     * Reads the platform dimension named status_bar_height; returns 0 when the identifier lookup
     * yields no resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    /**
     * Two modes chosen by ppImg visibility: on the start page the bitmap becomes the profile
     * avatar; in the chat it appends a 300×300 image row on the side given by the hint and updates
     * the run state.
     */
    public void Imag(){
    	
    	if(ppImg.getVisibility()==View.VISIBLE)
    	{	
    		// profile is reused by every contact avatar created later; with no pick those avatars
    		// fall back to a drawable.
    		profile=bmp;
    		ppImg.setBackgroundResource(0);
    		ppImg.setImageBitmap(profile);
    		}
    	
	    else{
    	
	    	// Each image gets its own RelativeLayout row, so the avatar and the frame overlay can
	    	// be aligned inside it.
	    	RelativeLayout imagerel = new RelativeLayout(this);
	     
		    ilpar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		    linear.addView(imagerel, ilpar);
		
		    // keepPp false means the previous entry put a contact avatar in place. An outgoing
		    // image only ends the contact run; a contact image also ends the outgoing run and
		    // hides the previous avatar, because this image will carry its own.
		    if(keepPp==false){
	    		if(msg.getHint()=="You"){
	    			received = 0;
	    		}
	    		else{
		    		sent = 0;
		    		pp.setVisibility(View.GONE);
		    		ppcircle.setVisibility(View.GONE);
		    		ilpar.setMargins(0,0,0,0);
	    		}
	     }
	     else{
	     	ilpar.setMargins(0,0,0,0);
	     }
		 // Fixed 300×300 pixel size, not scaled by ratio.
		 image = new ImageView(this);
		 imagepar = new RelativeLayout.LayoutParams(300,300);
		 if(msg.getHint()=="You")
		    {
		    	imagepar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	imagepar.setMargins(0, 0, imarginright, 0);
		       	rightimage = new Boolean (true);
		    }
		    else{
		    	// Contact images take the fixed id 1234, while outgoing images get no id.
		    	image.setId(1234);
		    	// If a contact image already follows contact bubbles, reshape the last bubble (id
		    	// rid-1) to close the run. received==1 means that bubble was the only one in its
		    	// run; a higher count means it sat in the middle.
		    	if(leftimage==true){
		    	if(received==1){
		   		 findViewById(rid-1).setBackgroundResource(R.drawable.btop);
		   	 }
		    	else if(received>1){
		    		findViewById(rid-1).setBackgroundResource(R.drawable.bhalf);
		    	}
		    	}
		    	imagepar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    imagepar.setMargins(iprofilespacepx, 0, 0, 0);
				// Avatar at the bottom-left of the image row, showing the chosen profile bitmap or
				// the default drawable when none was picked.
				pp = new ImageView(this);
       	        RelativeLayout.LayoutParams pp22 = new RelativeLayout.LayoutParams
		   				(iprofilepx, iprofilepx);
		   				pp22.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		   				pp22.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		   				pp22.setMargins(iprofilemarginpx, 0, iprofilemarginpx, 0);
				 if(profile!=null){
		       		pp.setScaleType(ScaleType.CENTER_CROP);
		       		pp.setImageBitmap(profile);
		       	}
		   		 else{
		   			 pp.setImageResource(R.drawable.profile);
		   		 }
				imagerel.addView(pp, pp22);
			  }
			// Placeholder drawable; replaced by the picked bitmap at the end of this branch.
			image.setImageResource(R.drawable.choosephoto);
			image.setScaleType(ScaleType.CENTER_CROP);
			imagerel.addView(image, imagepar);
			 
			// Overlay frame with the same size, side and margins as the image; it is added after
			// the image, so it is drawn over it.
			round = new ImageView(this);
			roundpar = new RelativeLayout.LayoutParams(300,300);
			round.setScaleType(ScaleType.FIT_XY);
			if(msg.getHint()=="You")
			    {
			    	roundpar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			    	roundpar.setMargins(0, 0, imarginright, 0);
			       	rightimage = new Boolean (true);
			    	}
			    else{
			    	roundpar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    	roundpar.setMargins(iprofilespacepx, 0, 0, 0);
					// Ring overlay drawn on top of the avatar, matching its size and margins.
					ppcircle = new ImageView(this);
			        RelativeLayout.LayoutParams ppcircle2 = new RelativeLayout.LayoutParams
					   				(iprofilepx, iprofilepx);
					   				ppcircle2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					   				ppcircle2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					   				ppcircle2.setMargins(iprofilemarginpx, 0, iprofilemarginpx, 0);
			        ppcircle.setImageResource(R.drawable.ppcircular);
			        imagerel.addView(ppcircle, ppcircle2);
					leftimage = new Boolean(true);
			        }
			 round.setImageResource(R.drawable.round);
			 imagerel.addView(round, roundpar);
			// After any image the next contact entry hides whatever pp and ppcircle point at.
			keepPp = new Boolean(false);	    	
			
		image.setImageBitmap(bmp);
      }
     
    // Both halves require dateadded, and received is only ever reset to 0 or incremented, so this
    // acts on dateadded alone: the first row after a header or speaker toggle gets a top gap, then
    // the flag is cleared.
    if(dateadded==true && received==0 || dateadded==true && received>0)
{		ilpar.setMargins(0,inamemargint,0,0);
		dateadded = new Boolean (false);
}
    // Posted so the scroll runs after the new row has been laid out; scrolling immediately would
    // stop short of it.
    scrollme.post(new ScrollToBottomRunnable());	
    }

    /**
     * Shows the interstitial the moment it finishes loading; closing it needs no action.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
 
        	mInterstitialAd.show();
        }
 
        @Override
        public void onAdClosed() {
 
        }
    }

    /**
     * Builds the same text rows as SendMessageClickListener, with the same run and id bookkeeping,
     * but chooses among a different set of background drawables for each bubble position.
     */
    class ComposeMessageClickListener implements OnClickListener {
        public void onClick(View v) {
        	
            	// Empty input only shows a toast; the input is still cleared below.
            	if(msg.getText().toString().equals(""))
       		 	{
            		Toast.makeText(MainActivity.this, "Please type something!", Toast.LENGTH_SHORT).show();
       		 	}
            	else{
            			messageview = new RelativeLayout(MainActivity.this);
            			LinearLayout.LayoutParams edit2 = new LinearLayout.LayoutParams
            				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	 
            			linear.addView(messageview, edit2);
        		
            			// The "You" hint selects the outgoing, right-aligned side.
            			if(msg.getHint()=="You"){
            			sentmessage = new TextView(MainActivity.this);			
            			RelativeLayout.LayoutParams collapsepar = new RelativeLayout.LayoutParams
        						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
            			
            			collapsepar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            			collapsepar.setMargins(imarginright2, 3, imarginright, 3);
            			sentmessage.setPadding(ipaddingleft, ipaddingtop, ipaddingleft, ipaddingtop);
        				messageview.addView(sentmessage, collapsepar);
        					
            			sentmessage.setTextColor(Color.WHITE);
            			sentmessage.setTextSize(16);
            			sentmessage.setId(sid);
        					
            			sentmessage.setText(msg.getText().toString());
            			// Same run logic as in SendMessageClickListener: full bubble for a single
            			// line, previous bubble reshaped as the run grows.
            			if(sent==0)
	        			{if(rightimage==false){
	        				edit2.setMargins(0,inamemargint,0,0);
	        			}
	        				collapsepar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.common_google_signin_btn_icon_light_normal);
	        				}
	        				else{	    
	        					sentmessage.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark_focused);
	        				}
	        				if(rightimage==true){
	        					collapsepar.addRule(RelativeLayout.BELOW, 1234);
	        					if(api<12){
	        						sentmessage.setBackgroundResource(R.drawable.bottom);
	        					}
	        					else{	    
	        						sentmessage.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark);
	        					}
	        				}
	        			}
            			else if(sent==1)
	        			{
	        				collapsepar.addRule(RelativeLayout.BELOW, sid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark);
	        				}
	        			    TextView splmsg = (TextView)findViewById(sid-1);	    
	        			    if(api<12){
	        			    	splmsg.setBackgroundResource(R.drawable.common_plus_signin_btn_icon_light);
	        			    }
	        			    else{	    
	        			    	splmsg.setBackgroundResource(R.drawable.common_google_signin_btn_icon_light_focused);
	        			    }
	        			    if(rightimage==true){
	        			    	if(api<12){
	        			    		sentmessage.setBackgroundResource(R.drawable.bottom);
	        			    	}
	        			    	else{	    
	        			    		sentmessage.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark);
	        			    	}
	        			    	collapsepar.addRule(RelativeLayout.BELOW, 1234);
	        			    	if(api<12){
	        			    		splmsg.setBackgroundResource(R.drawable.common_plus_signin_btn_icon_light);
	        			    	}
	        			    	else{	    
	        			    		splmsg.setBackgroundResource(R.drawable.common_google_signin_btn_icon_light_focused);
	        			    	}
	        			    }
	        			}
	        			else if(sent>1)
	        			{
	        				collapsepar.addRule(RelativeLayout.BELOW, sid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark);
	        				}
	        			    TextView splmsg = (TextView)findViewById(sid-1);	    
	        			    if(api<12){
	        			    	splmsg.setBackgroundResource(R.drawable.common_google_signin_btn_icon_light_pressed);
	        			    }
	        			    else{	    
	        			    	splmsg.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark_normal);
	        			    }
	        			}
	        				
	        			// Advance the outgoing id and run, and end any contact run and image or
	        			// header state.
	        			sid = sid + 1;
	            		sent = sent + 1;
	        			received = 0;
	        			leftimage = new Boolean(false);
	            		dateadded = new Boolean (false);
            		}
            		else{
            			sentmessage = new TextView(MainActivity.this);
            		
            			// Hides the avatar of the previous contact entry so only the newest line
            			// of a run shows one.
            			if(keepPp==false)
            			{
            			pp.setVisibility(View.GONE);
            			ppcircle.setVisibility(View.GONE);
            			}
            			RelativeLayout.LayoutParams collapsepar = new RelativeLayout.LayoutParams
        						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
            			collapsepar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            			collapsepar.setMargins(iprofilespacepx, 3, imarginright2, 3);
            			sentmessage.setPadding(ipaddingleft, ipaddingtop, ipaddingleft, ipaddingtop);
        				messageview.addView(sentmessage, collapsepar);
        					
            			sentmessage.setTextColor(Color.BLACK);
            			sentmessage.setTextSize(16);
            			sentmessage.setId(rid);
        					
            			sentmessage.setText(msg.getText().toString());
            			if(received==0)
	        			{
							if(leftimage==false)
									{edit2.setMargins(0,inamemargint,0,0);}
	        				collapsepar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bfull);
	        				}
	        				else{	    
	        					sentmessage.setBackgroundResource(R.drawable.circular);
	        				}
	        				if(leftimage==true){
	            				if(api<12){
	    	        				sentmessage.setBackgroundResource(R.drawable.bbottom);
	            				}
	            				else{
	            					sentmessage.setBackgroundResource(R.drawable.choosephoto);
	            				}
            				}
	        			}
            			else if(received==1)
	        			{
	        				collapsepar.addRule(RelativeLayout.BELOW, rid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bbottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.choosephoto);
	        				}
	        				TextView splmsg = (TextView)findViewById(rid-1);	   
	        				if(api<12){
	        					splmsg.setBackgroundResource(R.drawable.btop);
	        				}
	        				else{
	        					splmsg.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark_disabled);
	        				}
	        				if(leftimage==true){
	        					pp.setVisibility(View.GONE);
	        					ppcircle.setVisibility(View.GONE);
	        					if(api<12){
		        					sentmessage.setBackgroundResource(R.drawable.bbottom);
		        					splmsg.setBackgroundResource(R.drawable.btop);
		        				}
		        				else{
		        					sentmessage.setBackgroundResource(R.drawable.choosephoto);
		        					splmsg.setBackgroundResource(R.drawable.common_google_signin_btn_icon_dark_disabled);
		        				}
	        				}
	        			}
	        			else if(received>1)
	        			{
	        				collapsepar.addRule(RelativeLayout.BELOW, rid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bbottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.choosephoto);
	        				}
	        				TextView splmsg = (TextView)findViewById(rid-1);	    
	        				if(api<12){
	        					splmsg.setBackgroundResource(R.drawable.bhalf);
	        				}
	        				else{
	        					splmsg.setBackgroundResource(R.drawable.common_full_open_on_phone);
	        				}
	        			}
	        				
	        			rid = rid + 1;
	        			received = received + 1;
	        			dateadded = new Boolean (false);
        			
	        			// A new avatar and ring are placed at the bottom-left of every contact
	        			// row; the next contact line hides them.
	        			pp = new ImageView(MainActivity.this);
	        			RelativeLayout.LayoutParams pp2 = new RelativeLayout.LayoutParams
    								(iprofilepx, iprofilepx);
    								pp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    								pp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    								pp2.setMargins(iprofilemarginpx, 0, iprofilemarginpx, 0);
    						
    							if(profile!=null){
	    							pp.setScaleType(ScaleType.CENTER_CROP);
	    							pp.setImageBitmap(profile);
	    						}
    							else{
	    							pp.setImageResource(R.drawable.common_google_signin_btn_text_light);
	    						}
    							messageview.addView(pp, pp2);
        					
        					ppcircle = new ImageView(MainActivity.this);
        					RelativeLayout.LayoutParams ppcircle2 = new RelativeLayout.LayoutParams
				   				(iprofilepx, iprofilepx);
				   				ppcircle2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				   				ppcircle2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				   				ppcircle2.setMargins(iprofilemarginpx, 0, iprofilemarginpx, 0);
					
				   			ppcircle.setImageResource(R.drawable.common_google_signin_btn_text_dark_pressed);
                            messageview.addView(ppcircle, ppcircle2);
                            
                            keepPp = new Boolean(false);
                            sent = 0;
                            rightimage = new Boolean (false);
    					
                            }
    						// Scroll once the new row is laid out.
    						scrollme.post(new ComposeScrollRunnable());
            			}
            		msg.setText("");
        	}
            
            /**
             * Scrolls the chat to its last row.
             */
            class ComposeScrollRunnable implements Runnable {
            	public void run() {
            	  scrollme.fullScroll(View.FOCUS_DOWN);
            	}
            }
        }

    /**
     * Opens the gallery and scrolls to the bottom; the posted scroll runs before the picked image
     * arrives, so Imag posts its own scroll for the new row.
     */
    class ActionScrollClickListener implements OnClickListener {
        public void onClick(View v) {
        	
            openGallery();
            scrollme.post(new ActionScrollRunnable());
        }
        
        class ActionScrollRunnable implements Runnable {
        	public void run() {
        	  scrollme.fullScroll(View.FOCUS_DOWN);
        	}
        }
    }

    /**
     * Same two-mode behaviour as DoneClickListener: commits a date header while the pickers are
     * open, otherwise hides the panel and asks whether the chat is finished.
     */
    class FinishEditClickListener implements OnClickListener {
        public void onClick(View v) {
        	
        	keepPp = new Boolean(true);
        	
        	if(dp.getVisibility() == View.VISIBLE) {
        		
        		send.setVisibility(View.VISIBLE);
        		addimg.setVisibility(View.VISIBLE);
        		change.setVisibility(View.VISIBLE);
				date.setVisibility(View.VISIBLE);
				msg.setVisibility(View.VISIBLE);
				dp.setVisibility(View.GONE);
				tp.setVisibility(View.GONE);
				undopar.setMargins(0, 65, 65, 0);
				pan.setLayoutParams(panpar);
				
				newDate = new TextView(MainActivity.this);
			    LinearLayout.LayoutParams head = new LinearLayout.LayoutParams
			    		(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
			    newDate.setGravity(Gravity.CENTER_HORIZONTAL);
                head.setMargins(0, 30, 0, 0);
                newDate.setTextSize(12);
                // TimePicker.getCurrentHour is 0–23, so the header always uses two-digit 24-hour
                // time.
                time = String.format("%02d", tp.getCurrentHour()) + ":" + String.format("%02d", tp.getCurrentMinute());
			    // DatePicker months are 0-based, so 0 maps to JAN and 11 to DEC.
			    if(dp.getMonth() == 0) {
			    	month = "JAN";
			    }
			    else if(dp.getMonth() == 1) {
			    	month = "FEB";
			    }
			    else if(dp.getMonth() == 2) {
			    	month = "MAR";
			    }
			    else if(dp.getMonth() == 3) {
			    	month = "APR";
			    }
			    else if(dp.getMonth() == 4) {
			    	month = "MAY";
			    }
			    else if(dp.getMonth() == 5) {
			    	month = "JUN";
			    }
			    else if(dp.getMonth() == 6) {
			    	month = "JUL";
			    }
			    else if(dp.getMonth() == 7) {
			    	month = "AUG";
			    }
			    else if(dp.getMonth() == 8) {
			    	month = "SEP";
			    }
			    else if(dp.getMonth() == 9) {
			    	month = "OCT";
			    }
			    else if(dp.getMonth() == 10) {
			    	month = "NOV";
			    }
			    else if(dp.getMonth() == 11) {
			    	month = "DEC";
			    }
				newDate.setText(month + " " + dp.getDayOfMonth() + " AT " + time);
			    linear.addView(newDate, head);
				
				
				// A header ends both runs, so the next line starts a new bubble group.
				sent = 0;
        		received = 0;
        		
        		keepPp = new Boolean(true);
        		dateadded = new Boolean (true);
        	}
        	
        	else{
        		
        		pan.setVisibility(View.GONE);
        		transparent.setVisibility(View.VISIBLE);
        		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        		builder.setMessage("Looks like you are done. Now take a screenshot of this fake chat and " +
        				"share with your friends. Tap the bottom of device screen to edit again.")
        		.setPositiveButton("OK", new FinishDialogOkListener())
        		.setNegativeButton("Cancel", new FinishDialogCancelListener());
    		
        	AlertDialog alert = builder.create();
        	alert.setTitle("Are you done?");
        	alert.show();
        	}
        	
        	// Scroll once the header or panel change is laid out.
        	scrollme.post(new FinishScrollRunnable());
        }
        
        class FinishScrollRunnable implements Runnable {
        	public void run() {
        	  scrollme.fullScroll(View.FOCUS_DOWN);
        	}
        }
        
        /**
         * Leaves the panel hidden and the transparent overlay visible; tapping the overlay
         * restores the panel.
         */
        class FinishDialogOkListener implements android.content.DialogInterface.OnClickListener {
    		public void onClick(DialogInterface arg0, int arg1) {
    			
    		}
    	}
        
        /**
         * Restores the panel straight away; the overlay stays visible.
         */
        class FinishDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    		public void onClick(DialogInterface dialog, int arg1) {
    			pan.setVisibility(View.VISIBLE);
    			dialog.cancel();
    		}
    	}
    }

    /**
     * On the start page only opens the gallery; Imag then takes the result as the profile photo.
     */
    class GalleryOpenClickListener implements OnClickListener {
    	public void onClick(View v) {
    		openGallery();
    	}
    }

    /**
     * Opens the gallery for a chat image and scrolls to the end; the image row itself is added
     * later by onActivityResult through Imag.
     */
    class AddImageClickListener implements OnClickListener {
	    public void onClick(View v) {
	        openGallery();
	        scrollme.post(new AddImageScrollRunnable());
	    }
	    
	    class AddImageScrollRunnable implements Runnable {
        	public void run() {
        	  scrollme.fullScroll(View.FOCUS_DOWN);
        	}
        }
	}

    /**
     * Switches the panel into date mode: hides the input and the other buttons, shows both
     * pickers, moves undo to the top-right corner, and lets the panel grow to wrap_content so the
     * pickers fit.
     */
    class ShowDatePickerClickListener implements OnClickListener {	    
    	public void onClick(View v) {
    	    	
	    	send.setVisibility(View.GONE);
			addimg.setVisibility(View.GONE);
			change.setVisibility(View.GONE);
			date.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
			dp.setVisibility(View.VISIBLE);
			tp.setVisibility(View.VISIBLE);
			// undopar is the undo button's own params object, so this edit takes effect when the
			// panel is laid out again.
			undopar.setMargins(0, 5, 5, 0);
			RelativeLayout.LayoutParams settingspar = new RelativeLayout.LayoutParams
					(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				settingspar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			pan.setLayoutParams(settingspar);
			
    	}
    }

    /**
     * Switches the speaker between the contact name and "You". Setting keepPp keeps the current
     * avatar visible, and dateadded gives the next image row a top gap.
     */
    class ToggleNameClickListener implements OnClickListener {
    	
	    public void onClick(View v) {
	    	
	    	keepPp = new Boolean(true);
	    	dateadded = new Boolean (true);
	    	
	    	// The current hint is compared with the name text by reference; the else branch
	    	// switches to the name.
	    	if(msg.getHint()==name.getText().toString()){
	    	
	    	msg.setHint("You");
	    	Toast.makeText(MainActivity.this, "Typing as You", Toast.LENGTH_SHORT).show();
	    	}
	    	else{
	    		msg.setHint(name.getText().toString());
	    		Toast.makeText(MainActivity.this, "Typing as " + name.getText().toString(), Toast.LENGTH_SHORT).show();
	    	}
    	}
	}

    /**
     * While the pickers are shown it leaves date mode without adding a header; otherwise it wipes
     * the chat and returns to the start page.
     */
    class UndoOrResetClickListener implements OnClickListener {
	    public void onClick(View v) {
	    	
	    	if(dp.getVisibility() == View.VISIBLE) {
        		
        		send.setVisibility(View.VISIBLE);
        		addimg.setVisibility(View.VISIBLE);
        		change.setVisibility(View.VISIBLE);
				date.setVisibility(View.VISIBLE);
				msg.setVisibility(View.VISIBLE);
				dp.setVisibility(View.GONE);
				tp.setVisibility(View.GONE);
				undopar.setMargins(0, 65, 65, 0);
				pan.setLayoutParams(panpar);
	    	}
	    	
	    	else{
	    		
	    		// Run counters and flags return to their onCreate values. sid and rid keep
	    		// counting, so later bubbles get ids not yet used in this activity.
	    		sent = 0;
	        	received = 0;
	        	
	        	leftimage = new Boolean(false);
	        	rightimage = new Boolean(false);
	        	keepPp = new Boolean(true);
	        	dateadded = new Boolean(false);
	        	// Removes every row, header and image from the chat.
	        	linear.removeAllViews();
	        	pan.setVisibility(View.GONE);
	        	name.setVisibility(View.GONE);
	        	start.setVisibility(View.VISIBLE);
	        	ppImg.setVisibility(View.VISIBLE);
	        	logo.setVisibility(View.VISIBLE);
	        	typeName.setVisibility(View.VISIBLE);
	        	circle.setVisibility(View.VISIBLE);
	        	scrollme.setVisibility(View.GONE);
	        	// The chat background image is replaced by plain white for the start page.
	        	rel.setBackgroundColor(Color.WHITE);
	    	}
    	}
	}

    /**
     * With the pickers open, returns the panel to message mode and appends a centered header such
     * as "MAR 5 AT 09:07" for month index 2, day 5, 9:07. Otherwise it hides the panel, shows the
     * tap-to-restore overlay and asks whether the chat is finished.
     */
    class DoneClickListener implements OnClickListener {
	    public void onClick(View v) {
	    	keepPp = new Boolean(true);
        	
        	if(dp.getVisibility() == View.VISIBLE) {
        		
        		send.setVisibility(View.VISIBLE);
        		addimg.setVisibility(View.VISIBLE);
        		change.setVisibility(View.VISIBLE);
				date.setVisibility(View.VISIBLE);
				msg.setVisibility(View.VISIBLE);
				dp.setVisibility(View.GONE);
				tp.setVisibility(View.GONE);
				undopar.setMargins(0, 65, 65, 0);
				// panpar restores the fixed panel height that date mode replaced.
				pan.setLayoutParams(panpar);
				
				newDate = new TextView(MainActivity.this);
			    LinearLayout.LayoutParams head = new LinearLayout.LayoutParams
			    		(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
			    newDate.setGravity(Gravity.CENTER_HORIZONTAL);
                head.setMargins(0, 30, 0, 0);
                newDate.setTextSize(12);
                // TimePicker.getCurrentHour is 0–23, so a 9:07 selection reads "09:07".
                time = String.format("%02d", tp.getCurrentHour()) + ":" + String.format("%02d", tp.getCurrentMinute());
			    // DatePicker months are 0-based.
			    if(dp.getMonth() == 0) {
			    	month = "JAN";
			    }
			    else if(dp.getMonth() == 1) {
			    	month = "FEB";
			    }
			    else if(dp.getMonth() == 2) {
			    	month = "MAR";
			    }
			    else if(dp.getMonth() == 3) {
			    	month = "APR";
			    }
			    else if(dp.getMonth() == 4) {
			    	month = "MAY";
			    }
			    else if(dp.getMonth() == 5) {
			    	month = "JUN";
			    }
			    else if(dp.getMonth() == 6) {
			    	month = "JUL";
			    }
			    else if(dp.getMonth() == 7) {
			    	month = "AUG";
			    }
			    else if(dp.getMonth() == 8) {
			    	month = "SEP";
			    }
			    else if(dp.getMonth() == 9) {
			    	month = "OCT";
			    }
			    else if(dp.getMonth() == 10) {
			    	month = "NOV";
			    }
			    else if(dp.getMonth() == 11) {
			    	month = "DEC";
			    }
				newDate.setText(month + " " + dp.getDayOfMonth() + " AT " + time);
			    // The header becomes its own row in the chat list.
			    linear.addView(newDate, head);
				
				
				// The header breaks both runs, so the next line starts with a full bubble and a
				// top gap.
				sent = 0;
        		received = 0;
        		
        		keepPp = new Boolean(true);
        		dateadded = new Boolean (true);
        	}
        	
        	else{
        		
        		pan.setVisibility(View.GONE);
        		transparent.setVisibility(View.VISIBLE);
        		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        		builder.setMessage("Looks like you are done. Now take a screenshot of this fake chat and " +
        				"share with your friends. Tap the bottom of device screen to edit again.")
        		.setPositiveButton("OK", new DoneDialogOkListener())
        		.setNegativeButton("Cancel", new DoneDialogCancelListener());
    		
        	AlertDialog alert = builder.create();
        	alert.setTitle("Are you done?");
        	alert.show();
        	}
        	
        	// Scroll once the header or panel change is laid out.
        	scrollme.post(new DoneScrollRunnable());
        }
        
        class DoneScrollRunnable implements Runnable {
        	public void run() {
        	  scrollme.fullScroll(View.FOCUS_DOWN);
        	}
        }
        
        /**
         * Keeps the panel hidden so the chat can be captured; the overlay restores it on tap.
         */
        class DoneDialogOkListener implements android.content.DialogInterface.OnClickListener {
    		public void onClick(DialogInterface arg0, int arg1) {
    			
    		}
    	}
        
        /**
         * Returns to editing at once; the overlay stays visible.
         */
        class DoneDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    		public void onClick(DialogInterface dialog, int arg1) {
    			pan.setVisibility(View.VISIBLE);
    			dialog.cancel();
    		}
    	}
    }

    /**
     * Tapped while the panel is hidden; it shows the panel again and removes the overlay.
     */
    class ShowPanelClickListener implements OnClickListener {
    	public void onClick(View v) {	    	
    	pan.setVisibility(View.VISIBLE);
    	transparent.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Leaves the start page once a name is given: hides the keyboard, shows the name in the top
     * bar, makes the contact the current speaker, and swaps the start views for the chat and
     * panel.
     */
    class StartClickListener implements OnClickListener {
    	public void onClick(View v) {	    	
    		InputMethodManager imm = (InputMethodManager)getSystemService(
    	            INPUT_METHOD_SERVICE);
    	    	imm.hideSoftInputFromWindow(typeName.getWindowToken(), 
    	            InputMethodManager.HIDE_NOT_ALWAYS);
    	    	if(typeName.getText().toString().equals("")){
    	    		Toast.makeText(MainActivity.this, "Please enter a name", Toast.LENGTH_SHORT).show();
    	    	}
    	    	else{
    	    		
    	    		name.setText(typeName.getText().toString());
    	    		// Long names get a smaller font: 18 characters stay at 19sp, 19 or more drop
    	    		// to 15sp.
    	    		if(typeName.getText().toString().length()<19){
    	        		name.setTextSize(19);
    	        	}
    	    		else{
    	    			name.setTextSize(15);
    	    		}
    	    		// The hint equals the name, so the first lines go to the contact side.
    	    		msg.setHint(name.getText().toString());
    	    		Toast.makeText(MainActivity.this, "Typing as " + name.getText().toString(), Toast.LENGTH_SHORT).show();
    	    		
    	    		
    	        	pan.setVisibility(View.VISIBLE);
    	        	name.setVisibility(View.VISIBLE);
    	        	start.setVisibility(View.GONE);
    	        	ppImg.setVisibility(View.GONE);
    	        	logo.setVisibility(View.GONE);
    	        	typeName.setVisibility(View.GONE);
    	        	circle.setVisibility(View.GONE);
    	        	scrollme.setVisibility(View.VISIBLE);
    	        	rel.setBackgroundResource(R.drawable.bg);
    	    	}
    	}
    }
    
    /**
     * Confirms the exit dialog by finishing the activity.
     */
    class ExitDialogOkListener implements android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface arg0, int arg1) {
		 MainActivity.this.finish();
		}
	}
    /**
     * Appends one text bubble in its own row. Its shape is chosen from the length of the current
     * run on that side, and the previous bubble of the run is found by id and reshaped. Example
     * for three outgoing lines: full; then top, bottom; then top, half, bottom.
     */
    class SendMessageClickListener implements OnClickListener {
        public void onClick(View v) {
        	
            	// Empty input only shows a toast; the input is still cleared below.
            	if(msg.getText().toString().equals(""))
       		 	{
            		Toast.makeText(MainActivity.this, "Please type something!", Toast.LENGTH_SHORT).show();
       		 	}
            	else{
            			// Every line gets a new RelativeLayout row in the vertical list.
            			messageview = new RelativeLayout(MainActivity.this);
            			LinearLayout.LayoutParams edit2 = new LinearLayout.LayoutParams
            				(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	 
            			linear.addView(messageview, edit2);
        		
            			// The "You" hint selects the outgoing, right-aligned side.
            			if(msg.getHint()=="You"){
            			sentmessage = new TextView(MainActivity.this);			
            			RelativeLayout.LayoutParams collapsepar = new RelativeLayout.LayoutParams
        						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);	
            			
            			collapsepar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            			// A wide left margin and a narrow right margin keep outgoing bubbles on
            			// the right; padding comes from the scaled values.
            			collapsepar.setMargins(imarginright2, 3, imarginright, 3);
            			sentmessage.setPadding(ipaddingleft, ipaddingtop, ipaddingleft, ipaddingtop);
        				messageview.addView(sentmessage, collapsepar);
        					
            			sentmessage.setTextColor(Color.WHITE);
            			sentmessage.setTextSize(16);
            			// The id lets the next outgoing line find this bubble as sid-1 and change
            			// its shape.
            			sentmessage.setId(sid);
        					
            			sentmessage.setText(msg.getText().toString());
            			// First line of an outgoing run: the row gets a top gap unless it follows
            			// an outgoing image, and the bubble starts as a full, single shape.
            			if(sent==0)
	        			{if(rightimage==false){
	        				edit2.setMargins(0,inamemargint,0,0);
	        			}
	        				collapsepar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.full);
	        				}
	        				else{	    
	        					sentmessage.setBackgroundResource(R.drawable.dfull);
	        				}
	        				// Right after an outgoing image the bubble takes the bottom shape,
	        				// closing a group that starts with the image.
	        				if(rightimage==true){
	        					collapsepar.addRule(RelativeLayout.BELOW, 1234);
	        					if(api<12){
	        						sentmessage.setBackgroundResource(R.drawable.bottom);
	        					}
	        					else{	    
	        						sentmessage.setBackgroundResource(R.drawable.dbottom);
	        					}
	        				}
	        			}
            			else if(sent==1)
	        			{
	        				// Second line: this bubble is the bottom and the previous one (sid-1)
	        				// becomes the top.
	        				collapsepar.addRule(RelativeLayout.BELOW, sid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.dbottom);
	        				}
	        			    TextView splmsg = (TextView)findViewById(sid-1);	    
	        			    if(api<12){
	        			    	splmsg.setBackgroundResource(R.drawable.top);
	        			    }
	        			    else{	    
	        			    	splmsg.setBackgroundResource(R.drawable.dtop);
	        			    }
	        			    // After an outgoing image the same bottom and top shapes are set again
	        			    // and a BELOW rule for id 1234 is added.
	        			    if(rightimage==true){
	        			    	if(api<12){
	        			    		sentmessage.setBackgroundResource(R.drawable.bottom);
	        			    	}
	        			    	else{	    
	        			    		sentmessage.setBackgroundResource(R.drawable.dbottom);
	        			    	}
	        			    	collapsepar.addRule(RelativeLayout.BELOW, 1234);
	        			    	if(api<12){
	        			    		splmsg.setBackgroundResource(R.drawable.top);
	        			    	}
	        			    	else{	    
	        			    		splmsg.setBackgroundResource(R.drawable.dtop);
	        			    	}
	        			    }
	        			}
	        			else if(sent>1)
	        			{
	        				// Third or later line: this bubble is the bottom and the previous one
	        				// becomes a middle piece.
	        				collapsepar.addRule(RelativeLayout.BELOW, sid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.dbottom);
	        				}
	        			    TextView splmsg = (TextView)findViewById(sid-1);	    
	        			    if(api<12){
	        			    	splmsg.setBackgroundResource(R.drawable.half);
	        			    }
	        			    else{	    
	        			    	splmsg.setBackgroundResource(R.drawable.dhalf);
	        			    }
	        			}
	        				
	        			// Advance the id and run, and end any contact run, contact image or header
	        			// state.
	        			sid = sid + 1;
	            		sent = sent + 1;
	        			received = 0;
	        			leftimage = new Boolean(false);
	            		dateadded = new Boolean (false);
            		}
            		else{
            			sentmessage = new TextView(MainActivity.this);
            		
            			// Hides the avatar of the previous contact entry so only the newest line
            			// of a run shows one.
            			if(keepPp==false)
            			{
            			pp.setVisibility(View.GONE);
            			ppcircle.setVisibility(View.GONE);
            			}
            			RelativeLayout.LayoutParams collapsepar = new RelativeLayout.LayoutParams
        						(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
            			collapsepar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            			// The left margin leaves room for the avatar column and the wide right
            			// margin keeps incoming bubbles on the left.
            			collapsepar.setMargins(iprofilespacepx, 3, imarginright2, 3);
            			sentmessage.setPadding(ipaddingleft, ipaddingtop, ipaddingleft, ipaddingtop);
        				messageview.addView(sentmessage, collapsepar);
        					
            			sentmessage.setTextColor(Color.BLACK);
            			sentmessage.setTextSize(16);
            			// The id lets the next contact line find this bubble as rid-1.
            			sentmessage.setId(rid);
        					
            			sentmessage.setText(msg.getText().toString());
            			// First line of a contact run: the row gets a top gap unless it follows a
            			// contact image, and the bubble starts full, or as a bottom piece when it
            			// follows such an image.
            			if(received==0)
	        			{
							if(leftimage==false)
									{edit2.setMargins(0,inamemargint,0,0);}
	        				collapsepar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bfull);
	        				}
	        				else{	    
	        					sentmessage.setBackgroundResource(R.drawable.dbfull);
	        				}
	        				if(leftimage==true){
	            				if(api<12){
	    	        				sentmessage.setBackgroundResource(R.drawable.bbottom);
	            				}
	            				else{
	            					sentmessage.setBackgroundResource(R.drawable.dbbottom);
	            				}
            				}
	        			}
            			else if(received==1)
	        			{
	        				// Second line: this bubble is the bottom and the previous one becomes
	        				// the top; after a contact image the avatar pair is hidden and the
	        				// same shapes are applied.
	        				collapsepar.addRule(RelativeLayout.BELOW, rid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bbottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.dbbottom);
	        				}
	        				TextView splmsg = (TextView)findViewById(rid-1);	   
	        				if(api<12){
	        					splmsg.setBackgroundResource(R.drawable.btop);
	        				}
	        				else{
	        					splmsg.setBackgroundResource(R.drawable.dbtop);
	        				}
	        				if(leftimage==true){
	        					pp.setVisibility(View.GONE);
	        					ppcircle.setVisibility(View.GONE);
	        					if(api<12){
		        					sentmessage.setBackgroundResource(R.drawable.bbottom);
		        					splmsg.setBackgroundResource(R.drawable.btop);
		        				}
		        				else{
		        					sentmessage.setBackgroundResource(R.drawable.dbbottom);
		        					splmsg.setBackgroundResource(R.drawable.dbtop);
		        				}
	        				}
	        			}
	        			else if(received>1)
	        			{
	        				// Third or later line: this bubble is the bottom and the previous one
	        				// becomes a middle piece.
	        				collapsepar.addRule(RelativeLayout.BELOW, rid-1);
	        				if(api<12){
	        					sentmessage.setBackgroundResource(R.drawable.bbottom);
	        				}
	        				else{
	        					sentmessage.setBackgroundResource(R.drawable.dbbottom);
	        				}
	        				TextView splmsg = (TextView)findViewById(rid-1);	    
	        				if(api<12){
	        					splmsg.setBackgroundResource(R.drawable.bhalf);
	        				}
	        				else{
	        					splmsg.setBackgroundResource(R.drawable.dbhalf);
	        				}
	        			}
	        				
	        			// Advance the incoming id and run; the outgoing run is ended below.
	        			rid = rid + 1;
	        			received = received + 1;
	        			dateadded = new Boolean (false);
        			
	        			// Every contact row gets its own avatar at the bottom-left, using the
	        			// profile bitmap or the default drawable.
	        			pp = new ImageView(MainActivity.this);
	        			RelativeLayout.LayoutParams pp2 = new RelativeLayout.LayoutParams
    								(iprofilepx, iprofilepx);
    								pp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    								pp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    								pp2.setMargins(iprofilemarginpx, 0, iprofilemarginpx, 0);
    						
    							if(profile!=null){
	    							pp.setScaleType(ScaleType.CENTER_CROP);
	    							pp.setImageBitmap(profile);
	    						}
    							else{
	    							pp.setImageResource(R.drawable.profile);
	    						}
    							messageview.addView(pp, pp2);
        					
        					// Ring overlay on the new avatar; pp and ppcircle now point at this
        					// row.
        					ppcircle = new ImageView(MainActivity.this);
        					RelativeLayout.LayoutParams ppcircle2 = new RelativeLayout.LayoutParams
				   				(iprofilepx, iprofilepx);
				   				ppcircle2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				   				ppcircle2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				   				ppcircle2.setMargins(iprofilemarginpx, 0, iprofilemarginpx, 0);
					
				   			ppcircle.setImageResource(R.drawable.ppcircular);
                            messageview.addView(ppcircle, ppcircle2);
                            
                            // The next contact line hides this avatar, and the next outgoing line
                            // starts a new run.
                            keepPp = new Boolean(false);
                            sent = 0;
                            rightimage = new Boolean (false);
    					
                            }
    						// Scroll once the new row is laid out.
    						scrollme.post(new SendScrollRunnable());
            			}
            		// Clears the input on both paths, including an empty one.
            		msg.setText("");
        	}
            
            /**
             * Scrolls the chat to its last row.
             */
            class SendScrollRunnable implements Runnable {
            	public void run() {
            	  scrollme.fullScroll(View.FOCUS_DOWN);
            	}
            }
        }
    
    /**
     * Scrolls the chat to its last row; Imag posts it after adding an image row.
     */
    class ScrollToBottomRunnable implements Runnable {
    	
    	public void run() {
    	  scrollme.fullScroll(View.FOCUS_DOWN);
    	}
    }
}
