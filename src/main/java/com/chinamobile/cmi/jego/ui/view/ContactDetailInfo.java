/*
 * Builds a contact's detail page as a vertical stack of rows: phone numbers, each with a fold-out
 * action drawer, then email, address and memo rows with thin spacer lines between groups, and in
 * the suggestion view a nickname, homepage and signature block. Each initData variant and
 * initSuggestionData empties the layout and rebuilds it. createPhone chooses which phone's drawer
 * starts open, and createOnePhone builds each row and wires its click handler through
 * setPopupContact. Two maps are shared: phoneViews, keyed by phone id, lets closeOtherPhoneRico
 * and updateOnePhone find rows; contactViews, keyed by 1-based build order, lets a drawer
 * animation slide the rows below it. The updateRcsPhone and updateRCSInfo refreshes only work on
 * rows an earlier build created, and DrawerManager together with the isDrawing flag keeps taps
 * from stacking drawers or animations.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Address;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactGroupInfo;
import com.chinamobile.cmi.jego.bean.contact.Mail;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.contact.Web;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NewFaceUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactDetailInfo extends LinearLayout
{
    private final static String   TAG                = "ContactDetailInfo";
    private LayoutInflater        mLi;
    private LinearLayout          grouplayout        = null;
    private LinearLayout          homePagelayout     = null;
    private Activity        activity            = null;
    /**
     * Detail rows (phones, emails, addresses, memo) keyed 1, 2, 3… in the order they were added;
     * spacer lines and grid images are not stored. The click handler walks the keys after a row's
     * own key to animate the rows beneath it.
     */
    private Map<Integer, View>    contactViews       = new HashMap<Integer, View>();
    /**
     * Last key used in contactViews; it is incremented before each put, so the first row gets key
     * 1.
     */
    private int                   viewIndex          = 0;
    /**
     * Position in the contact's phone list of the phone whose drawer a refresh should open, or -1
     * when no phone is an RCS friend; set by showWhichPhone.
     */
    private int                   friendPhoneIndex   = -1;         
    /**
     * Position of the phone with the largest date, which is the phone whose number gets the used
     * colour on refresh.
     */
    private int                   newestPhoneIndex   = 0;        
    /**
     * Becomes true on any tap on a phone row and is reset by initData; once true, updateOnePhone
     * skips its automatic RCS-friend opening so a refresh does not undo the user's choice.
     */
    private Boolean               userHadSelect      = false;
    /**
     * Whether any phone with a non-empty number is an RCS friend, as computed by the last
     * showWhichPhone call.
     */
    private Boolean               isHaveRcseFriend   = false;
    private int                   maxheight          = (int)getResources().getDimension(R.dimen.rico_phoneNum_max_height);
    private int                   minheight          = (int)getResources().getDimension(R.dimen.rico_phoneNum_min_height);
    /**
     * Tracks the single drawer opened through it, so opening a new one hides the previous one.
     */
    private DrawerManager         drawerManager      = new DrawerManager();
    /**
     * True from the start to the end of a drawer animation; taps that arrive in between are
     * ignored so two animations never overlap on the same rows.
     */
    private boolean               isDrawing;
    private Context               mContext;
    /**
     * Phone rows keyed by phone id; a second row with the same id replaces the first in the map,
     * though both stay on screen.
     */
    private Map<Long, View>       phoneViews;
    
    /**
     * Code constructor; phoneViews must exist before any build method runs, because every phone
     * row registers itself there.
     */
    public ContactDetailInfo(Context context)
    {
        super(context);
        mContext = context;
        phoneViews = new HashMap<Long, View>();
        init(context);
    }
    
    /**
     * Constructor used when the view is inflated from XML; it does the same setup as the code
     * constructor.
     */
    public ContactDetailInfo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        phoneViews = new HashMap<Long, View>();
        init(context);
    }
    
    /**
     * Creates the inflater that every create method uses to build rows, so it has to run before
     * any of them.
     */
    private void init(Context mContext)
    {
        mLi = LayoutInflater.from(mContext);
    }
    
    /**
     * popupLayout show when click the phone.
     * 
     * @param phonenumberLayout
     * @param popupLayout
     * @param rico_popup_status
     * @param phoneId
     * @param index
     */
    private void setPopupContact(View phonenumberLayout, final LinearLayout popupLayout, final ImageView
                    rico_popup_status, final long phoneId, final int index)
    {
        // Toggles this row's drawer: a GONE drawer is opened with the pull animation, and a
        // visible one plays the push animation and is hidden when that animation ends.
        phonenumberLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While a call is active the rows do not expand; createOnePhone also hides the
                // arrow in that state.
                if (CallManager.getInstance().hasCall())
                {
                    return;
                }
                if (isDrawing)
                {
                    return;
                }
                userHadSelect = true;
                // GONE means the drawer is closed, so this branch opens it.
                if (popupLayout.getVisibility() == View.GONE)
                {
                    LoggerUtil.d("GRP", TAG, "onClick", "ContactDetailInfo" + " : " + "gone");
                    // openDrawer hides whichever drawer was recorded as open and shows this one
                    // before the animation starts, so the animation plays on a visible view.
                    drawerManager.openDrawer(popupLayout);
                    Animation pullAnimation = AnimationUtils.loadAnimation(mContext, R.anim.drawer_pull);
                    popupLayout.clearAnimation();
                    popupLayout.startAnimation(pullAnimation);
                    
                    // Keys run 1..viewIndex with no gaps, so size() equals the last key. For
                    // example, a tap on row 2 of 5 animates rows 3, 4 and 5, which moves the
                    // content below along with the drawer.
                    for (int i = index + 1; i <= contactViews.size(); i++)
                    {
                        contactViews.get(i).clearAnimation();
                        contactViews.get(i).startAnimation(pullAnimation);
                    }
                    
                    // Right after openDrawer the drawer is visible, so the row and drawer get the
                    // joined up/down backgrounds and the arrow points up.
                    if (popupLayout.getVisibility() == View.VISIBLE)
                    {
                        phonenumberLayout.setBackgroundResource(R.drawable.contact_detail_itembg_up);
                        popupLayout.setBackgroundResource(R.drawable.contact_detail_itembg_down);
                        rico_popup_status.setBackgroundResource(R.drawable.d_shangfu);
                    }
                    else
                    {
                        phonenumberLayout.setBackgroundResource(R.drawable.d_contact_detail_itembg_single);
                    }
                    
                    // The listener is attached after startAnimation but before the next frame is
                    // drawn, so onAnimationStart still fires and sets isDrawing.
                    pullAnimation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            isDrawing = true;
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // If something hid the drawer while it was animating, the row goes
                            // back to the standalone background.
                            if (popupLayout.getVisibility() == View.GONE)
                            {
                                phonenumberLayout.setBackgroundResource(R.drawable.d_contact_detail_itembg_single);
                            }
                            isDrawing = false;
                        }
                    });
                    
                    // openDrawer only hides the previous drawer; this call also resets every other
                    // row's arrow and background.
                    closeOtherPhoneRico(phoneId);
                    
                }
                else
                {
                    // Closing path. openDrawer keeps the drawer visible so the push animation can
                    // be seen; the drawer is only hidden in onAnimationEnd.
                    LoggerUtil.d("GRP", TAG, "onClick", "ContactDetailInfo" + " : " + "show");
                    rico_popup_status.setBackgroundResource(R.drawable.d_xiala);
                    drawerManager.openDrawer(popupLayout);
                    Animation pushAnimation = AnimationUtils.loadAnimation(mContext, R.anim.drawer_push);
                    popupLayout.clearAnimation();
                    popupLayout.startAnimation(pushAnimation);
                    
                    for (int i = index + 1; i <= contactViews.size(); i++)
                    {
                        contactViews.get(i).clearAnimation();
                        contactViews.get(i).startAnimation(pushAnimation);
                    }
                    
                    pushAnimation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            isDrawing = true;
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // closeDrawer hides the drawer and clears DrawerManager's record, so
                            // the next openDrawer hides nothing.
                            drawerManager.closeDrawer(popupLayout);
                            phonenumberLayout.setBackgroundResource(R.drawable.d_contact_detail_itembg_single);
                            isDrawing = false;
                        }
                    });
                }
                
            }
        });
        
    }
    
    /**
     * when show one, close others.
     * 
     * @param phoneId
     */
    private void closeOtherPhoneRico(long phoneId)
    {
        // For every row in phoneViews except phoneId, points the arrow down, hides the drawer and
        // restores the standalone background. It does not change DrawerManager's record.
        LoggerUtil.d("GRP", TAG, "closeOtherPhoneRico", "closeOtherPhoneRico" + phoneId);
        
        Set<Long> ids = phoneViews.keySet();
        for (Long id : ids)
        {
            if (!id.equals(phoneId))
            {
                phoneViews.get(id).findViewById(R.id.rico_popup_status).setBackgroundResource(R.drawable.d_xiala);
                phoneViews.get(id).findViewById(R.id.contact_drawer).setVisibility(View.GONE);
                phoneViews.get(id).findViewById(R.id.rico_phonenumberLayout)
                .setBackgroundResource(R.drawable.d_contact_detail_itembg_single);
            }
        }
    }
    
    /**
     * Build the detail view from the contact's phones, mails, addresses and memo.
     * @param contactAll
     * @param queryNumber query option contact number.
     */
    public boolean initData(ContactAllInfo contactAll, String queryNumber, Activity mcontext, boolean isFromIm)
    {
        // Rebuild order: a grid image and the phone rows if there are phones, a spacer, then
        // email, address and memo rows. Always returns false. When isFromIm is true it is passed
        // to createPhone as userHadClicked, so only the phone matching queryNumber opens.
        LoggerUtil.d("GRP", TAG, "initData", "phonenumber : " + queryNumber + " isFromIm : " + isFromIm);
        userHadSelect = false;
        viewIndex = 0;
        // Existing child views and the id map are cleared before rebuilding; contactViews keys
        // restart at 1 because viewIndex was reset just above, so new rows overwrite the old
        // entries.
        this.removeAllViews();
        clearViews();
        this.activity = mcontext;
        List<Phone> phones = contactAll.getPhones();
        // A resource id of 0 passed to setBackgroundResource gives the grid image no background.
        int topresid = 0;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row fills the width and sizes its
        // height to its content.
        LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(-1, -2);
        
        if (phones != null && phones.size() > 0)
        { 
            createPhoneGrid(topresid, paramsItem);
            createPhone(phones, contactAll.getContactInfo().getName(), paramsItem, isFromIm, queryNumber);
        }

        createline();
        int sumOther = GetSumOther(contactAll); 
        CreateOthers(contactAll, paramsItem, sumOther);
        
        return false;
    }
    
    /**
     * Rebuilds only when UIUtity.isRCSFriend is false for this phone, giving one RCS-E phone row
     * framed by grid images, then the other fields; otherwise the current views stay as they are
     * and only userHadSelect is reset. Always returns false.
     */
    public boolean initData(ContactAllInfo contactAll, Phone phoneDetailInfo, Activity mcontext, int rcsFrameworkType)
    {        
        userHadSelect = false;
        if (!UIUtity.isRCSFriend(phoneDetailInfo, rcsFrameworkType))
        {
            this.removeAllViews();
            clearViews();
            this.activity = mcontext;
            LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(-1, -2);
            createPhoneGrid(0, paramsItem);
            // This row's drawer is shown directly rather than through DrawerManager, and the row
            // is not added to contactViews.
            createRCS_E_Phone(phoneDetailInfo, paramsItem);
            createPhoneGrid(0, paramsItem);
            createline();        
            int sumOther = GetSumOther(contactAll); 
            CreateOthers(contactAll, paramsItem, sumOther);            
        }
        
        return false;
    }
    
    /**
     * Inflates the local info block and appends it with the given params.
     */
    private void createLocalInfo(LinearLayout.LayoutParams params)
    {
        LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.black_buddy_local_info, null);
        this.addView(ll, params);
    }

    /**
     * Appends email rows, then address rows, then the memo. A spacer follows the email or address
     * group whenever its list is non-empty, even if every entry in it turns out to be blank and is
     * skipped. No rows are built here for web entries.
     */
    private void CreateOthers(ContactAllInfo contactAll, LinearLayout.LayoutParams paramsTop, int sumOther)
    {
        int sumCount = 0;
        List<Mail> mailInfos = contactAll.getMails();
        if (mailInfos != null && mailInfos.size() > 0)
        {
            sumCount = createEmail(mailInfos, paramsTop, sumOther, sumCount);
            createline();
        }
        
        List<Address> addressInfos = contactAll.getAddresses();
        if (addressInfos != null && addressInfos.size() > 0)
        {
            sumCount = createAddress(addressInfos, paramsTop, sumOther, sumCount);
            createline();
        }
        String memo = contactAll.getContactInfo().getMemo();
        if (memo != null)
        {
            // Removes an embedded HTCData block. Without DOTALL, '.' stops at line breaks, so only
            // a block on one line is removed; "call back<HTCData>x</HTCData>" becomes "call back".
            // The greedy match also removes any text between the first opening tag and the last
            // closing tag on that line.
            memo = memo.replaceAll("<HTCData>.*</HTCData>", "");
            memo = memo.trim();
            // A memo that was only whitespace or an HTCData block gets no row.
            if (memo.length() > 0)
            {
                sumCount = createMemo(memo, paramsTop, sumOther, sumCount);
            }
        }
    }

    /**
     * Calculate the number of mailAdress and memo and webUrl and address
     * 
     * @param contactAllInfo
     * @return
     */
    private int GetSumOther(ContactAllInfo contactAllInfo)
    {
        // Counts non-empty web URLs, email addresses, address locations and the raw memo. The memo
        // is tested before HTCData stripping, so a memo holding only an HTCData block still adds
        // 1; for example, one URL, two mails with one blank, and such a memo gives 3.
        int sumOther = 0;
        
        List<Web> webInfos = contactAllInfo.getWebs();
        if (webInfos != null && webInfos.size() > 0)
        {
            for (int i = 0; i < webInfos.size(); i++)
            {
                if (webInfos.get(i).getUrl() != null && webInfos.get(i).getUrl().length() > 0)
                {
                    sumOther++;
                }
            }
        }
        
        List<Mail> mailInfos = contactAllInfo.getMails();
        if (mailInfos != null)
        {
            
            for (int i = 0; i < mailInfos.size(); i++)
            {
                if (mailInfos.get(i).getAddress() != null && mailInfos.get(i).getAddress().length() > 0)
                {
                    sumOther++;
                }
            }
        }
        
        List<Address> addressInfos = contactAllInfo.getAddresses();
        if (addressInfos != null)
        {
            for (int i = 0; i < addressInfos.size(); i++)
            {
                if (addressInfos.get(i).getLocation() != null && addressInfos.get(i).getLocation().length() > 0)
                {
                    sumOther++;
                }
            }
        }
        
        String memo = contactAllInfo.getContactInfo().getMemo();
        if (memo != null && memo.length() > 0)
        {
            sumOther++;
        }
        
        return sumOther;
    }

    /**
     * Adds one row per address with a non-empty location, showing the address label and the
     * location text; the rows have no click action. Returns sumCount plus the number of rows
     * added.
     */
    private int createAddress(List<Address> addressInfos, LinearLayout.LayoutParams paramsTop, int sumOther, int sumCount)
    {
        for (int i = 0; i < addressInfos.size(); i++)
        {
            if (addressInfos.get(i).getLocation() == null || addressInfos.get(i).getLocation().length() == 0)
            {
                continue;
            }
            LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.black_contact_detail_include, null);
            LinearLayout layout = (LinearLayout)ll.findViewById(R.id.rico_phonenumberLayout);
            sumCount = sumCount + 1;
            
            TextView tag = (TextView)ll.findViewById(R.id.rico_phoneNumerimg);
            tag.setText(R.string.contact_detail_address);
            
            TextView detail = (TextView)ll.findViewById(R.id.rico_userphone_tv);
            detail.setText(addressInfos.get(i).getLocation());
            
            addView(ll, paramsTop);
            viewIndex++;
            contactViews.put(viewIndex, ll);
        }
        return sumCount;
    }

    /**
     * Adds a single memo row with the already stripped and trimmed text and returns sumCount + 1.
     */
    private int createMemo(String memo, LinearLayout.LayoutParams paramsTop, int sumOther, int sumCount)
    {
        LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.black_contact_detail_include, null); 
        LinearLayout layout = (LinearLayout)ll.findViewById(R.id.rico_phonenumberLayout);
        sumCount = sumCount + 1;
        
        TextView tag = (TextView)ll.findViewById(R.id.rico_phoneNumerimg);
        tag.setText(R.string.contact_detail_memo);
        
        TextView detail = (TextView)ll.findViewById(R.id.rico_userphone_tv);
        detail.setText(memo);
        
        addView(ll, paramsTop);
        viewIndex++;
        contactViews.put(viewIndex, ll);
        
        return sumCount;
    }
    
    /**
     * Adds one row per non-empty email address; tapping the text opens a mail composer addressed
     * to it. Returns sumCount plus the number of rows added.
     */
    private int createEmail(List<Mail> mailInfos, LinearLayout.LayoutParams paramsTop, int sumOther, int sumCount)
    {
        for (int i = 0; i < mailInfos.size(); i++)
        {
            if (mailInfos.get(i).getAddress() == null || mailInfos.get(i).getAddress().length() <= 0)
            {
                continue;
            }
            LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.black_contact_detail_include, null);
            LinearLayout layout = (LinearLayout)ll.findViewById(R.id.rico_phonenumberLayout);
            
            sumCount = sumCount + 1;
            
            TextView tag = (TextView)ll.findViewById(R.id.rico_phoneNumerimg);
            tag.setText(R.string.contact_detail_email);
            
            final TextView detail = (TextView)ll.findViewById(R.id.rico_userphone_tv);
            // A new final copy is made for each iteration, so each row's listener keeps its own
            // address.
            final String emailTo = mailInfos.get(i).getAddress();
            detail.setText(emailTo);
            detail.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    sendMail(emailTo, "", "");
                }
            });
            addView(ll, paramsTop);
            viewIndex++;
            contactViews.put(viewIndex, ll);
        }
        return sumCount;
    }
    
    /**
     * Opens a chooser of apps that handle a mailto URI, with the given subject and body. The
     * address is added to the URI by plain concatenation, without encoding.
     */
    private void sendMail(String to, String title, String content)
    {
        LoggerUtil.d("GRP", TAG, "sendMail", "SendMail(): " + to);
        final Uri mailto = Uri.parse("mailto:" + to);
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailto);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // Android requires NEW_TASK when startActivity is called from a context that is not an
        // Activity, which mContext may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            mContext.startActivity(Intent.createChooser(intent, ""));
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            LoggerUtil.e("GRP", TAG, "sendMail", "Your device do not support sending mail");
        }
    }
    
    /**
     * Chooses a grouped-row background from the total row count sumOther and the 0-based position
     * sumCount. With one row it uses single. With two rows, 0 gets up and 1 gets down. With four
     * rows, 0 gets up, 3 gets down, and 1 and 2 get middle.
     */
    void SetItemBackgrand(int sumOther, int sumCount, LinearLayout layout)
    {
        if (sumOther == 1)
        {
            layout.setBackgroundResource(R.drawable.d_contact_detail_itembg_single_selector);
        }
        else if (sumOther == 2)
        {
            if (sumCount == 0)
            {
                layout.setBackgroundResource(R.drawable.d_contact_detail_itembg_up_selector);
            }
            else
            {
                layout.setBackgroundResource(R.drawable.d_contact_detail_itembg_down_selector);
            }
        }
        else
        {
            if (sumCount == 0)
            {
                layout.setBackgroundResource(R.drawable.d_contact_detail_itembg_up_selector);
            }
            else if (sumCount == (sumOther - 1))
            {
                layout.setBackgroundResource(R.drawable.d_contact_detail_itembg_down_selector);
            }
            else
            {
                layout.setBackgroundResource(R.drawable.d_contact_detail_itembg_middle_selector);
            }
        }
    }
    
    /**
     * Get contact group name,if is defaultgroup, returnName is stranger or
     * contact.
     * 
     * @param contact.
     * @param groupName.
     */
    private void setGroupName(ContactAllInfo contact, TextView groupName)
    {
        // Default groups named CONTACT or STRANGER show their localized labels; any other default
        // group name leaves the text unchanged, and a custom group shows its own name. Nothing is
        // set if the group is missing or unnamed.
        ContactGroupInfo group = ContactManager.getInstance().getGroupInfoById(contact.getContactInfo().getGroupId(),
                mContext);
        if (group != null && !StringUtil.isEmpty(group.getName()))
        {
            if (group.isDefaultgroup())
            {
                String name = group.getName();
                if (name.equals("CONTACT"))
                {
                    groupName.setText(mContext.getString(R.string.contact_detault_group));
                }
                else if (name.equals("STRANGER"))
                {
                    groupName.setText(mContext.getString(R.string.comm_stranger_list));
                }
            }
            else
            {
                groupName.setText(group.getName());
            }
        }
    }
    
    /**
     * Refresh group
     * 
     * @param contact
     */
    public void updateGroup(ContactAllInfo contact)
    {
        // Returns early when the group is missing or unnamed. grouplayout is inflated on the first
        // call and reused after that, and its text is refreshed through setGroupName.
        if (contact != null)
        {
            
            ContactGroupInfo group = ContactManager.getInstance().getGroupInfoById(contact.getContactInfo().getGroupId(),
                    mContext);
            if (group == null || StringUtil.isEmpty(group.getName()))
            {
                return;
            }
            if (grouplayout == null)
            {
                grouplayout = (LinearLayout)mLi.inflate(R.layout.black_contact_detail_include, null);
            }
            TextView groupName = (TextView)grouplayout.findViewById(R.id.rico_userphone_tv);
            setGroupName(contact, groupName);
        }
    }
    
    /**
     * Refresh the phones matching queryOptionNum
     * @param contact
     */
    public void updateRcsPhone(ContactAllInfo contact, String queryOptionNum, boolean isFromIm)
    {
        // Refreshes only the phone rows whose number or RCS number equals queryOptionNum, matching
        // case-sensitively, unlike createOnePhone's case-insensitive match. It works on rows from
        // an earlier build and needs a non-null queryOptionNum.
        if (contact != null)
        {
            // Recomputes friendPhoneIndex, newestPhoneIndex and isHaveRcseFriend from the
            // ContactManager phone list, which the loop below indexes with the same positions.
            showWhichPhone(contact);
            List<Phone> phones = ContactManager.getInstance().getPhoneListByContactId(contact.getContactInfo().getId());
            for (int i = 0; i < phones.size(); i++)
            {
                Phone phone = phones.get(i);
                if (queryOptionNum.equals(phone.getNumber()) || queryOptionNum.equals(phone.getRCSNumber()))
                {
                    updateOnePhone(contact, phones.get(i), friendPhoneIndex == i, isHaveRcseFriend, isFromIm, newestPhoneIndex == i);
                }
            }
        }
    }
    
    /**
     * Refresh all phones of the contact
     * @param contact
     */
    public void updateRcsPhone(ContactAllInfo contact, boolean isFromIm)
    {
        // Same as the query overload, but it refreshes every phone the ContactManager list returns
        // for this contact.
        if (contact != null)
        {
            showWhichPhone(contact);
            List<Phone> phones = ContactManager.getInstance().getPhoneListByContactId(contact.getContactInfo().getId());
            for (int i = 0; i < phones.size(); i++)
            {
                updateOnePhone(contact, phones.get(i), friendPhoneIndex == i, isHaveRcseFriend, isFromIm, newestPhoneIndex == i);
            }
        }
    }
    
    /**
     * show which phone layout should be opened when open contact detail page. 
     * @param contact
     */
    private void showWhichPhone(ContactAllInfo contact)
    {
        // Applies the same choice as createPhone. Phones with empty numbers are skipped; the
        // newest phone is the one with the strictly largest date, so ties keep the earlier one;
        // the friend is the first RCS friend, replaced by the newest phone if that one is a
        // friend. For example, A(date 5, friend), B(9, not friend), C(7, friend) gives newest 1
        // and friend 0.
        friendPhoneIndex  = -1;
        newestPhoneIndex  = 0;
        isHaveRcseFriend  = false;
        long date = 0;
        List<Phone> phones = ContactManager.getInstance().getPhoneListByContactId(contact.getContactInfo().getId());
        for(int i = 0; i < phones.size(); i++)
        {
            String number = phones.get(i).getNumber();
            if (TextUtils.isEmpty(number))
            {
                continue;
            }
            long phoneDate = phones.get(i).getDate();
            if (date < phoneDate)
            {
                date =  phoneDate;
                // newestPhoneIndex is reset to 0 at the start, so if no phone has a date above 0 it
                // stays 0, as expansionIndex does in createPhone.
                newestPhoneIndex = i;
            }
           
            if (phones.get(i).getIsRcseFriend() && !isHaveRcseFriend)
            {
                isHaveRcseFriend = true;
                friendPhoneIndex = i;
            }
        }
        
        // The size check avoids indexing an empty list; with no positive dates this tests phone 0,
        // even if that phone's number is empty.
        if (phones.size() > 0 && phones.get(newestPhoneIndex).getIsRcseFriend())
        {
            friendPhoneIndex = newestPhoneIndex;
        }
    }
    
    /**
     * Looks up the row by phone id and does nothing if no row exists. Otherwise it refreshes the
     * drawer's phone and icons, the number colour, and the relation icon, and may open the drawer.
     * The isHaveRcseFriend parameter hides the field of the same name inside this method.
     */
    private void updateOnePhone(ContactAllInfo contact, Phone phone, boolean isExpan, boolean isHaveRcseFriend, boolean isFromIm, boolean isLatestPhone)
    {
        LoggerUtil.d("GRP", TAG, "updateOnePhone", "isExpansion : " + isExpan + " isHaveRcseFriend : " + isHaveRcseFriend
                + " userHadSelect : " + userHadSelect + " highlight : " + isLatestPhone);
        View v = phoneViews.get(phone.getId());
        if (v != null)
        {
            ImageView phoneRico = (ImageView)v.findViewById(R.id.rico_logo_rico);
            ImageView popupStatus = (ImageView)v.findViewById(R.id.rico_popup_status);
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.rico_phonenumberLayout);
            TextView phoneNum = (TextView)v.findViewById(R.id.rico_userphone_tv);
            final FunctionIconInfo popupLayout = (FunctionIconInfo)v.findViewById(R.id.contact_drawer);
            popupLayout.setPhone(phone);
            popupLayout.updateIconStatus();
            // Only the newest phone can get the used colour, and only if its date is non-zero;
            // every other phone is set back to black.
            if (isLatestPhone)
            {
                setNumberColor(phoneNum, phone);
            }
            else
            {
                phoneNum.setTextColor(getContext().getResources().getColor(R.color.black));
            }
            // A resource id of 0 means the phone has no RCS relation, so the icon keeps its space
            // but is not shown.
            int RcsRelationIconResource = UIUtity.getPhoneRelationIconResource(phone);
            if (RcsRelationIconResource == 0)
            {
                phoneRico.setVisibility(View.INVISIBLE);
            }
            else
            {
                // The drawer opens automatically only when the page was not opened from IM, the
                // user has not tapped a row, the contact has an RCS friend, and this phone is the
                // one chosen to expand.
                if (!isFromIm && !userHadSelect && isHaveRcseFriend && isExpan)
                {
                    popupStatus.setBackgroundResource(R.drawable.d_shangfu);
                    drawerManager.openDrawer(popupLayout);
                    layout.setBackgroundResource(R.drawable.contact_detail_itembg_up);
                    popupLayout.setBackgroundResource(R.drawable.contact_detail_itembg_down);
                    closeOtherPhoneRico(phone.getId());

                }
                
                phoneRico.setVisibility(View.VISIBLE);
                phoneRico.setBackgroundResource(RcsRelationIconResource);
                
            }
            // During a call the arrow and drawer are hidden and the row goes back to the
            // standalone background; DrawerManager's record is left unchanged.
            if (CallManager.getInstance().hasCall())
            {
                popupStatus.setVisibility(View.GONE);
                layout.setBackgroundResource(R.drawable.d_contact_detail_itembg_single);
                popupLayout.setVisibility(View.GONE);
            }
            else
            {
                // An arrow hidden earlier, for example during a call, comes back once no call is
                // active, and the chosen phone's drawer opens again.
                if (popupStatus.getVisibility() == View.GONE && isExpan)
                {
                    popupStatus.setBackgroundResource(R.drawable.d_shangfu);
                    popupStatus.setVisibility(View.VISIBLE);
                    drawerManager.openDrawer(popupLayout);
                    layout.setBackgroundResource(R.drawable.contact_detail_itembg_up);
                    popupLayout.setBackgroundResource(R.drawable.contact_detail_itembg_down);
                    closeOtherPhoneRico(phone.getId());
                }
            }
        }
    }
    
    /**
     * Chooses the row to expand and the first RCS friend in the same way as showWhichPhone, then
     * builds the rows that have numbers with position types 1 (only row), 2 (first), 3 (middle)
     * and 4 (last), with spacers between them. For valid positions 0, 2 and 3 it builds 0 as type
     * 2, a line, 2 as type 3, a line, and 3 as type 4. Always returns true.
     */
    private boolean createPhone(List<Phone> phones, String contactName, LinearLayout.LayoutParams paramsItem, boolean userHadClicked, String queryNumber)
    {
        int phonesSize = phones.size();
        long date = 0;
        int expansionIndex = 0;
        int phoneIndex;
        int index = -1;
        Boolean hadRcseFriend = false;
        
        // Positions of phones with non-empty numbers, in list order; only these get rows.
        ArrayList<Integer> availabeIndexs = new ArrayList<Integer>();
        
        for (int i = 0; i < phonesSize; i++)
        {
            String number = phones.get(i).getNumber();
            if (TextUtils.isEmpty(number))
            {
                continue;
            }
            
            long phoneDate = phones.get(i).getDate();
            // The strict comparison keeps the first phone among equal dates; if no date is above
            // 0, expansionIndex stays 0.
            if (date < phoneDate)
            {
                date =  phoneDate;
                expansionIndex = i;
            }
           
            // Only the first RCS friend sets index; later friends are ignored.
            if (phones.get(i).getIsRcseFriend() && !hadRcseFriend)
            {
                hadRcseFriend = true;
                index = i;
            }
            
            availabeIndexs.add(i);
        }
        
        // If the newest phone is itself an RCS friend, it replaces the first friend as the one to
        // open.
        if (phones.size() > 0 && phones.get(expansionIndex).getIsRcseFriend())
        {
            index = expansionIndex;
        }
        
        int eachCount = availabeIndexs.size();
        
        if (eachCount >= 1)
        {
            if (eachCount == 1)
            {
                
                phoneIndex = availabeIndexs.get(0);
                createOnePhone(phones.get(phoneIndex), contactName, paramsItem, 1, expansionIndex == phoneIndex,
                        index == phoneIndex, hadRcseFriend, userHadClicked, queryNumber);
            }
            else if (eachCount > 1)
            {
                phoneIndex = availabeIndexs.get(0);
                createOnePhone(phones.get(phoneIndex), contactName, paramsItem, 2, expansionIndex == phoneIndex,
                        index == phoneIndex, hadRcseFriend, userHadClicked, queryNumber);
                createline();
                
                // Runs for positions 1..eachCount-2, so with exactly two phones it is skipped and
                // the rows are first and last with one spacer between them.
                for (int i = 1; i < eachCount - 1; i++)
                {
                    phoneIndex = availabeIndexs.get(i);
                    createOnePhone(phones.get(phoneIndex), contactName, paramsItem, 3, expansionIndex == phoneIndex,
                            index == phoneIndex, hadRcseFriend, userHadClicked, queryNumber);
                    createline();
                }
                
                phoneIndex = availabeIndexs.get(eachCount - 1);
                createOnePhone(phones.get(phoneIndex), contactName, paramsItem, 4, expansionIndex == phoneIndex,
                        index == phoneIndex, hadRcseFriend, userHadClicked, queryNumber);
            }
        }
        
        return true;
    }
    
    /**
     * A date of 0 is taken to mean the number has never been used, and the current colour is left
     * unchanged.
     */
    private void setNumberColor(TextView phoneNum, Phone phone)
    {
        if (0 != phone.getDate())
        {
            phoneNum.setTextColor(getContext().getResources().getColor(R.color.contact_used_phone));
        }
    }

    /**
     * Builds one phone row: a background by position type, a drawer that starts hidden, the
     * number, a decision on whether to open the drawer now, registration in contactViews and
     * phoneViews, the tap handler and the relation icon. The row is then appended. Open rule: if
     * hadUserClicked, the phone matching queryNumber opens; else if the contact has a friend, the
     * chosen friend phone opens; otherwise the newest phone opens. Always returns true.
     */
    private boolean createOnePhone(Phone phone, String contactName, LinearLayout.LayoutParams paramsItem, int eachCount,
            boolean isExpansionRico, boolean isHadRcseFriend, boolean hadRcseFriend, boolean hadUserClicked, String queryNumber)
    {   LoggerUtil.d("GRP", TAG, "createOnePhone", "createOnePhone:" + phone.getNumber() + "----indexType:"+eachCount);
        AbsoluteLayout ll = (AbsoluteLayout)mLi.inflate(R.layout.black_contact_detail_phone_include, null);
        LinearLayout phonenumberLayout = (LinearLayout)ll.findViewById(R.id.rico_phonenumberLayout);
        setLayoutBackground(phonenumberLayout, eachCount);
        
        final FunctionIconInfo popupLayout = (FunctionIconInfo)ll.findViewById(R.id.contact_drawer);
        
        popupLayout.setPhone(phone);
        popupLayout.setContactName(contactName);
        popupLayout.updateIconStatus();
        setPopupLayoutBackground(popupLayout, eachCount);
        popupLayout.setVisibility(View.GONE);
        popupLayout.setContactDetailInfo(this);
        
        TextView phoneImgage = (TextView)ll.findViewById(R.id.rico_phoneNumerimg);
        TextView phoneNum = (TextView)ll.findViewById(R.id.rico_userphone_tv);
        ImageView phoneRico = (ImageView)ll.findViewById(R.id.rico_logo_rico);
        ImageView rico_popup_status = (ImageView)ll.findViewById(R.id.rico_popup_status);
        
        phoneImgage.setText(R.string.contact_detail_item_phone);
        // A number equal to the configured rico number is shown as "None"; any other number is
        // shown trimmed.
        if (phone.getNumber() != null
                && !phone.getNumber().equals("" + ConfigurationManager.getInstance().getRicoNumber()))
        {
            phoneNum.setText(phone.getNumber().trim());
        }
        else if (phone.getNumber().equals("" + ConfigurationManager.getInstance().getRicoNumber()))
        {
            phoneNum.setText("None");
        }
        
        rico_popup_status.setBackgroundResource(R.drawable.d_xiala);
        
        if (hadUserClicked)
        {
            if (isExpansionRico)
            {
                setNumberColor(phoneNum, phone);
            }
            // Matching ignores case and accepts either the plain number or the RCS number.
            if (null != queryNumber && (queryNumber.equalsIgnoreCase(phone.getNumber()) || queryNumber.equalsIgnoreCase(phone.getRCSNumber())))
            {
                rico_popup_status.setBackgroundResource(R.drawable.d_shangfu);
                drawerManager.openDrawer(popupLayout);
                phonenumberLayout.setBackgroundResource(R.drawable.contact_detail_itembg_up);
                popupLayout.setBackgroundResource(R.drawable.contact_detail_itembg_down);
                closeOtherPhoneRico(phone.getId());
            }
        }
        else if (hadRcseFriend)
        {
            if (isExpansionRico)
            {
                setNumberColor(phoneNum, phone);
            }
            if (isHadRcseFriend)
            {
                rico_popup_status.setBackgroundResource(R.drawable.d_shangfu);
                drawerManager.openDrawer(popupLayout);
                phonenumberLayout.setBackgroundResource(R.drawable.contact_detail_itembg_up);
                popupLayout.setBackgroundResource(R.drawable.contact_detail_itembg_down);
                closeOtherPhoneRico(phone.getId());
            }
        }
        else if (isExpansionRico)
        {
            setNumberColor(phoneNum, phone);
            rico_popup_status.setBackgroundResource(R.drawable.d_shangfu);
            drawerManager.openDrawer(popupLayout);
            phonenumberLayout.setBackgroundResource(R.drawable.contact_detail_itembg_up);
            popupLayout.setBackgroundResource(R.drawable.contact_detail_itembg_down);
            closeOtherPhoneRico(phone.getId());
        }
        
        // viewIndex is incremented before setPopupContact, so the handler gets this row's own key
        // and animates only the rows after it.
        viewIndex++;
        contactViews.put(viewIndex, ll);
        if (CallManager.getInstance().hasCall())
        {
            rico_popup_status.setVisibility(View.GONE);
            phonenumberLayout.setBackgroundResource(R.drawable.d_contact_detail_itembg_single);
        }
        // The handler is attached even during a call; the click itself returns early while the
        // call lasts.
        setPopupContact(phonenumberLayout, popupLayout, rico_popup_status, phone.getId(), viewIndex);
        
        int rcsRelationIconResource = UIUtity.getPhoneRelationIconResource(phone);
        if (rcsRelationIconResource == 0)
        {
            phoneRico.setVisibility(View.INVISIBLE);
        }
        else
        {
            phoneRico.setVisibility(View.VISIBLE);
            phoneRico.setBackgroundResource(rcsRelationIconResource);
        }
        
        // The row enters phoneViews only after the closeOtherPhoneRico calls above, so opening
        // here closes rows built earlier but never this one. A later row that opens closes this
        // one in turn.
        phoneViews.put(phone.getId(), ll);
        
        if (CallManager.getInstance().hasCall())
        {
            popupLayout.setVisibility(View.GONE);
        }
        this.addView(ll, paramsItem);
        
        return true;
    }
    
    /**
     * indexType is not used; every drawer gets the down background.
     */
    private void setPopupLayoutBackground(LinearLayout popupLayout, int indexType)
    {
        popupLayout.setBackgroundResource(R.drawable.d_contact_detail_itembg_down);
    }
    
    /**
     * Types 1 and 2 get the up selector and types 3 and 4 the single selector; any other value
     * leaves the background as it is. Opening the drawer later replaces either choice.
     */
    private void setLayoutBackground(LinearLayout phonenumberLayout, int indexType)
    {
        switch (indexType)
        {
            case 1:
            case 2:
                phonenumberLayout.setBackgroundResource(R.drawable.d_contact_detail_itembg_up_selector);
                break;
            case 3:
            case 4:
                phonenumberLayout.setBackgroundResource(R.drawable.d_contact_detail_itembg_single_selector);
                break;
        }
    }
    
    /**
     * Builds the one row for the RCS-E view. Its drawer is always shown and the arrow is hidden;
     * it gets no tap handler and no contactViews entry. The number must not be null, since it is
     * trimmed directly.
     */
    private void createRCS_E_Phone(Phone phoneInfo, LinearLayout.LayoutParams paramsItem)
    {
        AbsoluteLayout ll = (AbsoluteLayout)mLi.inflate(R.layout.black_contact_detail_phone_include, null);
        LinearLayout layout = (LinearLayout)ll.findViewById(R.id.rico_phonenumberLayout);
        setLayoutBackground(layout, 1);
        // RCS-E
        final FunctionIconInfo popupLayout = (FunctionIconInfo)ll.findViewById(R.id.contact_drawer);
        popupLayout.setPhone(phoneInfo);
        popupLayout.updateIconStatus();
        setPopupLayoutBackground(popupLayout, 1);
        popupLayout.setVisibility(View.GONE);
        
        TextView phoneImgage = (TextView)ll.findViewById(R.id.rico_phoneNumerimg);
        TextView phoneNum = (TextView)ll.findViewById(R.id.rico_userphone_tv);
        ImageView rico_popup_status = (ImageView)ll.findViewById(R.id.rico_popup_status);
        
        phoneImgage.setText(R.string.contact_detail_item_phone);
        phoneNum.setText(phoneInfo.getNumber().trim());
        rico_popup_status.setVisibility(View.INVISIBLE);
        // The drawer is shown directly rather than through DrawerManager, so opening another
        // drawer through the manager does not hide it.
        popupLayout.setVisibility(View.VISIBLE);
        // the drawer stays open, so the number row is not clickable
        layout.setClickable(false);
        
        phoneViews.put(phoneInfo.getId(), ll);
        
        if (CallManager.getInstance().hasCall())
        {
            popupLayout.setVisibility(View.GONE);
        }
        
        this.addView(ll, paramsItem);
    }
    
    private boolean createPhoneGrid(int resid, LinearLayout.LayoutParams paramsItem)
    {
        /*It is title background*/
        ImageView tv = (ImageView)mLi.inflate(R.layout.def_contact_detail_phonegrid, null);
        // With resid 0 the image has no background drawable.
        tv.setBackgroundResource(resid);
        this.addView(tv, paramsItem);
        return true;
    }
    
    /**
     * Adds an empty full-width View as tall as the line-height dimension; it has no background of
     * its own, so it acts as a spacer. Always returns true.
     */
    private boolean createline()
    {
        LinearLayout.LayoutParams paramsItemline = new LinearLayout.LayoutParams(-1,
                (int)getResources().getDimension(R.dimen.contac_edit_line_height));
        View vline = new View(this.getContext());
        this.addView(vline, paramsItemline);
        return true;
    }    
    
    /**
     * Builds the nickname, homepage and signature block from the phone's buddy data and stores it
     * in homePagelayout so updateRCSInfo can replace it. A null phone gives an empty nickname and
     * leaves the other fields as the layout defines them.
     */
    private void createRCSInfo(Phone buddyInfo, LinearLayout.LayoutParams params)
    {
        LinearLayout ll = (LinearLayout)mLi.inflate(R.layout.black_buddy_rcs_info, null);
        TextView homePage = (TextView)ll.findViewById(R.id.rico_userphone_tv);
        TextView signView = (TextView)ll.findViewById(R.id.rcs_contact_sign);
        TextView mNickName = (TextView)ll.findViewById(R.id.contact_rcs_nickname);
        LinearLayout buddyMoodLayout = (LinearLayout)ll.findViewById(R.id.buddy_rcs_mood_layout);
        LinearLayout buddyHomepageLayout = (LinearLayout)ll.findViewById(R.id.buddy_homepage_layout);

        if (buddyInfo != null)
        {
            String name = buddyInfo.getBuddyDisplayName();
            String sign = buddyInfo.getBuddyNote();
            String homePageStr = buddyInfo.getBuddyHomePage();
            
            if (!StringUtil.isEmpty(name))
            {
                mNickName.setText(name);
            }
            else
            {
                mNickName.setText("");
            }
            
            // Without a homepage its row is hidden, and the mood row takes the bottom background
            // instead of the middle one.
            if (TextUtils.isEmpty(homePageStr))
            {             
                buddyHomepageLayout.setVisibility(View.GONE);
                buddyMoodLayout.setBackgroundResource(R.drawable.d_settings_itembg_down_an);
            }
            else
            {
                buddyHomepageLayout.setVisibility(View.VISIBLE);
                buddyMoodLayout.setBackgroundResource(R.drawable.d_settings_itembg_middle_an);
                // The link text is the shortened form, while the href keeps the full address.
                String shownHomePage = handHomepage(homePageStr);
                if (homePageStr.startsWith("http://") || homePageStr.startsWith("ftp://")|| homePageStr.startsWith("https://"))
                {
                    CharSequence homePageSequence = Html.fromHtml("<a href='" + homePageStr + "'>" + shownHomePage
                            + "</a>");
                    homePage.setText(homePageSequence);
                }
                else
                {
                    CharSequence homePageSequence = Html.fromHtml("<a href='" + "http://" + homePageStr + "'>"
                            + shownHomePage + "</a>");
                    homePage.setText(homePageSequence);
                }
                // LinkMovementMethod makes the anchor in the TextView respond to taps.
                homePage.setMovementMethod(LinkMovementMethod.getInstance());
            }
            
            if (sign != null)
            {
                // Setting the text as SPANNABLE lets getText be cast to Spannable so NewFaceUtil
                // can put emoticon spans in place of shortcuts.
                signView.setText(sign, TextView.BufferType.SPANNABLE);
                Spannable span = (Spannable)signView.getText();
                span = NewFaceUtil.emotionShortCut(mContext, span);
                signView.setText(span);
            }
        }
        else
        {
            mNickName.setText("");
        }

        this.addView(ll, params);
        homePagelayout = ll;
    }
    
    /**
     * Rebuilds the RCS info block, if one was built, from the phone's current buddy data.
     */
    public void updateRCSInfo(Phone buddyInfo)
    {
        if (homePagelayout != null)
        {
            // The old block's layout params are kept before it is removed. createRCSInfo appends
            // the new block, so it moves to the end of the list.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)homePagelayout.getLayoutParams();
            removeView(homePagelayout);
            createRCSInfo(buddyInfo, params);
        }
    }
    
    /**
     * Shorten the homepage with "..." until it fits the available width.
     */
    private String handHomepage(String url)
    {
        String str = url;
        // The width budget is 75% of the device width minus 150; for example, a device 720 wide
        // gives 390. The measuring Paint uses its default text size, not the TextView's.
        int inputLength = (int)(UIUtity.getDeviceWidth(mContext) * 0.75 - 150);
        Paint paint = new Paint();
        int strWidth = (int)paint.measureText(str);
        // number marks where the fixed 10-character tail starts; it moves left one step per pass,
        // shortening the head.
        int number = str.length() - 10;
        if (strWidth > inputLength)
        {
            // URLs of 10 characters or fewer are returned unchanged, even when they are too wide.
            if (str.length() > 10)
            {
                
                // lastString holds the characters from index length-10 up to index length-1, and
                // stays fixed while the head shrinks. For a 30-character URL the first pass keeps
                // 19 leading characters, then "...", then indexes 20 to 29.
                String lastString = str.substring(number, str.length());
                while (strWidth > inputLength)
                {
                    number--;
                    // When number reaches 0, the current string is returned even if it is still
                    // wider than the budget.
                    if (number < str.length() && number > 0)
                    {
                        String beginString = str.substring(0, number) + "...";
                        str = beginString + lastString;
                        strWidth = (int)paint.measureText(str);
                    }
                    else
                    {
                        return str;
                    }
                }
            }
        }
        return str;
    }
    
    /**
     * Clears only phoneViews, which is called before a rebuild so closeOtherPhoneRico and
     * updateOnePhone do not reach rows that were removed; contactViews is left as it is.
     */
    public void clearViews()
    {
        if (phoneViews != null)
        {
            phoneViews.clear();
        }
    }
    
    /****
     * Show The Suggestion Information
     */
    public boolean initSuggestionData(ContactAllInfo ContactAll, Phone ContactPhone, Activity activity)
    {
        // Shows one phone between two grid images, then the RCS info block. createPhone gets false
        // and an empty query, so if the number is non-empty it is both the newest and any friend
        // choice, and its drawer opens. Always returns false.
        this.removeAllViews();
        clearViews();
        this.activity = activity;
        int topresid = 0;
        LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(-1, -2);
        
        List<Phone> phones = new ArrayList<Phone>();
        phones.add(ContactPhone);
        // The list always holds exactly the one phone added above.
        if (phones != null && phones.size() > 0)
        {
            createPhoneGrid(topresid, paramsItem);
            createPhone(phones, ContactAll.getContactInfo().getName(), paramsItem, false, "");
            createPhoneGrid(topresid, paramsItem);
        }

        createRCSInfo(ContactPhone, paramsItem);
                
        return false;
    }
    
    /**
     * Set the flag value.
     * @param hadSelect
     */
    public void setUserHadSelect(Boolean hadSelect)
    {
        // Lets a caller set the user-tap flag that updateOnePhone checks before opening a drawer
        // automatically.
        userHadSelect = hadSelect;
    }
    
    /**
     * Keeps at most one drawer open at a time.
     */
    class DrawerManager
    {
        /**
         * The drawer last opened through openDrawer, or null after closeDrawer. Drawers hidden in
         * other ways stay recorded, and hiding them again in openDrawer has no further effect.
         */
        private ViewGroup drawerRecord;
        
        public ViewGroup getDrawerRecord()
        {
            return drawerRecord;
        }
        
        /**
         * Calling this again with the drawer already recorded hides it and then shows it, so it
         * ends up visible.
         */
        public void openDrawer(ViewGroup drawer)
        {
            if (null != drawerRecord)
            {
                drawerRecord.setVisibility(View.GONE);
            }
            
            drawer.setVisibility(View.VISIBLE);
            drawerRecord = drawer;
        }
        
        /**
         * Hides the given drawer and clears the record even if a different drawer was recorded.
         */
        public void closeDrawer(ViewGroup drawer)
        {
            drawer.setVisibility(View.GONE);
            drawerRecord = null;
        }
    }
    
}
