/*
 * A contact edit form that writes each change straight into the ContactAllInfo model objects as
 * the user types. initData copies the contact's phones into mEditPhones and builds the form.
 * refreshView rebuilds it from scratch through initView in this order: top spacer, one row per
 * non-empty phone with a delete button, a row for the pending new phone (mNewPhone), bottom
 * spacer, separator, email, address and memo rows. Each EditText carries its model object as its
 * tag, and its TextWatcher writes the trimmed text back into that object. Adding or deleting a
 * phone updates both mEditPhones and the contact's own phone list at the same index, then rebuilds
 * the form.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.bean.contact.Address;
import com.chinamobile.cmi.jego.bean.contact.AddressType;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.Mail;
import com.chinamobile.cmi.jego.bean.contact.MailType;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.contact.PhoneType;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailInfoEditor extends LinearLayout {

	/**
	 * Besides the usual text callbacks, otherEdited is called after a phone is deleted, because a
	 * deletion changes no text.
	 */
	public static interface ContactEditedListener extends TextWatcher {
		public void otherEdited();
	}

	/**
	 * A working copy of the contact's phones. It is kept index-aligned with info.getPhones(),
	 * because a deletion removes the same index from both lists.
	 */
	private List<Phone> mEditPhones;
	/**
	 * The phone being typed in the add row. It survives rebuilds until the add button commits it,
	 * and is then set to null so that the next rebuild starts a fresh mobile-type phone.
	 */
	private Phone mNewPhone;

	private LayoutInflater mLi;

	private ContactEditedListener mContactEditedListener;

	/**
	 * Item ids for the phone-type context menu. Selecting any item only rebuilds the form.
	 */
	private static final int ID_MENU_MOBILE = 0;
	private static final int ID_MENU_COMPANY = 1;
	private static final int ID_MENU_HOME = 2;
	private static final int ID_MENU_OTHER = 4;
	/**
	 * The trimmed text last typed into the add-phone row.
	 */
	private String addphonenumber = "";

	/**
	 * Context menu items are added only while this flag is set, and the flag is cleared each time,
	 * so a later menu stays empty unless it is set again.
	 */
	private boolean pressphonetype = false;

	private static final int PHONE_MAXLEN = 45;
	private static final int EMAIL_MAXLEN = 100;

	private static final int ADDRESS_MAXLEN = 100;
	private static final int MEMO_MAXLEN = 100;

	private ContactAllInfo mInfo;
	private Context mContext;

	public ContactDetailInfoEditor(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public ContactDetailInfoEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public void setmNewPhone(Phone phone) {
		mNewPhone = phone;
	}

	private void init(Context context) {
		mLi = LayoutInflater.from(context);
	}

	public boolean initData(ContactAllInfo info) {
		// The phone list is copied, so its order matches info.getPhones() from the start. A null
		// phone list makes the ArrayList constructor throw.
		mEditPhones = new ArrayList<Phone>(info.getPhones());
		mInfo = info;

		initView(info, mEditPhones);

		return false;
	}

	private void initView(ContactAllInfo info, List<Phone> editPhones) {
		// Every build clears the old rows first, so views and watchers from a previous build do
		// not stay behind.
		removeAllViews();

		LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// 上侧分隔块
		int topresid = 0;
		if (!createPhoneGrid(topresid, paramsItem)) {
			return;
		}

		// 创建已输入的电话明细
		if (editPhones != null) {
			if (!createPhone(info, paramsItem)) {
				return;
			}
		}

		// 增加一个输入电话方式
		createAddPhone(info, paramsItem);

		int bottomresid = 0;

		if (!createPhoneGrid(bottomresid, paramsItem)) {
			return;
		}

		if (!createline(paramsItem)) {
			return;
		}
		// 创建已输入的email，address以及Memo备注
		if (!createInfo(info, paramsItem)) {
			return;
		}
	}

	private void createAddPhone(final ContactAllInfo contactInfo,
			LayoutParams paramsItem) {

		if (mNewPhone == null) {
			mNewPhone = new Phone();
			mNewPhone.setType(PhoneType.TYPE_MOBILE);
			// Ensures the contact has a phone list for the add button to append to.
			if (mInfo.getPhones() == null) {
				List<Phone> phoneList = new ArrayList<Phone>();
				mInfo.setPhones(phoneList);
			}
		}
		LinearLayout ll = (LinearLayout) mLi.inflate(
				R.layout.def_contact_detail_editor_raw, null);
		TextView tvid = (TextView) ll.findViewById(R.id.contact_edit_item);
		tvid.setText(R.string.contact_detail_item_phone);

		final EditText itemDetail = (EditText) ll
				.findViewById(R.id.contactedit_itemDetail);

		// setWidth takes pixels.
		itemDetail.setWidth(305);

		String hintPhone = ConfigurationManager.getInstance().getCountryCode()
				+ " " + getResources().getString(R.string.hint_contact_phone);
		itemDetail.setHint(hintPhone);
		itemDetail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				PHONE_MAXLEN) });

		// The phone keypad is used unless the phone type is TYPE_OTHER.
		if (!mNewPhone.getType().equals(PhoneType.TYPE_OTHER)) {
			itemDetail.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		itemDetail.setTag(mNewPhone);
		// Writes into whichever Phone is tagged on the field, so the typed number is stored on
		// mNewPhone at once, before the add button is pressed.
		itemDetail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Phone phone = (Phone) itemDetail.getTag();
				phone.setNumber(s.toString().trim());
				addphonenumber = phone.getNumber();

			}

		});

		ImageButton add = (ImageButton) ll
				.findViewById(R.id.contact_detail_editor_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens for blank or whitespace-only input. Otherwise the phone is
				// appended to both lists at the same end, which keeps their indexes aligned, and
				// the rebuild shows it as a normal row with a delete button.
				if (!TextUtils.isEmpty(itemDetail.getText().toString().trim())) {
					addPhoneToList();
					contactInfo.getPhones().add(mNewPhone);
					mNewPhone = null;
					UIUtity.hideSoftInputMethod(mContext);
					refreshView();
				}
			}

		});

		// Runs after the watcher is attached, so it fires the watcher. A null number is shown as
		// empty text, and the watcher then stores "" on the phone.
		itemDetail.setText(mNewPhone.getNumber());
		addView(ll, paramsItem);
	}

	/**
	 * Appends mNewPhone only when it has a non-empty number. removeEditPhones undoes this by
	 * dropping the last element.
	 */
	public void addPhoneToList() {
		if ((mEditPhones != null) && (mNewPhone != null)) {
			if (mNewPhone.getNumber() != null
					&& mNewPhone.getNumber().length() != 0) {
				mEditPhones.add(mNewPhone);
			}
		}
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);

		if (pressphonetype) {
			pressphonetype = false;
			menu.add(0, ID_MENU_MOBILE, 0, R.string.contact_detail_mobile);
			menu.add(0, ID_MENU_COMPANY, 0, R.string.contact_detail_company);
			menu.add(0, ID_MENU_HOME, 0, R.string.contact_detail_home);
			menu.add(0, ID_MENU_OTHER, 0, R.string.contact_detail_other);
		}
	}

	public void onContextItemSelected(MenuItem item) {
		refreshView();
	}

	/**
	 * Adds the memo row. Edits are written to the contact's memo through the tagged
	 * ContactAllInfo.
	 */
	private boolean createMemo(final ContactAllInfo info, LayoutParams params) {

		LinearLayout ll = (LinearLayout) mLi.inflate(
				R.layout.def_contact_detail_editor_raw, null);
		TextView tvid = (TextView) ll.findViewById(R.id.contact_edit_item);
		tvid.setText(R.string.contact_detail_memo);

		View icon = ll.findViewById(R.id.contact_detail_editor_icon);
		icon.setVisibility(View.GONE);

		final EditText itemDetail = (EditText) ll
				.findViewById(R.id.contactedit_itemDetail);
		itemDetail.setWidth(355);

		itemDetail.setHint(R.string.memo_hint);
		itemDetail.setTag(info);
		itemDetail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MEMO_MAXLEN) });
		itemDetail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				ContactAllInfo info = (ContactAllInfo) itemDetail.getTag();
				info.getContactInfo().setMemo(s.toString().trim());
			}

		});

		if (info.getContactInfo().getMemo() != null) {
			// 去掉备注中的<HTCData>数据段
			itemDetail.setText(info.getContactInfo().getMemo()
					.replaceAll("<HTCData>.*</HTCData>", ""));
		}
		addView(ll, params);
		return true;
	}

	/**
	 * Builds the email row, a separator, the address row, another separator and the memo row. Only
	 * the first mail and the first address of the contact can be edited.
	 */
	private boolean createInfo(final ContactAllInfo info, LayoutParams params) {
		LinearLayout ll = (LinearLayout) mLi.inflate(
				R.layout.def_contact_detail_editor_raw, null);

		TextView tvid = (TextView) ll.findViewById(R.id.contact_edit_item);
		tvid.setText(R.string.contact_detail_email);

		View icon = ll.findViewById(R.id.contact_detail_editor_icon);
		icon.setVisibility(View.GONE);

		final EditText itemDetail = (EditText) ll
				.findViewById(R.id.contactedit_itemDetail);
		itemDetail.setWidth(355);
		UIUtity.forbidEnterKey(itemDetail);
		itemDetail.setHint(R.string.email_hint);
		itemDetail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				EMAIL_MAXLEN) });

		itemDetail.setTag(info);
		itemDetail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				ContactAllInfo info = (ContactAllInfo) itemDetail.getTag();
				Mail mail;
				List<Mail> list = info.getMails();
				String mailurl = s.toString().trim();

				// The list or its first entry is created only when the user types. The type is
				// forced to TYPE_OTHER on every edit.
				if (list != null) {
					if (list.isEmpty()) {
						Mail newMail = new Mail();
						list.add(newMail);
					}
					mail = list.get(0);
				} else {
					mail = new Mail();
					list = new ArrayList<Mail>();
					list.add(mail);
					info.setMails(list);
				}

				mail.setAddress(mailurl);
				mail.setType(MailType.TYPE_OTHER);

			}

		});

		List<Mail> mails = info.getMails();
		// Filling in an existing address fires the watcher, which rewrites the same address
		// trimmed and sets its type to TYPE_OTHER. With no mails, nothing is created until the
		// user types.
		if (mails != null && !mails.isEmpty()) {
			Mail mail = mails.get(0);
			itemDetail.setText(mail.getAddress());
		}
		addView(ll, params);

		createline(params);
		LinearLayout ll1 = (LinearLayout) mLi.inflate(
				R.layout.def_contact_detail_editor_raw, null);

		TextView tvid1 = (TextView) ll1.findViewById(R.id.contact_edit_item);
		tvid1.setText(R.string.contact_detail_address);

		View icon1 = ll1.findViewById(R.id.contact_detail_editor_icon);
		icon1.setVisibility(View.GONE);

		final EditText itemDetail1 = (EditText) ll1
				.findViewById(R.id.contactedit_itemDetail);
		itemDetail1.setWidth(355);
		UIUtity.forbidEnterKey(itemDetail1);
		itemDetail1.setHint(R.string.address_hint);
		itemDetail1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				ADDRESS_MAXLEN) });

		itemDetail1.setTag(info);
		itemDetail1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				ContactAllInfo info = (ContactAllInfo) itemDetail1.getTag();
				Address address;

				List<Address> list = info.getAddresses();
				String location = s.toString().trim();

				// Works like the email watcher: the first address is created if missing, then its
				// location is set and its type forced to Other.
				if (list != null) {
					if (list.isEmpty()) {
						Address newAddress = new Address();
						list.add(newAddress);
					}
					address = list.get(0);
				} else {
					address = new Address();
					list = new ArrayList<Address>();
					list.add(address);
					info.setAddresses(list);
				}

				address.setLocation(location);
				address.setType(AddressType.Other);

			}

		});

		List<Address> addresses = info.getAddresses();
		// Filling in an existing address fires the watcher above, which stores the trimmed
		// location and sets the type to Other.
		if (addresses != null && !addresses.isEmpty()) {
			Address address = addresses.get(0);
			itemDetail1.setText(address.getLocation());
		}
		addView(ll1, params);

		createline(params);
		createMemo(info, params);
		return true;
	}

	private boolean createPhone(final ContactAllInfo contactInfo,
			LayoutParams params) {
		List<Phone> phones = mEditPhones;
		Phone phone;
		int index = 1;

		// Every phone gets a 1-based location in list order, including those with empty numbers
		// that get no row. For example, phones with numbers ["123", "", "456"] get locations 1, 2
		// and 3 but only two rows.
		for (int i = 0; i < phones.size(); i++) {
			phone = phones.get(i);
			phone.setLocation(index);
			++index;

			if (phone.getNumber() != null
					&& phone.getNumber().length() != 0
					&& addphonenumber != null) {
				LinearLayout ll = (LinearLayout) mLi.inflate(
						R.layout.def_contact_detail_editor_raw, null);

				final TextView tvid = (TextView) ll
						.findViewById(R.id.contact_edit_item);
				tvid.setText(R.string.contact_detail_item_phone);

				final EditText itemDetail = (EditText) ll
						.findViewById(R.id.contactedit_itemDetail);
				itemDetail.setWidth(305);

				ImageButton itemDelete = (ImageButton) ll
						.findViewById(R.id.contact_detail_editor_delete);

				if (!phone.getType().equals(PhoneType.TYPE_OTHER)) {
					itemDetail.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				itemDetail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						PHONE_MAXLEN) });

				itemDetail.setTag(phone);
				itemDetail.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						Phone phone = (Phone) itemDetail.getTag();

						// The Phone object is changed in place. The indexOf/set step puts the same
						// object back at its own slot.
						int index = mEditPhones.indexOf(phone);
						String phoneNumber = s.toString().trim();
						phone.setNumber(phoneNumber);
						if (index != -1) {
							mEditPhones.set(index, phone);
						}

					}

				});
				itemDelete.setVisibility(View.VISIBLE);
				itemDelete.setTag(phone);
				itemDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final Phone phone = (Phone) v.getTag();
						Resources res = getResources();

						String title = res
								.getString(R.string.contact_edit_remove_number_title);
						final RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(
								mContext);
						builder.setTitle(title);

						Resources resArray = mContext.getResources();
						String[] btnStr = resArray
								.getStringArray(R.array.yes_or_no);
						resArray = mContext.getResources();
						String content = resArray
								.getString(R.string.contact_edit_remove_number_message);

						// A blank number gets a message with only an OK button. Otherwise the
						// number fills the format string in the message.
						String number = phone.getNumber().trim();
						if (StringUtil.isEmpty(number)) {
							builder.setMessage(mContext
									.getString(R.string.null_number_delete));
							builder.setNegativeButton(R.string.OK, null);
						} else {
							builder.setMessage(String
									.format(content, phone.getNumber()));

							// The button labelled btnStr[1] only closes the dialog. The removal is
							// attached to the btnStr[0] button.
							builder.setPositiveButton(btnStr[1], null);
							builder.setNegativeButton(btnStr[0],
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											int removeindex = -1;
											int index = 0;
											List<Phone> phones = mEditPhones;
											// Matches by number rather than by object, so with
											// duplicate numbers the first match is removed. The
											// same index is then removed from the contact's list,
											// which relies on the two lists being aligned.
											for (Object obj : phones.toArray()) {
												Phone objphone = (Phone) obj;
												if (phone.getNumber()
														.equals(
																objphone.getNumber())) {
													removeindex = index;
													break;
												}
												++index;
											}
											if (removeindex != -1) {
												mEditPhones.remove(removeindex);
												contactInfo.getPhones().remove(
														removeindex);
											}
											// Rebuilds the rows, then notifies the listener,
											// because the deletion changed no EditText text.
											refreshView();
											if (mContactEditedListener != null) {
												mContactEditedListener
														.otherEdited();
											}
										}

									});
						}
						builder.create().show();

					}

				});
				itemDetail.setText(phone.getNumber());
				addView(ll, params);
				createline(params);
			}

		}
		return true;
	}

	public List<Phone> getEditPhones() {
		return mEditPhones;
	}

	/**
	 * Drops the last element without checking that it is mNewPhone. It should only follow a
	 * matching addPhoneToList call, while mNewPhone still holds a non-empty number.
	 */
	public void removeEditPhones() {
		if ((mEditPhones != null) && (mEditPhones.size() > 0)
				&& (mNewPhone != null)) {
			if (mNewPhone.getNumber() != null
					&& mNewPhone.getNumber().length() != 0) {
				mEditPhones.remove(mEditPhones.size() - 1);
			}
		}
	}

	private boolean createPhoneGrid(int resid, LayoutParams params) {
		ImageView tv = (ImageView) mLi.inflate(
				R.layout.def_contact_detail_phonegrid, null);
		tv.setBackgroundResource(resid);
		addView(tv, params);
		return true;
	}

	public void refreshView() {
		initView(mInfo, mEditPhones);
	}

	private boolean createline(LayoutParams params) {
		// The row params passed in are ignored. The separator is a blank view of fixed height from
		// the dimension resource.
		LayoutParams paramsItem = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.contac_edit_line_height));
		View view = new View(getContext());
		addView(view, paramsItem);
		return true;
	}

	/**
	 * Attaches the watcher only to the EditTexts that exist now. Rows created by a later
	 * refreshView are new views, and this walk does not reach them.
	 */
	public void addTextChangedListener(ContactEditedListener watcher) {
		mContactEditedListener = watcher;
		addTextChangedListener(this, watcher);
	}

	public void removeTextChangedListener(ContactEditedListener watcher) {
		// Clears the stored listener whatever watcher is passed in.
		mContactEditedListener = null;
		removeTextChangedListener(this, watcher);
	}

	/**
	 * A depth-first walk that attaches the watcher to every EditText under the view.
	 */
	private void addTextChangedListener(View view, TextWatcher watcher) {
		if (view instanceof EditText) {
			((EditText) view).addTextChangedListener(watcher);
		}

		if (view instanceof ViewGroup) {
			int c = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < c; i++) {
				addTextChangedListener(((ViewGroup) view).getChildAt(i),
						watcher);
			}
		}
	}

	private void removeTextChangedListener(View view, TextWatcher watcher) {
		if (view instanceof EditText) {
			((EditText) view).removeTextChangedListener(watcher);
		}

		if (view instanceof ViewGroup) {
			int c = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < c; i++) {
				removeTextChangedListener(((ViewGroup) view).getChildAt(i),
						watcher);
			}
		}
	}
}
