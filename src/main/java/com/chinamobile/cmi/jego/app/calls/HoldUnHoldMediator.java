/*
 * Forwards hold, unhold and held-state events to whichever listener of each kind is registered.
 * Each kind keeps at most one listener in its own field: registering replaces the last one and
 * unregistering sets the field to null. Events that arrive with no listener set are dropped, not
 * queued.
 */
package com.chinamobile.cmi.jego.app.calls;

public class HoldUnHoldMediator implements IHoldUnHoldMediator {

    /**
     * Set by registerHoldCallActionCb and cleared by unRegHoldCallActionCb; each other field
     * follows the same pattern with its own pair of methods.
     */
    HoldCallActionCb holdCallActionCb;

    UnHoldCallActionCb unHoldCallActionCb;

    HoldConfActionCb holdConfActionCb;

    UnHoldConfActionCb unHoldConfActionCb;
    
    UnHeldCallActionCb unHeldCallActionCb;
    
    HeldCallActionCb heldCallActionCb;

    /**
     * The null check makes an event with no listener a no-op instead of a NullPointerException.
     */
    @Override
    public void holdCallFailed() {
        if (null != holdCallActionCb) {
            holdCallActionCb.holdCallFailed();
        }
    }

    @Override
    public void holdCallOk() {
        if (null != holdCallActionCb) {
            holdCallActionCb.holdCallOk();
        }
    }

    @Override
    public void unHoldCallFailed() {
        if (null != unHoldCallActionCb) {
            unHoldCallActionCb.unHoldCallFailed();
        }
    }

    @Override
    public void unHoldCallOk() {
        if (null != unHoldCallActionCb) {
            unHoldCallActionCb.unHoldCallOk();
        }
    }

    @Override
    public void holdConfFailed() {
        if (null != holdConfActionCb) {
            holdConfActionCb.holdConfFailed();
        }
    }

    @Override
    public void holdConfOk() {
        if (null != holdConfActionCb) {
            holdConfActionCb.holdConfOk();
        }
    }

    @Override
    public void unHoldConfFailed() {
        if (null != unHoldConfActionCb) {
            unHoldConfActionCb.unHoldConfFailed();
        }
    }

    @Override
    public void unHoldConfOk() {
        if (null != unHoldConfActionCb) {
            unHoldConfActionCb.unHoldConfOk();
        }
    }

    @Override
    public void registerHoldCallActionCb(HoldCallActionCb cb) {
        // Replaces any earlier listener without telling it; the most recent registration alone
        // gets events.
        this.holdCallActionCb = cb;
    }

    @Override
    public void unRegHoldCallActionCb() {
        this.holdCallActionCb = null;
    }

    @Override
    public void registerUnHoldCallActionCb(UnHoldCallActionCb cb) {
        this.unHoldCallActionCb = cb;
    }

    @Override
    public void unRegUnHoldCallActionCb() {
        this.unHoldCallActionCb = null;
    }

    @Override
    public void registerHoldConfActionCb(HoldConfActionCb cb) {
        this.holdConfActionCb = cb;
    }

    @Override
    public void unRegHoldConfActionCb() {
        this.holdConfActionCb = null;
    }

    @Override
    public void registerUnHoldConfActionCb(UnHoldConfActionCb cb) {
        this.unHoldConfActionCb = cb;
    }

    @Override
    public void unRegUnHoldConfActionCb() {
        this.unHoldConfActionCb = null;
    }

	/**
	 * Goes to the unheld-call listener, which is separate from the unhold-call result listener
	 * above.
	 */
	@Override
	public void onUnHeldCall() {
		if (null != unHeldCallActionCb) {
			unHeldCallActionCb.onUnHeldCall();
		}
	}
	
	@Override
	public void onHeldCall() {
		if (null != heldCallActionCb) {
			heldCallActionCb.onHeldCall();
		}
	}

	@Override
	public void registerHeldCallActionCb(HeldCallActionCb cb) {
		this.heldCallActionCb = cb;
	}

	@Override
	public void unRegHeldCallActionCb() {
		this.heldCallActionCb = null;
	}

	@Override
	public void registerUnHeldCallActionCb(UnHeldCallActionCb cb) {
		this.unHeldCallActionCb = cb;
	}

	@Override
	public void unRegUnHeldCallActionCb() {
		this.unHeldCallActionCb = null;
	}
}
