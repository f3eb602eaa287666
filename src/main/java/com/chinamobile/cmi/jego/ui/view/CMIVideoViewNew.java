/*
 * Shows a two-party video call: one camera SurfaceView fills the area while the other sits in a
 * small draggable window, and a tap on the small window swaps the two. The small window is moved
 * by changing the left and top padding of its enclosing frame. That padding is clamped to bounds
 * measured once after layout, on the first touch or mode change. mCurrentContainer and
 * mCurrentFrame name the window and frame being dragged, and isTopLocalShowMode selects which pair
 * they are; changeToTopLocalShow and changeToBottomLocalShow switch all of this state together.
 * Callers hand in both surfaces with setLocalSurfaceView and setRemotSurfaceView before a mode
 * switch can succeed.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.chinamobile.cmi.jego.R;

public class CMIVideoViewNew extends FrameLayout implements View.OnTouchListener {

	private final String TAG = getClass().getName();
	/**
	 * Movement in pixels that a MOVE event must exceed on either axis to drag; the tap test on
	 * release widens it by 12, to 13.
	 */
	private final int MIN_TOUCH_RESPONE_DIMEN = 1;
	
	// view
    private SurfaceView mLocalSurfaceView;
    private SurfaceView mRemoteSurfaceView;
    private RelativeLayout mLocalFrame;
    private RelativeLayout mRemoteFrame;
    private RelativeLayout mCurrentFrame;
    private RelativeLayout mTopLocalContainer;
    private RelativeLayout mTopLocalContainerSub;
    private RelativeLayout mBottomLocalContainer;
    private RelativeLayout mBottomLocalContainerSub;
    private RelativeLayout mRemoteContainer;
    private RelativeLayout mCurrentContainer;
    private ProgressBar mTopProgressBar;
    private ProgressBar mBottomProgressBar;
    
    // container position and size
    private int mMoveContainerPaddingL;
    /**
     * mMoveContainerPaddingL and this field hold the small window's current left and top padding;
     * both modes read and write them, so the window keeps its spot when the local and remote views
     * swap.
     */
    private int mMoveContainerPaddingT;
    /**
     * Largest left and top padding that keeps the small window inside its frame; the smallest
     * allowed are mFramePaddingL and mFramePaddingT.
     */
    private int mMoveMaxX;
    private int mMoveMaxY;
    private int mFramePaddingT;
    private int mFramePaddingL;
    private int mFramePaddingR;
    private int mFramePaddingB;
    /**
     * Measured size of the small top window; bottom mode shrinks the remote container to this
     * size.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * Full-size video area: the display width and a height derived from it in init.
     */
    private int remoteWidth;
    private int remoteHeight;
    
    // container touched position
    private int mTouchStartX = -1;
    private int mTouchStartY = -1;
    /**
     * Frame padding at ACTION_DOWN, so the release can tell a tap from a drag; these and the touch
     * start fields are -1 outside a gesture.
     */
    private int mMoveStartX = -1;
    private int mMoveStartY = -1;
    
    /**
     * Set once measureContainerEdge has run, so bounds are read only after the views have real
     * sizes.
     */
    private boolean isMeasureInit = false;
    /**
     * True when the local camera is the small top window; false when the remote view is the small
     * window and the local one fills the bottom container.
     */
    private boolean isTopLocalShowMode = true;
    /**
     * Wanted loading bar state, kept so each mode switch can reapply it to the bar in the active
     * container.
     */
    private boolean isProgressBarShow = false;
    /**
     * Centered full-size params for the remote container, kept so top mode can restore them after
     * bottom mode shrinks it.
     */
    private RelativeLayout.LayoutParams remoteLp; 
    
    public boolean isProgressBarShow() {
		return isProgressBarShow;
	}
	
    /**
     * Delegates to the two-argument constructor, which inflates and sets up the layout.
     */
    public CMIVideoViewNew(Context context) {
        this(context, null);
        this.context=context;
    }

    Context context;
    /**
     * The context must be an Activity, since init casts it to read the display size.
     */
    public CMIVideoViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init(context);
       
    }
    /**
     * Inflates the layout into this view, starts in top-local mode with the top window selected,
     * and sizes the large areas from the screen width.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_video_call_new, this, true);
        
        mLocalFrame = (RelativeLayout) findViewById(R.id.rl_videoCallView_localFrame);
        mTopLocalContainer = (RelativeLayout) findViewById(R.id.rl_videoCallView_topLocalContainer);
        mTopLocalContainerSub = (RelativeLayout) findViewById(R.id.rl_videoCallView_topLocalContainerSub);
        mBottomLocalContainer = (RelativeLayout) findViewById(R.id.rl_videoCallView_bottomLocalContainer);
        mBottomLocalContainerSub = (RelativeLayout) findViewById(R.id.rl_videoCallView_bottomLocalContainerSub);
        mRemoteFrame = (RelativeLayout) findViewById(R.id.rl_videoCallView_remoteFrame);
        mRemoteContainer = (RelativeLayout) findViewById(R.id.rl_videoCallView_remoteContainer);
        mTopProgressBar = (ProgressBar) findViewById(R.id.pb_videoCallView_topLocalContainer);
        mBottomProgressBar = (ProgressBar) findViewById(R.id.pb_videoCallView_bottomLocalContainer);
        
        // The top local window is the draggable one at start.
        mCurrentContainer = mTopLocalContainer;
        mTopLocalContainer.setSelected(true);
        mCurrentFrame = mLocalFrame;

        registListener();
        
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
	
		     // With a 720-pixel-wide display the height is 720*320/240 = 960, a 3:4 portrait area.
		     remoteWidth = display.getWidth();
		     remoteHeight = remoteWidth*320/240;
		
			 remoteLp = new RelativeLayout.LayoutParams(new MarginLayoutParams(remoteWidth,remoteHeight));
			 remoteLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mRemoteContainer.setLayoutParams(remoteLp);
			
			// The bottom local container and the local frame take the same full size, so the local
			// view fills the area when it is not the small window.
			LayoutParams lp = new LayoutParams(new MarginLayoutParams(remoteWidth,remoteHeight));
			mBottomLocalContainer.setLayoutParams(lp);
			mLocalFrame.setLayoutParams(lp);
			
	
      
    }

    /**
     * Only the top local window listens at first; the remote container gains or loses this
     * listener as the modes switch.
     */
    private void registListener() {
    	mTopLocalContainer.setOnTouchListener(this);
    }

	/**
	 * Defers measuring until the first touch or mode change, when layout has given the views real
	 * sizes; runs at most once.
	 */
	private void onFirstActionToMeasure() {
		if (!isMeasureInit) {
			measureContainerEdge();
			isMeasureInit = true;
		}
	}
    
    /**
     * 本地小屏切换功能
     * @return true 切换成功； false 切换失败
     */
    public boolean changeLocalShowMode() {
		
		// The model name is upper-cased before matching, so the listed device model refuses the
		// switch in any letter case.
		if(Build.MODEL.toUpperCase().contains("HUAWEI P6")){
			
			Log.d(TAG, "BUILD_MODEL_HUAWEI_P6 can not changeLocalShowMode!");
			return false;
		}

        // Measured before the null check, so the bounds are fixed even when the switch then fails.
        onFirstActionToMeasure();
        
        // Both surfaces must be set; otherwise nothing changes and false is returned.
        if(mLocalSurfaceView==null||mRemoteSurfaceView==null){
        	
			return false;
        
        }else{
        	
        	if(isTopLocalShowMode){
        		
        		changeToBottomLocalShow();
        		
        	}else{
        		
        		changeToTopLocalShow();   
        	}
        	
        	// Which loading bar shows depends on the mode, so the saved state is applied again to
        	// the newly active container.
        	setProgressBarState(isProgressBarShow);
        	
        	return true;
        }

    		
    	}
    	

    /**
     * Unlike changeLocalShowMode this keeps the current mode, rebuilds the views for it and has no
     * device-model check; it returns false if either surface is missing.
     */
    public boolean refreshLocalShowMode() {
		Log.d(TAG, "refreshLocalShowMode isTopLocalShowMode：" + isTopLocalShowMode);
		onFirstActionToMeasure();

		if (mLocalSurfaceView == null || mRemoteSurfaceView == null) {

			return false;

		} else {

			if (isTopLocalShowMode) {
				
				changeToTopLocalShow();
				
			} else {
				
				changeToBottomLocalShow();

			}
			setProgressBarState(isProgressBarShow);
			
			return true;

		}

	}

    /**
     * 切换到顶部小窗口显示模式
     */
    private void changeToTopLocalShow() {
    	
    	Log.i(TAG, "changeToTopLocalShow!!");

        isTopLocalShowMode = true;

        // The top local window becomes the draggable one, positioned by mLocalFrame's padding.
        mCurrentContainer = mTopLocalContainer;
        
        mRemoteContainer.setSelected(false);
        
        mTopLocalContainer.setSelected(true);

        mCurrentFrame = mLocalFrame;

        // The remote view fills the area in this mode, so it stops taking drags.
        mRemoteContainer.setOnTouchListener(null);

        setLocalVisibility();
        
        // Both holders are emptied before adding, since a View that still has a parent can't be
        // added to another.
        mBottomLocalContainerSub.removeAllViews();
        mTopLocalContainerSub.removeAllViews();

        setSurfaceViewZOrder();

        mTopLocalContainerSub.addView(mLocalSurfaceView);
        // The saved small-window position is applied to the local frame, so the window appears
        // where the last small window was.
        mLocalFrame.setPadding(mMoveContainerPaddingL, mMoveContainerPaddingT, mFramePaddingR, mFramePaddingB);
        // The remote container goes back to full size and its frame back to the base padding
        // measured at start.
        mRemoteContainer.setLayoutParams(remoteLp);
        mRemoteFrame.setPadding(mFramePaddingL, mFramePaddingT, mFramePaddingR, mFramePaddingB);

    }

    /**
     * 切换到底部小窗口显示模式
     */
    private void changeToBottomLocalShow() {

    	Log.i(TAG, "changeToBottomLocalShow!!");
    	
        isTopLocalShowMode = false;

        // The remote view becomes the small window, dragged through mRemoteFrame's padding.
        mCurrentContainer = mRemoteContainer;
        
        mRemoteContainer.setSelected(true);

        mTopLocalContainer.setSelected(false);
        	
        mCurrentFrame = mRemoteFrame;

        mRemoteContainer.setOnTouchListener(this);

        setLocalVisibility();
        
        mTopLocalContainerSub.removeAllViews();
        mBottomLocalContainerSub.removeAllViews();

        setSurfaceViewZOrder();

        mBottomLocalContainerSub.addView(mLocalSurfaceView);
        // The remote container shrinks to the measured small-window size and is placed at the
        // saved small-window position.
        mRemoteContainer.setLayoutParams(new RelativeLayout.LayoutParams(mContainerWidth, mContainerHeight));
        mRemoteFrame.setPadding(mMoveContainerPaddingL, mMoveContainerPaddingT, mFramePaddingR, mFramePaddingB);

    }

    /**
     * Event coordinates are local to the touched container, which moves with the padding, so the
     * offset from the down point is the movement since the last applied position; adding it to the
     * current padding makes the window follow the finger.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	
        onFirstActionToMeasure();
        // The frame's current padding is the window's current position.
        int movePaddingX = mCurrentFrame.getPaddingLeft();
        int movePaddingY = mCurrentFrame.getPaddingTop();
        
        switch (event.getAction()) {
        	
	        case MotionEvent.ACTION_DOWN:
	        	
	        	mTouchStartX = (int) event.getX();
	        	mTouchStartY = (int) event.getY();
	        	
	        	// Unselected while touched; selection comes back on release.
	        	mCurrentContainer.setSelected(false);
	        	
	        	Log.i(TAG, "downPoint : " + mTouchStartX + " : " + mTouchStartY);
	        	
	        	mMoveStartX = mCurrentFrame.getPaddingLeft();
	        	mMoveStartY = mCurrentFrame.getPaddingTop();
	            
	            break;

	        // The tap threshold is 1+12 = 13 pixels: a drift of 12 on each axis since ACTION_DOWN
	        // still switches modes, while 13 on either axis counts as a drag.
	        case MotionEvent.ACTION_UP:
	        	
	        	// a release without noticeable movement counts as a tap and switches the mode
	        	if ((Math.abs(mCurrentFrame.getPaddingLeft() - mMoveStartX) < (MIN_TOUCH_RESPONE_DIMEN+12))
		                && (Math.abs(mCurrentFrame.getPaddingTop() - mMoveStartY) < (MIN_TOUCH_RESPONE_DIMEN+12))) {
		            changeLocalShowMode();
		        }
	        	
	        	mCurrentContainer.setSelected(true);
	        	// Clears the pressed state that positionComponent sets while the window is held
	        	// against an edge.
	        	mCurrentContainer.setPressed(false);
	        	
	        	// -1 marks that no gesture is in progress.
	        	mTouchStartX = -1;
				mTouchStartY = -1;
				mMoveStartX = -1;
				mMoveStartY = -1;
	        	
	        	break;

	    	case MotionEvent.ACTION_MOVE:
	    		
	    		int movingStartX = (int) event.getX();
	    		int movingStartY = (int) event.getY();
	    		
	    		int displacementX = movingStartX - mTouchStartX;
	    		int displacementY = movingStartY - mTouchStartY;
	    		
	    		
	    		// A move of 1 pixel or less on both axes is not consumed; returning false lets the
	    		// view's own touch handling see it.
	    		if (Math.abs(displacementX) > MIN_TOUCH_RESPONE_DIMEN
                        || Math.abs(displacementY) > MIN_TOUCH_RESPONE_DIMEN) {
	                movePaddingX = movePaddingX + displacementX;
	                movePaddingY = movePaddingY + displacementY;
	            
	    		} else {
				
				return false;

	                }
	    		positionComponent(movePaddingX, movePaddingY);
	    		break;

	        default:
	        	break;

        }//end switch
        
        return true;
    }

    //---------------------------------------------------------------------------------------------------
    /** measure and init container position and size */
    private void measureContainerEdge() {
    	
    	// Must run after layout, since it reads widths, heights and positions.
    	Log.i(TAG, "measureEdge!!");
        
    	// 计算小窗口可移动范围: mFramePaddingL <= movePaddingL <= mMoveMaxX
        mFramePaddingT = mLocalFrame.getPaddingTop();
        mFramePaddingL = mLocalFrame.getPaddingLeft();
        mFramePaddingR = mLocalFrame.getPaddingRight();
        mFramePaddingB = mLocalFrame.getPaddingBottom();
        int frameWidth = mLocalFrame.getWidth();
        int frameHeight = mLocalFrame.getHeight();
        mContainerWidth = mTopLocalContainer.getWidth();
        mContainerHeight = mTopLocalContainer.getHeight();
        // This is the largest left padding that keeps the window inside the frame. For example, a
        // 720 frame with 20 padding on each side and a 200 container gives 500.
        mMoveMaxX = frameWidth - mFramePaddingR - mContainerWidth;
        mMoveMaxY = frameHeight - mFramePaddingB - mContainerHeight;
        // The starting top padding is the top window's laid-out offset from the frame's top, so it
        // keeps its vertical spot once padding positions it.
        mMoveContainerPaddingT = mTopLocalContainer.getTop() - mLocalFrame.getTop();
        mMoveContainerPaddingL = mLocalFrame.getPaddingLeft();
        
        // Zeroing the bottom and right alignment rules leaves the window placed only by the frame
        // padding set below.
        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams)mTopLocalContainer.getLayoutParams();
        int[] rulesMap = parms.getRules();
        rulesMap[RelativeLayout.ALIGN_PARENT_BOTTOM] = 0;
        rulesMap[RelativeLayout.ALIGN_PARENT_RIGHT] = 0;
        
        mLocalFrame.setPadding(mMoveContainerPaddingL , mMoveContainerPaddingT, mFramePaddingR, mFramePaddingB);
    }

    /**
     * Clamps the requested padding to [mFramePaddingL, mMoveMaxX] and [mFramePaddingT, mMoveMaxY],
     * applies it to the current frame and saves it as the small-window position. With mMoveMaxX at
     * 500, a request of 530 becomes 500 and the window shows as pressed.
     */
    private void positionComponent(int movePaddingX, int movePaddingY) {
    	
    	boolean pressedX = false;
    	boolean pressedY = false;
    	
    	if (movePaddingX < mFramePaddingL) {
    		
            movePaddingX = mFramePaddingL;
            pressedX = true;
            
    	} else if (movePaddingX < mFramePaddingL || movePaddingX > mMoveMaxX){
    		
    		movePaddingX = mMoveMaxX;
    		pressedX = true;
    		
    	}

        if (movePaddingY < mFramePaddingT) {
        	
            movePaddingY = mFramePaddingT;
            pressedY = true;
            
        } else if (movePaddingY < mFramePaddingT || movePaddingY > mMoveMaxY){
        	
        	movePaddingY = mMoveMaxY;
        	pressedY = true;
        	
        }

        // The pressed state marks that the window is held against an edge on either axis.
        mCurrentContainer.setPressed(pressedX || pressedY);
        
        mCurrentFrame.setPadding(
                movePaddingX ,
                movePaddingY,
                mFramePaddingR,
                mFramePaddingB);

        // Saving here lets a mode switch put the other small window at the same spot.
        mMoveContainerPaddingL = movePaddingX;
        mMoveContainerPaddingT = movePaddingY;
    }

    /**
     * Replaces the local surface and puts it in the holder for the current mode; null just empties
     * both holders.
     */
    public void setLocalSurfaceView(SurfaceView local) {
    	
        mLocalSurfaceView = local;

        mTopLocalContainerSub.removeAllViews();
        mBottomLocalContainerSub.removeAllViews();

        if(mLocalSurfaceView != null){
        	
        	// Not on top of the window, so the view's own children stay above it; as the small top
        	// window it is a media overlay, so it shows over the remote surface.
        	mLocalSurfaceView.setZOrderOnTop(false);
            
            if(isTopLocalShowMode){
            	
            	mLocalSurfaceView.setZOrderMediaOverlay(true);
                mTopLocalContainerSub.addView(mLocalSurfaceView);
            
            }else{
            
            	mLocalSurfaceView.setZOrderMediaOverlay(false);
                mBottomLocalContainerSub.addView(mLocalSurfaceView);
            }
        }
        
    }

    /**
     * Replaces the remote surface, which is never a media overlay, so it stays under the local one
     * when that is the small window; null leaves the container empty.
     */
    public void setRemotSurfaceView(SurfaceView remote) {
    	
        mRemoteSurfaceView = remote;
        mRemoteContainer.removeAllViews();
        
        if(mRemoteSurfaceView != null){
        	
        	mRemoteSurfaceView.setZOrderMediaOverlay(false);  
        	mRemoteSurfaceView.setZOrderOnTop(false);
        	
            mRemoteContainer.addView(mRemoteSurfaceView);
        }
        
    }

    /**
     * Changes nothing unless both surfaces exist; the local one is an overlay only in top mode.
     */
    private void setSurfaceViewZOrder() {
    	
        if (mLocalSurfaceView != null && mRemoteSurfaceView != null) {
        	
            if (isTopLocalShowMode) {
            	
            	mLocalSurfaceView.setZOrderMediaOverlay(true);
            	
            } else {
            	
            	mLocalSurfaceView.setZOrderMediaOverlay(false);
            	
            }
        }
        
    }

    /**
     * 根据当前显示模式切换顶部/底部本地窗口的可见性
     */
    private void setLocalVisibility() {
    	
        if (isTopLocalShowMode) {
        	
            mBottomLocalContainer.setVisibility(View.GONE);
            mTopLocalContainer.setVisibility(View.VISIBLE);
            
        } else {
        	
            mBottomLocalContainer.setVisibility(View.VISIBLE);
            mTopLocalContainer.setVisibility(View.GONE);
            
        }
        
    }
    
    /**
     * 设置本地加载框显示隐藏状态
     */
    public boolean setProgressBarState(boolean isShow){
    	
    	
    	// Stored before the null check so the wanted state is kept and later mode switches reapply
    	// it.
    	isProgressBarShow = isShow;
    	
    	// Returns false only when a bar is missing, and then no visibility changes.
    	if(mTopProgressBar == null || mBottomProgressBar ==  null){
    	
    		return false;
    	
    	}else{
    		
    		// At most one bar shows: the one in the container that holds the local view in the
    		// current mode.
    		if(isShow){
        		
        		if(isTopLocalShowMode){
        			mBottomProgressBar.setVisibility(View.GONE);
        			mTopProgressBar.setVisibility(View.VISIBLE);
        		}else{
        			mTopProgressBar.setVisibility(View.GONE);
        			mBottomProgressBar.setVisibility(View.VISIBLE);
        		}
        		
        	}else{
        		mTopProgressBar.setVisibility(View.GONE);
        		mBottomProgressBar.setVisibility(View.GONE);
        	}
    		
    		return true;
    	}
    	
    }
       
}
