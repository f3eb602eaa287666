/*
 * Builds Android toasts from an inflated custom layout that holds a message and an optional icon.
 * Most makeText overloads end in the four-argument form, which reuses one shared static Toast and
 * replaces its view, duration and gravity on every call, so a later call also changes a toast
 * returned earlier. The five-argument form with cancel false builds a new Toast each time and
 * leaves the shared one alone. A separate shared toast for voice chat is inflated once; later
 * calls only update its text and icon background, and cancelVoiceChatText hides it.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;

public class RCSToast 
{
	/**
	 * Created lazily from the first context passed in and reused afterwards, whatever context
	 * later callers supply.
	 */
	private static Toast mToast = null;
    public static Toast makeText(Context context, CharSequence text, int iconID, int duration) {
    	if(mToast == null)
    		mToast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.transient_notification, null);
        TextView tv = (TextView)v.findViewById(R.id.message);
        tv.setText(text);
        
        ImageView img = (ImageView)v.findViewById(R.id.icon);
        // -1 means no icon: the icon view is removed from the layout and the text gets padding
        // instead (15 px left and right, 18 px top and bottom).
        if(-1==iconID)
       	{
           	img.setVisibility(View.GONE);
           	tv.setPadding(15,18,15,18);
       	}   
       	else
       	{
       		img.setImageResource(iconID); 
       	}  
    	    
        mToast.setDuration(duration);
        mToast.setView(v);
        // Placed at the bottom centre, 120 px above the bottom edge.
        mToast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 120);
        return mToast;
    }
    
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, -1, duration);
    }
    
    public static Toast makeText(Context context, int resid, int duration) {
        return makeText(context, context.getString(resid), -1, duration);
    }
    
    /**
     * With cancel true this goes to the shared toast and passes -1, so the icon is hidden; with
     * cancel false it builds a new toast with no gravity set, so the platform's default position
     * applies.
     */
    public static Toast makeText(Context context, CharSequence text, int iconID, int duration, boolean cancel) {
    	if(cancel)
    	{
    		return makeText(context, text, -1, duration);
    	}    	
    	else
    	{
	    	Toast toast = new Toast(context);
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        LinearLayout v = (LinearLayout)inflater.inflate(R.layout.transient_notification, null);
	        TextView tv = (TextView)v.findViewById(R.id.message);
	        tv.setText(text);
	        ImageView img = (ImageView)v.findViewById(R.id.icon);
	        if(-1==iconID)
	       	{
	           	img.setVisibility(View.GONE);
	           	tv.setPadding(15,18,15,18);
	       	}   
	       	else
	       	{
	       		img.setImageResource(iconID); 
	       	}  	       
	        toast.setDuration(duration);
	        toast.setView(v);
	        return toast;
    	}
    }
    
    /**
     * With cancel false this reaches the five-argument form, so each call gets its own new Toast.
     */
    public static Toast makeText(Context context, CharSequence text, int duration, boolean cancel) {
    	if(cancel)
    	{
    		return makeText(context, text, -1, duration);
    	}    
    	else
    	{
    		return makeText(context, text, -1, duration, cancel);
    	}
    }
    
    public static Toast makeText(Context context, int resid, int duration, boolean cancel) {
    	if(cancel)
    	{
    		return makeText(context, context.getString(resid), -1, duration);
    	}    
    	else
    	{
    		return makeText(context, context.getString(resid), -1, duration, cancel);
    	}
        
    }
    
    /**
     * Its layout, duration and centred gravity are fixed by the first call, so the duration passed
     * to later calls has no effect.
     */
    private static Toast mVoiceChatToast = null;
    public static Toast makeVoiceChatText(Context context, CharSequence text, int iconID, int duration) {
    	if(mVoiceChatToast == null)
    	{
    		mVoiceChatToast = new Toast(context);
    	
    		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout v = (LinearLayout)inflater.inflate(R.layout.im_ptt_time_short_notification, null);
            mVoiceChatToast.setDuration(duration);
            mVoiceChatToast.setView(v);
            mVoiceChatToast.setGravity(Gravity.CENTER, 0, 0);
    	}
    	
    	// Looks up the message view again on the existing toast view, because the layout is
    	// inflated only once.
    	TextView tv =(TextView)mVoiceChatToast.getView().findViewById(R.id.message);
        tv.setText(text);
        // The icon here is a LinearLayout, so iconID must be a drawable resource that can serve as
        // a background.
        LinearLayout layout = (LinearLayout)mVoiceChatToast.getView().findViewById(R.id.icon);
        layout.setBackgroundResource(iconID);
       
        return mVoiceChatToast;
        
    }
    
    /**
     * Does nothing if the voice chat toast was never shown.
     */
    public static void cancelVoiceChatText(){
    	if(mVoiceChatToast !=null){
    		mVoiceChatToast.cancel();
    	}
    }
}
