/*
 * Lists phone rows that have no local contact but have a buddy relation, skipping strangers, in a
 * cursor-backed list. Queries run off the main thread through an AsyncQueryHandler, which hands
 * the resulting cursor to the adapter on completion. While the screen is resumed, a
 * ContentObserver on the phone table re-runs the same query on every change.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.MayKnowPeopleListAdapter;

public class MayKnowPeopleListActivity extends SkinableActivity {
	
	private static final String TAG = "MayKnowPeopleListActivity";

	private static final int QUERY_MAYKNOW_BUDDY = 1;

	private ListView mListView;

	private MayKnowPeopleListAdapter mAdapter;

	private QueryMayKnowHandler queryMayKnowHandler;

	/**
	 * Set in onDestroy so that a query completing afterwards closes its cursor instead of handing
	 * it to the adapter.
	 */
	private boolean mDestroyed;
	
	/**
	 * Built with a null Handler, so onChange is not posted to the main thread; it only starts a
	 * query, and results come back through the handler created in onCreate.
	 */
	private ContentObserver mContactContentObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			startAsyncQuery(QUERY_MAYKNOW_BUDDY);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.may_know_people_list);
	    mListView = (ListView) findViewById(R.id.may_know_people_list_view);
	    mAdapter = new MayKnowPeopleListAdapter(this, R.layout.may_know_people_list_row, null);
	    mListView.setAdapter(mAdapter);
	    queryMayKnowHandler = new QueryMayKnowHandler(getContentResolver());
    }
	
	@Override
	protected void onResume() {
		startAsyncQuery(QUERY_MAYKNOW_BUDDY);
		registerCursorObserver();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterCursorObserver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// Pending queries are cancelled first, then the adapter is given a null cursor before the
		// activity goes away.
		queryMayKnowHandler.cancelOperation(QUERY_MAYKNOW_BUDDY);
		mAdapter.changeCursor(null);
		super.onDestroy();
	}
	
	private void startAsyncQuery(int token){
		
		switch (token) {
		
			case QUERY_MAYKNOW_BUDDY:
				
				// Phones without a local contact that have a buddy relation, strangers excluded
		
				String reqSelection;
				
				// With the discovery setting on, relations 1, 2 and 3 all qualify; otherwise
				// relation 1 counts only for rows with IS_RCS_USER = 1.
				if(ConfigurationManager.getInstance().isCapDiscoveryMessageType()){
					reqSelection = "FK_CONTACT = 0 AND BUDDY_PRES_RELATION IN (1,2,3) AND IS_STRANGER != 1";
				}else{
					reqSelection = "FK_CONTACT = 0 AND (BUDDY_PRES_RELATION IN (2,3)  OR (BUDDY_PRES_RELATION = 1 AND IS_RCS_USER = 1 )) AND IS_STRANGER != 1";
				}
				
				queryMayKnowHandler.startQuery(QUERY_MAYKNOW_BUDDY, null, RCSTables.TPhone.CONTENT_URI, null, reqSelection, null, null);
				break;
		}
	}
	
	private void registerCursorObserver() {
		// Passing true also reports changes on URIs below the phone table URI.
		getContentResolver().registerContentObserver(RCSTables.TPhone.CONTENT_URI,
				true, mContactContentObserver);
	}

	private void unregisterCursorObserver() {
		getContentResolver().unregisterContentObserver(mContactContentObserver);
	}
	
	private final class QueryMayKnowHandler extends AsyncQueryHandler {
		
		public QueryMayKnowHandler(ContentResolver contentResolver) {
			super(contentResolver);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			
			super.onQueryComplete(token, cookie, cursor);
			if (mDestroyed) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}
			mAdapter.changeCursor(cursor);
		}
	}
}
