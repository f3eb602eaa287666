/*
 * Manages revoked buddies through one lazily built instance that registers with EventDispatcher
 * when constructed. It accepts only codes in the revoke range and turns load and add results into
 * calls on a proxy listener built by ListenerProxy, which addEventListener and removeEventListener
 * fill. Events arriving before login are dropped. removeRVKBuddys purges stale entries directly
 * from the MtcBuddysRvk list, while revokeBuddys is a separate in-memory list that recyle empties.
 */
package com.chinamobile.cmi.jego.app.buddy;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcBuddyRvk;
import com.zenrimex.lemon.mtc.MtcBuddysRvk;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理撤回的联系人.
 *
 */
public class RevokeManager implements RCSEventListener {

    private static final String TAG = "RevokeManager";
    private static RevokeManager revokeManager = null;
    private ListenerProxy<RevokeListEventListener> listenerProxy = null;
    private RevokeListEventListener revokeListEventListener = null;
    private ArrayList<Phone> revokeBuddys = null;

    private RevokeManager() {
        listenerProxy = new ListenerProxy<RevokeListEventListener>(
                RevokeListEventListener.class);
        // onEvent always calls this single proxy rather than any listener directly, so listeners
        // can be added or removed without touching the dispatch code.
        revokeListEventListener = listenerProxy.createProxyListener();
        revokeBuddys = new ArrayList<Phone>();
        EventDispatcher.getInstance().registerEventDispatcher(this);
    }

    /**
     * Built on the first call; building it also registers it with EventDispatcher, so event
     * delivery starts from that moment.
     */
    static RevokeManager getInstance() {
        if (revokeManager == null)
            revokeManager = new RevokeManager();
        return revokeManager;
    }

    public void recyle() {
        revokeBuddys.clear();
    }

    public void onInitialize() {

    }

    public void onDestory() {

    }

    /**
     * 删除撤回列表中超过两天未修改的联系人
     */
    public void removeRVKBuddys() {
        LoggerUtil.d("BDY", TAG, "removeRVKBuddys",
                "removeRVKBuddys");
        // The size is read once before the loop, and i walks indexes 0 to size-1 through getBuddy.
        long size = MtcBuddysRvk.getBuddySize();
        int i = 0;
        long currentTime = System.currentTimeMillis();
        long lastTime;
        long buddyId;
        while (i < size) {
            buddyId = MtcBuddysRvk.getBuddy(i);
            lastTime = MtcBuddyRvk.getLastMdfy(buddyId);
            // The last-modified value is treated as seconds and scaled to milliseconds to match
            // currentTimeMillis; a buddy last changed three days ago gives a gap of about 3 days,
            // above the 2-day limit, and is removed, while one changed a day ago stays.
            lastTime *= 1000;
            LoggerUtil.d("BDY", TAG, "removeRVKBuddys",
                    "currentTime:" + currentTime + " lastTime:" + lastTime
                            + " t:" + (currentTime - lastTime));
            if (currentTime - lastTime > 2 * DateUtil.DAY_TO_MILLISECONDS) {
                MtcBuddysRvk.rmvBuddy(buddyId, 1);
            }
            i++;
        }
    }

    public void addEventListener(RevokeListEventListener listener) {
        listenerProxy.add(listener);
    }

    public void removeEventListener(RevokeListEventListener listener) {
        listenerProxy.remove(listener);
    }

    public List<Phone> getRevokeList() {
        // Rebuilt if null, so callers always get a list; it is the live list, not a copy.
        if (revokeBuddys == null)
            revokeBuddys = new ArrayList<Phone>();
        return revokeBuddys;
    }

    /**
     * Stays -1 when findBuddy throws; otherwise it is whatever findBuddy returns.
     */
    public long findBuddyInXml(String currentUri) {
        long buddyId = -1;
        try {
            buddyId = MtcBuddysRvk.findBuddy(currentUri);
        } catch (Exception e) {
        }
        return buddyId;
    }

    @Override
    public void onEvent(RCSEvent event) {
        // Nothing is forwarded before login, not even load results.
        if (!ConfigurationManager.isHasLogined()) {
            return;
        }

        Object[] args = event.getParameters();
        // Only load ok or failed and add ok or failed are forwarded; any other code in the
        // accepted range is ignored here.
        switch (event.getEventCode()) {
        case EventCodeConstants.MtcBuddyCb.BUDDY_CB_RVK_ALL_LOAD_OK: // 撤回列表加载成功
            revokeListEventListener.onRevokeListLoadOk(true);
            break;
        case EventCodeConstants.MtcBuddyCb.BUDDY_CB_RVK_ALL_LOAD_FAILED: // 撤回列表加载失败
            revokeListEventListener.onRevokeListLoadOk(false);
            break;
        case EventCodeConstants.MtcBuddyCb.BUDDY_CB_RVK_ADD_OK: // 撤回联系人添加成功
            // The Long at args[0] is unboxed into the id and args[1] is taken as the name.
            revokeListEventListener.onRevokeAddOk(true, (Long) args[0],
                    (String) args[1]);
            break;
        case EventCodeConstants.MtcBuddyCb.BUDDY_CB_RVK_ADD_FAILED: // 撤回联系人添加失败
            revokeListEventListener.onRevokeAddOk(false, (Long) args[1],
                    (String) args[0]);
            break;
        default:
            break;
        }

    }

    @Override
    public boolean accept(int eventCode) {
        // Both bounds are inclusive, so BUDDY_CB_RVK_MIN and BUDDY_CB_RVK_MAX are accepted too.
        return eventCode >= EventCodeConstants.MtcBuddyCb.BUDDY_CB_RVK_MIN
                && eventCode <= EventCodeConstants.MtcBuddyCb.BUDDY_CB_RVK_MAX;
    }

}
