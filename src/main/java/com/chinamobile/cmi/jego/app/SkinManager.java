/*
 * Keeps the app's skin state in one shared instance and paints views from per-id tables of
 * resource ids. A Theme maps a view id or layout id to an int array holding a background drawable,
 * a foreground image and a text color, where -1 means leave that slot alone; addDefaultSkin and
 * addBlueSkin fill the Default and BlueTheme singletons. applyTheme stores a table in mTheme and
 * walks each attached view tree through initTheme and changeTheme. The THEME enum field is tracked
 * apart from mTheme, drives per-call helpers such as setViewRes, and is saved as "default" or
 * "blue" in the "skin" preferences. setDefaultTheme ties these steps together and then notifies
 * registered SkinChangeCallBack listeners.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.ui.theme.BlueTheme;
import com.chinamobile.cmi.jego.ui.theme.Default;
import com.chinamobile.cmi.jego.ui.theme.Theme;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SkinManager {

	/**
	 * Sentinels for an unused slot in a theme entry; all three are -1, so changeTheme skips any
	 * slot holding -1 whichever constant was written there.
	 */
	private final static int NO_BACK_IMAGE = -1;
	private final static int NO_FRONT_IMAGE = -1;
	private final static int NO_TEXT_COLOR = -1;

	public static final String THEME_NAME = "skin";
	public static final String THEME_KEY = "theme";
	
	/**
	 * Views whose trees applyTheme repaints; attachToSubject clears it first, so it holds at most
	 * one view at a time.
	 */
	private final List<View> mObservers;
	private static SkinManager sInstance;
	/**
	 * Selected skin as an enum, read by isDefaultTheme and isBlueTheme; it changes only through
	 * setTheme and is independent of mTheme, so switching skins means setting both.
	 */
	private THEME theme=THEME.DEFAULT;
	/**
	 * Resolved once when the class loads, so RCSApplication.getInstance() must already return the
	 * application by the first use of SkinManager.
	 */
	private static Resources mResources = RCSApplication.getInstance().getResources();
	/**
	 * Table consulted by changeTheme and changeTextColor; starts as a new Default and is replaced
	 * by applyTheme or setmTheme.
	 */
	private Theme mTheme;
	
	/**
	 * Two skins; getThemeName and getTHEMEName convert between these values and the stored strings
	 * "default" and "blue".
	 */
	public enum THEME{
		DEFAULT,
		BLUE;
		
		public boolean isDefaultTheme() {
			return this == DEFAULT;
		}

		public boolean isBlueTheme() {
			return this == BLUE;
		}
	}

	/**
	 * Reads the enum field, not mTheme, so it reflects the last setTheme call even if a different
	 * table was applied since.
	 */
	public boolean isDefaultTheme() {
		return this.getTheme().isDefaultTheme();
	}

	public boolean isBlueTheme() {
		return this.getTheme().isBlueTheme();
	}

	public THEME getTheme() {
		return theme;
	}

	public void setTheme(THEME theme) {
		this.theme = theme;
	}

	private SkinManager() {
		mObservers = new ArrayList<View>();
		Logger.v("ThemeManager created");
		mTheme = new com.chinamobile.cmi.jego.ui.theme.Default();
	}

	/**
	 * Lazily creates the shared instance; synchronized so two threads calling it first cannot
	 * build two instances.
	 */
	public static synchronized SkinManager getInstance() {
		if (sInstance == null)
			sInstance = new SkinManager();
		return sInstance;
	}
	
	/**
	 * Clears every observer before adding, so afterwards the list holds only aView; because the
	 * list is then empty the contains check passes and the result is that of ArrayList.add, which
	 * is true.
	 */
	public boolean attachToSubject(View aView) {
		clearFromSubject();
		if (!mObservers.contains(aView)) {
			return mObservers.add(aView);
		}
		return false;
	}

	/**
	 * Returns false if aView was not attached.
	 */
	public boolean detachFromSubject(View aView) {
		return mObservers.remove(aView);
	}

	/**
	 * Always returns true, since the size is zero right after clear.
	 */
	public boolean clearFromSubject() {
		mObservers.clear();
		return mObservers.size() == 0;
	}

	/**
	 * Resolves a color resource id into a packed color value through the application's Resources.
	 */
	public static int getColor(int resid) {
		return mResources.getColor(resid);
	}

	/**
	 * Resolves a color resource into a ColorStateList so selector colors keep their per-state
	 * values.
	 */
	public ColorStateList getTextColor(int resid) {
		return mResources.getColorStateList(resid);
	}
	
	/**
	 * Builds a new Default instance rather than reusing Default.getInstance(), then repaints the
	 * observers through applyTheme(Theme).
	 */
	public boolean applyTheme() {
		this.mTheme = new com.chinamobile.cmi.jego.ui.theme.Default();
		return this.applyTheme(this.mTheme);
	}
	
	/**
	 * Reads sInstance directly when it is set, skipping the synchronized call; otherwise
	 * getInstance creates the instance first.
	 */
	public static final Theme getCurrTheme(){
		return sInstance!=null?sInstance.mTheme:getInstance().mTheme;
	}
	
	/**
	 * Rejects null without touching the current table; otherwise replaces mTheme before
	 * repainting, so initTheme looks ids up in the new table.
	 */
	public boolean applyTheme(Theme aTheme) {
		Logger.v("SkinManager applyTheme() Access");
		if (aTheme == null) {
			Logger.e("can't pass a null theme");
			return false;
		} else {
			mTheme = aTheme;
			// Repaints each attached view tree; since attachToSubject clears the list, that is at
			// most one tree.
			for (View view : mObservers) {
				initTheme(view);
			}
			return true;
		}
	}
	
	/**
	 * change layout view background bitmap and its subView color etc. 修改该layout下所有子view的背景
	 * 和字体;
	 * 
	 */
	public boolean initTheme(View aView) {
		// The root is themed by its own id before its children.
		changeTheme(aView,  0);
		if (aView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) aView;
			int childNumber = vg.getChildCount();
			if (childNumber != 0) {
				for (int i = 0; i < childNumber; i++) {
					View child = vg.getChildAt(i);
					// Nested groups recurse, which themes the group itself at the top of initTheme
					// and then its children, so each descendant is visited once.
					if (child instanceof ViewGroup) {
						initTheme(child);
					} else {
						changeTheme(child,  0);
					}
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Applies only the text color slot, as a ColorStateList, leaving background and image
	 * untouched; always returns true.
	 */
	public boolean changeTextColor(TextView textView) {
		// Reads the third slot, so entries with fewer than three elements or no text color are skipped.
		int[] ret = mTheme.getDrawableID(textView.getId());
		if (ret != null && ret.length > 2 && ret[2] != NO_TEXT_COLOR) {
			textView.setTextColor(getTextColor(ret[2]));
		}
		return true;
	}

	/**
	 * Looks the entry up by the view's own id when layoutId is 0, otherwise by layoutId, so a view
	 * can take an entry stored under a layout key such as R.layout.dial_search_row.
	 */
	public boolean changeTheme(View aView, int layoutId) {
		// Returns false only for a null view; a view with no entry still returns true.
		if (aView == null)
			return false;
		
		int[] ret;
		if (layoutId == 0) {
			ret = mTheme.getDrawableID(aView.getId());
		} else {
			ret = mTheme.getDrawableID(layoutId);
		}
		
		if (ret != null && ret.length > 0) {
			// There is no break until case 1, so length 3 sets the text color, then the image,
			// then the background; length 2 skips text; length 1 sets only the background; any
			// other length changes nothing. For example {R.drawable.blue_main_bg, -1, -1} enters
			// case 3, skips text and image because both slots are -1, and sets the background.
			switch (ret.length) {
			case 3:// text color
				if (ret[2] != NO_TEXT_COLOR) {
					// Button is checked before TextView because it is a TextView subclass; buttons
					// get a single color value while other TextViews get the ColorStateList from
					// getTextColor.
					if (aView instanceof Button) {
						((Button) aView).setTextColor(getColor(ret[2]));
					} else if (aView instanceof TextView) {
						if (getTextColor(ret[2])!=null) {
							((TextView) aView).setTextColor(getTextColor(ret[2]));
						}
						else {
							((TextView) aView).setTextColor(getColor(ret[2]));
						}
						
					}else if(aView instanceof EditText){
						((EditText) aView).setTextColor(getColor(ret[2]));
					} else if (aView instanceof SettingItemView) {
						((SettingItemView) aView).setTextColor(getColor(ret[2]));
					}
				}
			case 2:// front image
				if (ret[1] != NO_FRONT_IMAGE) {
					// ImageButton is an ImageView subclass, so it is tested first; both branches
					// set the same image resource, and other view types ignore this slot.
					if (aView instanceof ImageButton) {
						((ImageButton) aView).setImageResource(ret[1]);
					} else if (aView instanceof ImageView){
						((ImageView) aView).setImageResource(ret[1]);
					}
				}

			case 1:// back image
				// The background slot applies to any View type.
				if (ret[0] != NO_BACK_IMAGE) {
					aView.setBackgroundResource(ret[0]);
				}
				break;

			}
		}
		return true;
	}
	public Theme getmTheme() {
		return mTheme;
	}
	/**
	 * Replaces the table without repainting observers or changing the enum field; the next
	 * changeTheme or initTheme call uses it.
	 */
	public void setmTheme(Theme mTheme) {
		this.mTheme = mTheme;
	}

   /**
    * Chooses a background by the enum field: defBg for DEFAULT, redBg for BLUE. v must be a
    * TextView or the cast throws ClassCastException.
    */
   public void setTextViewBg(View v,int defBg,int redBg,int blueBg){
	   if (SkinManager.getInstance().isDefaultTheme()) {
	   		((TextView) v).setBackgroundResource(defBg);
	   	} else if (SkinManager.getInstance().isBlueTheme()) {
	   		((TextView) v).setBackgroundResource(redBg);
	   	}
   }

   /**
    * Sets defBg under DEFAULT or redBg under BLUE as the ImageView's background, leaving its image
    * alone.
    */
   public void setImageBack(ImageView dimageView,int defBg,int redBg){
	   if (SkinManager.getInstance().isDefaultTheme()) {
		   dimageView.setBackgroundResource(defBg);
	   	} else if (SkinManager.getInstance().isBlueTheme()) {
	   		dimageView.setBackgroundResource(redBg);
	   	}
		 
   }
   
	/**
	 * Picks defaultRes or redRes by the enum field; how the value is used depends on the view
	 * type, checked subclass first: image resource for ImageButton and ImageView, background for
	 * LinearLayout and any other non-TextView, text color for a TextView.
	 */
	public void setViewRes(View v, int defaultRes, int redRes) {
		 if (v instanceof ImageButton) {
		     if (SkinManager.getInstance().isDefaultTheme()) {
		          ((ImageButton) v).setImageResource(defaultRes);
		     } else if ((SkinManager
		             .getInstance().isBlueTheme())) {
		          ((ImageButton) v).setImageResource(
		                     redRes);
		     }
		 } else if (v instanceof ImageView) {
		      if(SkinManager.getInstance().isDefaultTheme()) {
		          ((ImageView) v).setImageResource(defaultRes);
		     } else if ((SkinManager
		             .getInstance().isBlueTheme())) {
		          ((ImageView) v).setImageResource(redRes);
		      }
		  } else if (v instanceof LinearLayout) {
		      if (SkinManager.getInstance().isDefaultTheme()) {
		    	 ((LinearLayout) v).setBackgroundResource(defaultRes);
		      } else if (SkinManager
		              .getInstance().isBlueTheme()) {
		    	 ((LinearLayout) v).setBackgroundResource(redRes);
		     }
		  } else if (v instanceof TextView) {
		      // For a TextView, including Button and EditText, the value goes to
		      // setTextColor(int), which takes a color value, not a resource id, so callers must
		      // pass a resolved color here, such as one from getColor.
		      if(SkinManager.getInstance().isDefaultTheme()) {
		    	  ((TextView) v).setTextColor(defaultRes);
		      } else if ((SkinManager
		              .getInstance().isBlueTheme())) {
		    	 ((TextView) v).setTextColor(redRes);
		      }
		  }else {
			  if(SkinManager.getInstance().isDefaultTheme()) {
		    	 v.setBackgroundResource(defaultRes);
		      } else if ((SkinManager
		              .getInstance().isBlueTheme())) {
		    	 v.setBackgroundResource(redRes);
		      }
		  }
	}
	
	/**
	 * Takes slot 0 of the view's entry from the Default or BlueTheme singleton chosen by the enum
	 * field, bypassing mTheme; it assumes the id has an entry with a background in that singleton.
	 */
	public void setViewDrawable(View v) {

		if (SkinManager.getInstance().isDefaultTheme()) {
			Default theme2 = Default
					.getInstance();
			v.setBackgroundResource(theme2.getDrawableID(v.getId())[0]);

		} else {
			BlueTheme blueTheme = BlueTheme.getInstance();
			v.setBackgroundResource(blueTheme.getDrawableID(v.getId())[0]);
		}
	}

	/**
	 * Writes the skin name under key "theme" in the "skin" preferences file opened with mode 0,
	 * which is Context.MODE_PRIVATE.
	 */
	public void saveTheme(Context context, String value) {
		SharedPreferences prefs = context
				.getSharedPreferences(THEME_NAME, 0);
		SharedPrefenceUtil.putString(prefs.edit(), THEME_KEY, value);
	}

	/**
	 * Reads back what saveTheme stored, returning "default" when nothing was saved.
	 */
	public String getSkinPackage(Context context) {
		SharedPreferences prefs = context
				.getSharedPreferences(THEME_NAME, 0);
		return SharedPrefenceUtil.getString(prefs, THEME_KEY, "default");
	}

	/**
	 * Any value other than DEFAULT maps to "blue"; a null theme throws NullPointerException on
	 * equals.
	 */
	public String getThemeName(THEME theme) {
		return theme.equals(THEME.DEFAULT) ? "default" : "blue";
	}

	/**
	 * Inverse of getThemeName, but any string other than exactly "default", including null or
	 * "Default", maps to BLUE.
	 */
	public THEME getTHEMEName(String theme) {
		return "default".equals(theme) ? THEME.DEFAULT : THEME.BLUE;
	}

	/**
	 * Implemented by code that must react when notifyListeners runs, as it does at the end of
	 * setDefaultTheme.
	 */
	public interface SkinChangeCallBack{
		public void skinChanged();
	}

	/**
	 * Vector keeps add, remove and elementAt each synchronized; registering the same callback
	 * twice stores it twice, so it is also called twice.
	 */
	private Vector<SkinChangeCallBack> listeners = new Vector<SkinChangeCallBack>();

	public void registerDataChangeListener(SkinChangeCallBack status) {
		listeners.addElement(status);
	}

	/**
	 * removeElement drops only the first matching entry.
	 */
	public void removeDataChangeListener(SkinChangeCallBack status) {
		listeners.removeElement(status);
	}

	/**
	 * Calls each callback in registration order; size is re-read on every pass, so a callback
	 * added during the loop is also called.
	 */
	public void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			SkinChangeCallBack sccb= listeners.elementAt(i);
			sccb.skinChanged();
		}
	}
	
	/**
	 * Adds the message-screen entries to the given Default table; called from addDefaultSkin.
	 */
	private void addDefaultSkinMessage(Default theme) {
		theme.put(R.id.im_entry_title, new int[] {
				R.drawable.blue_main_bg2_title, NO_FRONT_IMAGE,
				R.color.tab_color });
		theme.put(R.id.im_face, new int[] {
				R.drawable.d_black_im_face_btn_selector,
				NO_FRONT_IMAGE,
				NO_TEXT_COLOR });
	}
	
	/**
	 * The Default singleton is applied and the enum set before saving and notifying, so listeners
	 * calling isDefaultTheme inside skinChanged already see true.
	 */
	public void setDefaultTheme(Context aContext) {
			applyTheme(Default.getInstance());
			setTheme(THEME.DEFAULT);
			saveTheme(aContext, "default");
			notifyListeners();
	}
	
	/**
	 * Fills the BlueTheme singleton with the entries defined for it here.
	 */
	public void addBlueSkin() {
		setBlueThemeEditorActivity(BlueTheme.getInstance());
	}
	
	/**
	 * Adds the contact editor root background to the BlueTheme table; it is the only entry this
	 * class puts there.
	 */
	private void setBlueThemeEditorActivity(com.chinamobile.cmi.jego.ui.theme.BlueTheme theme) {
		theme.put(R.id.contact_editer_layout_root, new int[] { R.drawable.lan_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
	}
	
	/**
	 * Header background plus nickname and signature text colors for the Default table, called from
	 * addDefaultSkin.
	 */
	private void setDefaultThemeContactDetailActivity(Default theme) {
		// 联系人详情头部
		theme.put(R.id.def_bg_contact_detail_title, new int[] { R.drawable.blue_main_bg2_title,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		//昵称
		theme.put(R.id.contact_rcs_nickname, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_contact_detail_text_name });
		//签名
		theme.put(R.id.rcs_contact_sign, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_contact_detail_text_signature });
	}

	/**
	 * Fills the shared Default instance that setDefaultTheme applies and setViewDrawable reads, so
	 * these entries must be in place before those calls.
	 */
	public void addDefaultSkin() {

		Default theme = com.chinamobile.cmi.jego.ui.theme.Default
				.getInstance();

		// 语音呼出界面的背景
		theme.put(R.id.call_out_title, new int[] { NO_BACK_IMAGE,
				R.drawable.d_topbg_calling, NO_TEXT_COLOR });
		theme.put(R.id.end_call, new int[] { R.drawable.call_bottom_end_call_selector, NO_FRONT_IMAGE,
				NO_TEXT_COLOR });

		// calllog_list_item
		theme.put(R.id.call_dialer_delete,
				new int[] { NO_BACK_IMAGE, R.drawable.icon_dialer_del, NO_TEXT_COLOR });
		// Text-color-only entry: slots 0 and 1 are -1, so a TextView with this id gets only the
		// contact_title color.
		theme.put(R.id.call_local_name, new int[] {
				NO_BACK_IMAGE, NO_FRONT_IMAGE, R.color.contact_title });
		theme.put(R.id.call_last_time, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.rico_button_text });
		
		theme.put(R.id.calllog_detail_layout_root, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.calllog_detail_title_layout,new int[] { R.drawable.blue_main_bg2_title,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.calllog_detail_body_layout, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.calllog_detail_title_date, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_contact_detail_text_name });
		theme.put(R.id.detail_row_call_time,new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_contact_detail_text_name });
		theme.put(R.id.calllog_detail_name, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_contact_detail_text_name });
		theme.put(R.id.calllog_detail_name, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.white });
		setDefaultThemeContactDetailActivity(theme);

		// filesmanager_act 文件群发管理页面
		theme.put(R.id.ll_file_viewer, new int[] { R.drawable.lan_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.media_file, new int[] { R.drawable.filesmanage_tab_normal,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.all_file, new int[] { R.drawable.filesmanage_tab_on,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.path, new int[] { R.drawable.filesmanage_url_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });

		theme.put(R.id.titlebar,
				new int[] { R.drawable.d_top, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.image_share_menubar,
				new int[] { R.drawable.d_button_bj, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.image_share_back,
				new int[] { R.drawable.d_btn_share_image_leftandright, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.image_share_end_call,
				new int[] { R.drawable.d_btn_share_image_middle, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.image_share_end_transfer,
				new int[] { R.drawable.d_btn_share_image_leftandright, NO_FRONT_IMAGE, NO_TEXT_COLOR });

		theme.put(R.id.left,
				new int[] { R.drawable.page_preview, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.right,
				new int[] { R.drawable.page_next, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.rl_image_share,
				new int[] { R.drawable.d_sh_main_bg, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.menubar,
				new int[] { R.drawable.d_button_bj, NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.image_name, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_image_share });
		theme.put(R.id.transfer_time, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_image_share });
		theme.put(R.id.transfer_present, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.d_image_share });

		theme.put(R.id.im_select_title, new int[] {
				R.drawable.blue_main_bg2_title, NO_FRONT_IMAGE,
				NO_TEXT_COLOR });

		theme.put(R.id.black_im_talk_record, new int[] {
				R.drawable.black_im_talk_record_btn_selector,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		//主界面背景
		theme.put(R.id.ll_logo, new int[] {
				R.drawable.d_start_pic,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });
		//联系人给个人分享消息
		addDefaultSkinMessage(theme);

		// Keyed by layout ids rather than view ids; changeTheme reaches these only when called
		// with that layout id as layoutId, since initTheme always passes 0.
		theme.put(R.layout.dial_search_row, new int[] {
				R.drawable.list_item_selector, NO_FRONT_IMAGE,
				NO_TEXT_COLOR });
		theme.put(R.layout.im_msg_history_item, new int[] {
				R.drawable.list_item_selector, NO_FRONT_IMAGE,
				NO_TEXT_COLOR });
		theme.put(R.id.im_list_content, new int[] {
				NO_BACK_IMAGE, NO_FRONT_IMAGE,
				R.color.d_contact_detail_text_signature });
		theme.put(R.id.im_list_time, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.im_delete_time_gray });

		theme.put(R.layout.def_list_im_contact, new int[] {
				R.drawable.d_list_item_selector1, NO_FRONT_IMAGE,
				NO_TEXT_COLOR });
		theme.put(R.id.tv_name, new int[] {
				NO_BACK_IMAGE, NO_FRONT_IMAGE, R.color.contact_title });
		theme.put(R.id.tv_nick_name, new int[] { NO_BACK_IMAGE,
				NO_FRONT_IMAGE, R.color.rico_button_text });
		//联系人在线提示
		theme.put(R.id.contact_list_layout_rcs_header, new int[] {
				R.drawable.toptab_bg,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });

		
		//设置界面头部
		theme.put(R.id.setting_title, new int[] {
				R.drawable.blue_main_bg2_title,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });
		theme.put(R.id.about_setting, new int[] {
				R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });
		
		//设置界面头部
		theme.put(R.id.d_setting_title, new int[] {
				R.drawable.blue_main_bg2_title,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });
		//设置基本信息处理
		theme.put(R.id.itemNameDetail, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.tab_color });
		theme.put(R.id.myAccount, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.tab_color });
		//设置信息处理
		theme.put(R.id.contact_preference_title_head, new int[] {
				R.drawable.d_contact_detail_head,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });
		
		theme.put(R.id.setting_basic_txt, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		theme.put(R.id.tv_config_exit, new int[] {
				R.drawable.d_btn_settings_change,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });	
		
		
		//视频品质处理
		theme.put(R.id.setting_layout_root_base, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		theme.put(R.id.vquality_option, new int[] { R.drawable.d_settings_itembg_down_an,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		theme.put(R.id.vbuddy_option, new int[] { R.drawable.d_settings_itembg_single,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		//图片处理
		theme.put(R.id.vsave_password, new int[] { R.drawable.d_settings_itembg_single_an,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		// Entries with both a background and a text color apply both to a matching view, text
		// color first, through the fall-through in changeTheme.
		theme.put(R.id.vauto_login, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, R.color.black_setting_font});
		theme.put(R.id.is_auto_receive_pic, new int[] { R.drawable.d_settings_itembg_single_an,
				NO_FRONT_IMAGE, R.color.black_setting_font});
		theme.put(R.id.is_auto_receive_file, new int[] { R.drawable.d_settings_itembg_single,
				NO_FRONT_IMAGE, R.color.black_setting_font});
		
		
		//视频品质
		theme.put(R.id.quality_option_txt, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		theme.put(R.id.tvquality_option_choose, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.picture_size_setting_color });
		
		theme.put(R.id.buddy_option_txt, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		theme.put(R.id.tvbuddy_option_choose, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		
		theme.put(R.id.buddy_circle_txt, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		theme.put(R.id.tvbuddy_circle_choose, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		//地理位置
		theme.put(R.id.rl_geo_share, new int[] {R.drawable.d_sh_main_bg,NO_FRONT_IMAGE, NO_TEXT_COLOR }); 
		theme.put(R.id.geo_titlebar, new int[] {R.drawable.d_pic_top_bg,NO_FRONT_IMAGE, NO_TEXT_COLOR }); 
		theme.put(R.id.geo_menubar, new int[] {R.drawable.d_button_bj,NO_FRONT_IMAGE, NO_TEXT_COLOR }); 
		theme.put(R.id.geo_back, new int[] {R.drawable.call_bottom_back_call_geo_selector,NO_FRONT_IMAGE, NO_TEXT_COLOR });
		theme.put(R.id.geo_end_call, new int[] {R.drawable.call_bottom_end_call_geo_selector,NO_FRONT_IMAGE, NO_TEXT_COLOR }); 
		theme.put(R.id.who_name, new int[] {NO_BACK_IMAGE, NO_FRONT_IMAGE, R.color.geo_share_name }); 
		theme.put(R.id.geo_transfer_time, new int[] {NO_BACK_IMAGE, NO_FRONT_IMAGE, R.color.geo_share_time });
		//消息设置
		theme.put(R.id.setting_layout_root_call, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		theme.put(R.id.rece_group_news, new int[] { R.drawable.d_settings_itembg_single_an,
				NO_FRONT_IMAGE, R.color.black_setting_font}); 
		
		
		
		//推荐
		theme.put(R.id.setting_layout_root_recommend, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		theme.put(R.id.lin_recomend_friend, new int[] { R.drawable.d_settings_itembg_single,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		
		theme.put(R.id.lin_service_delivery, new int[] { R.drawable.d_settings_itembg_down_an,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		// Slot 0 holds NO_FRONT_IMAGE, which has the same value -1 as NO_BACK_IMAGE, so no
		// background is set and only the text color applies.
		theme.put(R.id.tv_setting_service_delivery, new int[] { NO_FRONT_IMAGE,
				NO_FRONT_IMAGE, R.color.black_setting_font});
		
		
		theme.put(R.id.lin_config_default, new int[] { R.drawable.d_settings_itembg_single,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		theme.put(R.id.tv_config_default, new int[] { NO_FRONT_IMAGE,
				NO_FRONT_IMAGE, R.color.black_setting_font});
		
		
		
		theme.put(R.id.lin_setting_help, new int[] { R.drawable.d_settings_itembg_down_an,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		//同步
		theme.put(R.id.lin_sync_local_contacts, new int[] { R.drawable.d_settings_itembg_single_an,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		theme.put(R.id.vsync_circle, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		
		theme.put(R.id.is_twoway_sync, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		
		theme.put(R.id.is_sync_contactHeadImage, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, NO_TEXT_COLOR});
		
		//同步
		theme.put(R.id.tv_sync_local_contacts, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		theme.put(R.id.sync_circle_txt, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		theme.put(R.id.tvbuddy_circle_choose, new int[] {
				NO_BACK_IMAGE,
				NO_FRONT_IMAGE,R.color.black_setting_font });
		
		theme.put(R.id.is_sync_network_contacts, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		
		theme.put(R.id.is_twoway_sync, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, R.color.black_setting_font});
		
		
		theme.put(R.id.is_sync_contactHeadImage, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		
		
		theme.put(R.id.is_sync_network_contacts, new int[] { R.drawable.d_settings_itembg_middle_an,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		
		
		//设置帮助
		theme.put(R.id.lin_root_help, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		
		theme.put(R.id.tv_editor, new int[] { NO_FRONT_IMAGE,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		theme.put(R.id.copyright_3, new int[] { NO_FRONT_IMAGE,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		theme.put(R.id.tv_time, new int[] { NO_FRONT_IMAGE,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		
		
		theme.put(R.id.lin_root_help, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		
		theme.put(R.id.tv_help, new int[] { NO_FRONT_IMAGE,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		
		theme.put(R.id.tv_help_text, new int[] { NO_FRONT_IMAGE,
				NO_FRONT_IMAGE, R.color.black_setting_font });
		
		
		//未认证好友
		theme.put(R.id.unbuddy_title, new int[] {
				R.drawable.blue_main_bg2_title,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });
		//语音邮箱
		theme.put(R.id.voice_mail_layout_root, new int[] {
				R.drawable.blue_main_bg,
				NO_FRONT_IMAGE,NO_TEXT_COLOR });
		//语音邮箱
		theme.put(R.id.voice_mail_title_layout, new int[] { R.drawable.blue_main_bg2_title,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		//语音邮箱
		theme.put(R.id.voice_mail_body_layout, new int[] { R.drawable.blue_main_bg,
				NO_FRONT_IMAGE, NO_TEXT_COLOR });
		
	}
	
}
