/*
 * Declares the hold and unhold mediator. It has register and unregister methods for six kinds of
 * listener, event methods that report hold and unhold results for calls and conferences, and
 * events for a call being held or unheld. The nested interfaces define what each kind of listener
 * gets.
 */
package com.chinamobile.cmi.jego.app.calls;

public interface IHoldUnHoldMediator {

    public void registerHoldCallActionCb(HoldCallActionCb cb);

    public void unRegHoldCallActionCb();

    public void registerUnHoldCallActionCb(UnHoldCallActionCb cb);

    public void unRegUnHoldCallActionCb();

    public void registerHoldConfActionCb(HoldConfActionCb cb);

    public void unRegHoldConfActionCb();

    public void registerUnHoldConfActionCb(UnHoldConfActionCb cb);

    public void unRegUnHoldConfActionCb();
    
    public void registerHeldCallActionCb(HeldCallActionCb cb);

    public void unRegHeldCallActionCb();

    public void registerUnHeldCallActionCb(UnHeldCallActionCb cb);

    public void unRegUnHeldCallActionCb();

    /**
     * Each event method matches a method in one of the nested listener interfaces, so an
     * implementation can pass it on unchanged.
     */
    public void holdCallFailed();

    public void holdCallOk();

    public void unHoldCallFailed();

    public void unHoldCallOk();

    public void holdConfFailed();

    public void holdConfOk();

    public void unHoldConfFailed();

    public void unHoldConfOk();
    
	public void onHeldCall();

	public void onUnHeldCall();

    /**
     * Each listener kind gets a failure and a success call; the two held-state listeners each get
     * a single event.
     */
    interface HoldCallActionCb {
        public void holdCallFailed();

        public void holdCallOk();
    }

    interface UnHoldCallActionCb {
        public void unHoldCallFailed();

        public void unHoldCallOk();
    }

    interface HoldConfActionCb {
        public void holdConfFailed();

        public void holdConfOk();
    }

    interface UnHoldConfActionCb {
        public void unHoldConfFailed();

        public void unHoldConfOk();
    }
    
    interface HeldCallActionCb {
        public void onHeldCall();
    }

    interface UnHeldCallActionCb {
        public void onUnHeldCall();
    }
}
