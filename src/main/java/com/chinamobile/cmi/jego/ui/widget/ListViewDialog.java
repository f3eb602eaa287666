/*
 * Stores a title, an array resource id and a click listener, and showDialog builds and shows a
 * fresh AlertDialog listing that array's items. Each call makes a new dialog and keeps no
 * reference to it. The two constructors differ only in taking the title as text or as a string
 * resource.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.chinamobile.cmi.jego.util.Logger;

public class ListViewDialog implements BaseDialog {

	private final Context mAct;
	private final String mTitle;
	/**
	 * An array resource id, passed to setItems as the list of choices.
	 */
	private final int mResouce;

	private final DialogInterface.OnClickListener mListener;

	public ListViewDialog(Context act, String title, int resouce, DialogInterface.OnClickListener listener) {
		Logger.v(getClass().getName() + "ListViewDialog(Context act, String title, int resouce, OnClickListener listener) Access");
		this.mAct = act;
		this.mTitle = title;
		this.mResouce = resouce;
		this.mListener = listener;
	}

	public ListViewDialog(Context act, int titleResouce, int resouce, DialogInterface.OnClickListener listener) {
		Logger.v(getClass().getName() + "ListViewDialog(Context act, int titleResouce, int resouce, OnClickListener listener) Access");
		this.mAct = act;
		// The title resource is resolved once at construction, not when the dialog is shown.
		this.mTitle = act.getString(titleResouce);
		this.mResouce = resouce;
		this.mListener = listener;
	}

	@Override
	public void showDialog() {
		Logger.v(getClass().getName() + "showDialog() Access");
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(mTitle).setItems(mResouce, mListener).show();
	}

}
