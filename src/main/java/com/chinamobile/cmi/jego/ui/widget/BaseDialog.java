/*
 * A one-method contract through which callers display a dialog by calling showDialog.
 */
package com.chinamobile.cmi.jego.ui.widget;

/**
 * Dialog
 * 
 */
public interface BaseDialog {

    public void showDialog();
}
