/*
 * Single no-argument callback signalling that a search has ended.
 */
package com.chinamobile.cmi.jego.app.capacity;

public interface  ContactAbilityUpateNotifyListener{

    void onSearchOver();

}
