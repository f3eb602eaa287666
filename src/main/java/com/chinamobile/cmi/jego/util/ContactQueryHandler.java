package com.chinamobile.cmi.jego.util;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Base of the contact and buddy list query handlers; being an AsyncQueryHandler gives them
 * its protected WorkerHandler and WorkerArgs.
 */
public class ContactQueryHandler extends AsyncQueryHandler {

    public ContactQueryHandler(ContentResolver cr) {
        super(cr);
    }
}
