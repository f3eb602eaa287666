/*
 * Shows the user's contact groups as an editable list where they can rename, drag to reorder,
 * delete and add groups, then writes the result back through ContactManager. getData turns the
 * stored groups into maps (groupName, type, id) plus a trailing "add" row, and MyAdapter draws
 * each map by its type. Name edits change the maps in place at mPosition, deletions collect ids in
 * listDeletedID, and add-row text is held in mTempNewGroupName until addgroup inserts it.
 * saveChanges validates every row, removes deleted groups, then adds or modifies rows in list
 * order and returns to the contact list. isEditChange decides whether the back key asks to save
 * first.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactGroupInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.ui.widget.ListViewInterceptor;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditGroupActivity extends SkinableActivity implements
		ListViewInterceptor.GroupEditedListener {
	private static final String TAG = "EditGroupActivity";
	/**
	 * Backing list shared with MyAdapter; getData builds it with the "add" row last, and addgroup
	 * inserts before that row so it stays last.
	 */
	private ArrayList<Map<String, Object>> arrayList;
	/**
	 * Reserved names filled by initDefaultGroupName; a new or renamed non-system group may not use
	 * any of them.
	 */
	private ArrayList<String> mDefaultGroupName;
	private List<ContactGroupInfo> groups;
	private ListView lvGroupList;
	private Button btnSave;
	private Button btnCancel;
	/**
	 * Scratch map reused by getData, addgroup and textWatcher, so it does not point at any one row
	 * for long.
	 */
	private Map<String, Object> map;
	/**
	 * Input field of the add row, assigned in getView when that row is drawn; validation clears it
	 * on duplicate or reserved names.
	 */
	private EditText editText;
	/**
	 * Set by typing, otherEdited and deletions, and reset when listeners are attached or detached,
	 * so it only reflects edits since the last onResume.
	 */
	private boolean isEditChange;
	private MyAdapter adapter = null;
	/**
	 * Text typed in the add row, captured by afterTextChanged; addgroup clears it after every
	 * attempt except the "Black List" case.
	 */
	private String mTempNewGroupName = "";
	private static final int mMaxGroupNameLength = 20;
	/**
	 * Tag on the add button, telling it apart from delete icons, which are tagged with their row
	 * position.
	 */
	private static final int addGroupTag = 255;
	/**
	 * Row index last set by touching a name field or clicking a delete icon; textWatcher and
	 * clickListenerChoose read it to find their row.
	 */
	private int mPosition;
	/**
	 * Ids of rows the user confirmed for deletion; id 0 belongs to rows never saved, and
	 * saveChanges skips those.
	 */
	private final List<Long> listDeletedID = new ArrayList<Long>();
	private final String GROUP_NAME = "groupName";
	private final String TYPE = "type";
	private final String SYSTEM = "system";
	private final String NORMAL = "normal";
	private final String ADD = "add";
	/**
	 * Validation codes; the validators return 1 for a valid name and one of these negatives
	 * otherwise, each mapped to its own toast.
	 */
	private final int GROUPNAME_DUPLICATE = -1;
	private final int GROUPNAME_OUTOFLENTH = -2;
	private final int GROUPNAME_NULL = -3;
	private final int GROUPNAME_HASDEFAULTNAME = -4;
	/**
	 * Moves a dragged row through the adapter, which updates arrayList and refreshes the list.
	 */
	private final ListViewInterceptor.DropListener onDrop = new ListViewInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			// keep dropped items above the trailing "add" row
			if (to >= arrayList.size() - 2) {
				// With 5 entries (4 groups plus add), to is capped at 3; after the remove leaves 4
				// entries, inserting at 3 puts the row just before the add row.
				to = arrayList.size() - 2;
			}
			// The item is fetched before removal, because removing it first would shift indices.
			Map<String, Object> item = (Map<String, Object>) adapter
					.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggerUtil
				.d("GRP", TAG, "onCreate", "onCreate");
		// Must run before any validation, which reads mDefaultGroupName.
		initDefaultGroupName();
		setContentView(R.layout.contact_group_edit);
		btnSave = (Button) findViewById(R.id.btn_save_group);
		btnCancel = (Button) findViewById(R.id.btn_cancel_group);
		btnSave.setOnClickListener(clickListenerSave);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before MyAdapter is built, because the adapter constructor hands the arrayList
		// field to ArrayAdapter; the return value is not needed.
		getData();
		adapter = new MyAdapter();
		lvGroupList = (ListView) findViewById(R.id.group_list);
		lvGroupList.setAdapter(adapter);
		// The layout's group_list view must be a ListViewInterceptor, or this cast throws.
		ListViewInterceptor tlv = (ListViewInterceptor) lvGroupList;
		tlv.setDropListener(onDrop);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private ArrayList<Map<String, Object>> getData() {
		LoggerUtil.d("GRP", TAG, "getData",
				"getData");
		groups = ContactManager.getInstance().getAllContactGroups(this);
		arrayList = new ArrayList<Map<String, Object>>();
		for (ContactGroupInfo contactGroupInfo : groups) {
			map = new HashMap<String, Object>();
			// System groups are later drawn as read-only text, and normal ones as editable fields
			// with a delete icon.
			if (contactGroupInfo.isDefaultgroup()) {
				map.put(GROUP_NAME, contactGroupInfo.getName());
				map.put(TYPE, SYSTEM);
			} else {
				map.put(GROUP_NAME, contactGroupInfo.getName());
				map.put(TYPE, NORMAL);
			}
			// Stored groups keep their real id here, while rows added in this screen get id 0 so
			// saveChanges calls addGroup for them.
			map.put("id", contactGroupInfo.getId());
			arrayList.add(map);
		}
		// Trailing add row with an empty name; both validators stop before or tolerate it.
		map = new HashMap<String, Object>();
		map.put(GROUP_NAME, "");
		map.put(TYPE, ADD);
		arrayList.add(map);
		return arrayList;
	}

	/**
	 * Returns -1 only when the pending name is exactly "Black List", leaving it unadded and
	 * uncleared; otherwise returns 0 whether the name was added or rejected with a toast.
	 */
	public int addgroup() {
		LoggerUtil.d("GRP", TAG, "addgroup",
				"addgroup");
		int validateResult = validateGroupName(mTempNewGroupName);
		int result = 0;
		if (mTempNewGroupName.compareTo("Black List") == 0) {
			result = -1;
		} else {
			if (validateResult == 1) {
				map = new HashMap<String, Object>();
				map.put(TYPE, NORMAL);
				map.put(GROUP_NAME, mTempNewGroupName);
				map.put("id", 0);
				// Inserting at size - 1 keeps the add row last.
				arrayList.add(arrayList.size() - 1, map);
			} else {
				int errorID;
				switch (validateResult) {
				case GROUPNAME_DUPLICATE:
					errorID = R.string.group_edit_name_duplicate;
					editText.setText("");
					break;
				case GROUPNAME_OUTOFLENTH:
					errorID = R.string.group_edit_name_outoflenth;
					break;
				case GROUPNAME_NULL:
					errorID = R.string.group_edit_name_null;
					break;
				case GROUPNAME_HASDEFAULTNAME:
					errorID = R.string.group_edit_name_hasdefault;
					editText.setText("");
					break;
				default:
					errorID = R.string.group_edit_group_name_invalid;
					break;
				}
				Toast.makeText(this, errorID, Toast.LENGTH_SHORT).show();
			}
			// Clearing the pending name stops saveChanges from trying to add the same text again.
			mTempNewGroupName = "";
		}
		return result;
	}

	/**
	 * Checks all rows but the trailing add row, returning the first failure found: a length
	 * problem from the first pass wins over a duplicate or reserved name from the second.
	 */
	private int validateAllGroupName() {
		LoggerUtil.d("GRP", TAG,
				"validateAllGroupName", "validateAllGroupName");
		List<String> lstGroupName = new ArrayList<String>();
		for (int i = 0; i < arrayList.size() - 1; i++) {
			String name = arrayList.get(i).get(GROUP_NAME).toString();
			lstGroupName.add(name);
			if (name.length() > mMaxGroupNameLength) {
				return GROUPNAME_OUTOFLENTH;
			}
			if (name.length() == 0) {
				return GROUPNAME_NULL;
			}

		}
		for (int i = 0; i < arrayList.size() - 1; i++) {
			String name = lstGroupName.get(i);
			// A name that appears twice has different first and last indices; for ["A","B","A"], i
			// = 0 gives 2 - 0 = 2, so the list is rejected. The match is exact and case-sensitive.
			if ((lstGroupName.lastIndexOf(name) - lstGroupName.indexOf(name)) > 0) {
				editText.setText("");
				return GROUPNAME_DUPLICATE;
			}
			String type = (String) arrayList.get(i).get(TYPE);
			// Only non-system rows are checked against reserved names, so system groups may keep
			// theirs.
			if (!SYSTEM.equals(type)
					&& mDefaultGroupName.contains(arrayList.get(i).get(
							GROUP_NAME))) {
				editText.setText("");
				return GROUPNAME_HASDEFAULTNAME;
			}
		}
		return 1;
	}

	/**
	 * Checks one candidate in this order: empty, too long, reserved, then an exact match with any
	 * current row name.
	 */
	private int validateGroupName(String name) {
		LoggerUtil.d("GRP", TAG,
				"validateGroupName", "String groupName:" + name);
		int validateResult = 1;
		if (null == name || "".equals(name)) {
			validateResult = GROUPNAME_NULL;
		} else if (name.length() > mMaxGroupNameLength) {
			validateResult = GROUPNAME_OUTOFLENTH;
		} else {
			if (!mDefaultGroupName.contains(name)) {
				for (int i = 0; i < arrayList.size(); i++) {
					if (arrayList.get(i).get(GROUP_NAME).equals(name)) {
						editText.setText("");
						validateResult = GROUPNAME_DUPLICATE;
						break;
					}
				}
			} else {
				editText.setText("");
				validateResult = GROUPNAME_HASDEFAULTNAME;
			}
		}
		return validateResult;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The save prompt appears only after an edit and consumes the key; otherwise super handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEditChange) {
			ListViewDialog dialog = new ListViewDialog(this, getResources()
					.getString(R.string.save_notice), R.array.Save_or_not,
					saveChooseListener);
			dialog.showDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirms a pending add-row name first, so text typed but never added with the add button is
	 * still saved.
	 */
	private void saveChanges() {
		LoggerUtil.d("GRP", TAG, "saveChanges",
				"saveChanges");
		String addgroupname = mTempNewGroupName;
		// The blank check trims, but addgroup validates the untrimmed text.
		if (null != addgroupname && addgroupname.trim().length() > 0) {
			addgroup();
		}
		int validateResult = validateAllGroupName();
		if (validateResult == 1) {
			// Deletions are sent before adds and modifications.
			for (long deleteId : listDeletedID) {
				if (deleteId != 0) {
					ContactManager.getInstance().removeGroup(deleteId);
				}
			}
			// Starts at index 2, so the first two rows are never sent as adds or changes, and
			// stops before the add row; the cookie is the row's current position, so a drag
			// reorder is carried along.
			for (int i = 2; i < arrayList.size() - 1; i++) {
				// Going through String.valueOf handles an id stored as either Integer 0 (new rows)
				// or the group's id value.
				if (Long.parseLong(String.valueOf(arrayList.get(i).get("id"))) == 0) {
					ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
					contactGroupInfo.setName(arrayList.get(i).get(GROUP_NAME)
							+ "");
					contactGroupInfo.setCookie(i);
					ContactManager.getInstance().addGroup(contactGroupInfo);
				} else {
					ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
					contactGroupInfo.setId(Long.parseLong(String
							.valueOf(arrayList.get(i).get("id"))));
					String name = String.valueOf(arrayList.get(i)
							.get(GROUP_NAME));
					if (String.valueOf(arrayList.get(i).get(TYPE)).equals(
							"system")) {
						contactGroupInfo.setName(name);
						contactGroupInfo.setDefaultgroup(true);
					} else {
						contactGroupInfo.setDefaultgroup(false);
						contactGroupInfo.setName(String.valueOf(arrayList
								.get(i).get(GROUP_NAME)));
					}
					contactGroupInfo.setCookie(i);
					ContactManager.getInstance().modifyGroup(contactGroupInfo);
				}
			}
			HomeGroupActivity.startContactList(EditGroupActivity.this);
			finish();
		} else {
			int errorID;
			switch (validateResult) {
			case GROUPNAME_DUPLICATE:
				errorID = R.string.group_edit_name_duplicate;
				editText.setText("");
				break;
			case GROUPNAME_OUTOFLENTH:
				errorID = R.string.group_edit_name_outoflenth;
				break;
			case GROUPNAME_NULL:
				errorID = R.string.group_edit_name_null;
				break;
			case GROUPNAME_HASDEFAULTNAME:
				errorID = R.string.group_edit_name_hasdefault;
				editText.setText("");
				break;
			default:
				errorID = R.string.group_edit_group_name_invalid;
				break;
			}
			Toast.makeText(this, errorID, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		// Skin registration and the title and background theme are reapplied on each start, before
		// the superclass runs.
		registerSkinManager((ViewGroup) findViewById(R.id.edit_group_layout_root));
		setTheme();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaching listeners also resets isEditChange, so the back prompt only follows edits made
		// after resuming.
		addTextChangedListener(
				(LinearLayout) findViewById(R.id.edit_group_layout_root), this);
		((TextView) findViewById(R.id.comm_title))
				.setText(R.string.contact_list_menu_edit_group);
		if (SkinManager.getInstance().isDefaultTheme()) {
			((TextView) findViewById(R.id.comm_title))
					.setTextColor(getResources().getColor(R.color.rico_button_text));
		} else if (SkinManager.getInstance().isBlueTheme()) {
			((TextView) findViewById(R.id.comm_title))
					.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onPause() {
		removeTextChangedListener(
				(LinearLayout) findViewById(R.id.edit_group_layout_root), this);

		super.onPause();
	}

	/**
	 * Walks the view tree recursively; a ListViewInterceptor is also a ViewGroup, so its child
	 * rows present at that moment are visited too.
	 */
	private void addTextChangedListener(View view,
			ListViewInterceptor.GroupEditedListener watcher) {
		LoggerUtil.d("GRP", TAG,
				"addTextChangedListener", "addTextChangedListener");
		isEditChange = false;
		if (view instanceof EditText) {
			((EditText) view).addTextChangedListener(watcher);
		}
		if (view instanceof ListViewInterceptor) {
			((ListViewInterceptor) view).addTextChangedListener(watcher);
		}

		if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < count; i++) {
				addTextChangedListener(((ViewGroup) view).getChildAt(i),
						watcher);
			}
		}
	}

	private void removeTextChangedListener(View view,
			ListViewInterceptor.GroupEditedListener watcher) {
		isEditChange = false;
		if (view instanceof EditText) {
			((EditText) view).removeTextChangedListener(watcher);
		}
		if (view instanceof ListViewInterceptor) {
			((ListViewInterceptor) view).removeTextChangedListener(watcher);
		}

		if (view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();
			for (int i = 0; i < count; i++) {
				removeTextChangedListener(((ViewGroup) view).getChildAt(i),
						watcher);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		isEditChange = true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The latest text from any field this activity watches becomes the pending new group name;
		// getView registers the add-row field for this.
		mTempNewGroupName = s.toString();
	}

	@Override
	public void otherEdited() {
		isEditChange = true;
	}

	/**
	 * Shared by the delete icons and the add button; both are LinearLayouts, so the tag value
	 * decides which action runs.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoggerUtil.d("GRP", TAG,
					"onClick", " onClick() Access");
			mPosition = Integer.parseInt(v.getTag().toString());

			if (v instanceof LinearLayout && mPosition != addGroupTag) {
				String title = getResources().getString(
						R.string.group_edit_remove_title);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditGroupActivity.this);
				builder.setTitle(title);
				String[] btnStr = getResources().getStringArray(
						R.array.yes_or_no);
				Map<String, Object> object = arrayList.get(mPosition);
				if (object != null) {
					@SuppressWarnings("unchecked")
					ArrayList<ContactInfo> contacts = (ArrayList<ContactInfo>) object
							.get("contacts");
					// The message mentions contained contacts only when the row map holds a
					// non-empty "contacts" list; otherwise the empty-group message is used.
					if (contacts != null && contacts.size() > 0) {
						String content = getString(R.string.group_edit_remove_contain_contact_message);
						builder.setMessage(String.format(content,
								object.get(GROUP_NAME)));
					} else {
						String content = getString(R.string.group_edit_remove_empty_contact_nomessage);
						builder.setMessage(String.format(content,
								object.get(GROUP_NAME)));
					}
				}
				builder.setPositiveButton(btnStr[0], clickListenerChoose);
				builder.setNegativeButton(btnStr[1], clickListenerChoose);
				builder.create().show();

			} else if (mPosition == addGroupTag && addgroup() == -1) {
				return;
			}
			// Resetting the adapter redraws every row so position tags match arrayList again.
			lvGroupList.setAdapter(adapter);
			UIUtity.hideSoftInputMethod(EditGroupActivity.this);
		}
	};
	/**
	 * Writes each change of a normal row's name into that row's map; this relies on
	 * onTouchListener having set mPosition when the field was touched.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {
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
			map = arrayList.get(mPosition);
			map.put(GROUP_NAME, s.toString());
		}
	};

	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the press records the row, and returning false lets the EditText still handle
			// the touch for cursor and keyboard.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.requestFocus();
				mPosition = Integer.parseInt(v.getTag().toString());
			}
			return false;
		}
	};

	/**
	 * Only the positive button acts; it records the row's id (0 for unsaved rows, skipped later)
	 * and removes the row.
	 */
	private final DialogInterface.OnClickListener clickListenerChoose = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LoggerUtil.d("GRP", TAG,
					"onClick", "int which:" + which);
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				listDeletedID.add(Long.parseLong(arrayList.get(mPosition)
						.get("id").toString()));
				arrayList.remove(mPosition);
				// Rows after the removed one shift down, for example row 4 becomes row 3, so the
				// list is redrawn to renew the position tags.
				lvGroupList.setAdapter(adapter);
				isEditChange = true;
				break;
			default:
				break;
			}
		}
	};
	private final View.OnClickListener clickListenerSave = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveChanges();
		}
	};

	/**
	 * The first choice saves through the normal validation path; the second leaves without saving
	 * and opens the contact list.
	 */
	private final DialogInterface.OnClickListener saveChooseListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				saveChanges();
				break;
			case 1:
				HomeGroupActivity.startContactList(EditGroupActivity.this);
				finish();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Backed by arrayList itself, so the remove and insert calls in onDrop change the same list
	 * the validators and saveChanges read.
	 */
	class MyAdapter extends ArrayAdapter<Map<String, Object>> {
		MyAdapter() {
			super(EditGroupActivity.this,
					R.layout.contact_group_list_item_normal, arrayList);
		}

		public ArrayList<Map<String, Object>> getList() {
			return arrayList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LoggerUtil.d("GRP", TAG,
					"getView", "getView");
			View row = convertView;
			String type = (String) arrayList.get(position).get(TYPE);
			LoggerUtil.d("GRP", TAG,
					"getView", "String type:" + type);
			if (NORMAL.equals(type)) {
				row = getLayoutInflater().inflate(
						R.layout.contact_group_list_item_normal, parent, false);
				LinearLayout ivDeleteIcon = (LinearLayout) row
						.findViewById(R.id.iv_delete_icon);
				ivDeleteIcon.setOnClickListener(onClickListener);
				// The position tag tells onClickListener which row to delete.
				ivDeleteIcon.setTag(position);

				EditText groupName = (EditText) row
						.findViewById(R.id.tv_group_name);
				groupName.setText(arrayList.get(position).get(GROUP_NAME)
						.toString());
				// The watcher is added after setText, so filling in the stored name does not write
				// back through textWatcher.
				groupName.addTextChangedListener(textWatcher);
				groupName.setOnTouchListener(onTouchListener);
				groupName.setTag(position);
			} else if (SYSTEM.equals(type)) {
				row = getLayoutInflater().inflate(
						R.layout.contact_group_list_item_system, parent, false);
				TextView groupName = (TextView) row
						.findViewById(R.id.tv_group_name);
				if (SkinManager.getInstance().isDefaultTheme()) {
					groupName.setTextColor(getResources().getColor(R.color.rico_button_text));
				} else if (SkinManager.getInstance().isBlueTheme()) {
					groupName.setTextColor(getResources().getColor(R.color.white));
				}
				String displayName = arrayList.get(position).get(GROUP_NAME)
						+ "";
				// Stored names CONTACT and STRANGER are shown as localized labels; the map keeps
				// the stored value.
				if (displayName.equals("CONTACT")) {
					displayName = getString(R.string.contact_detault_group);
				} else if (displayName.equals("STRANGER")) {
					displayName = getString(R.string.comm_stranger_list);
				}
				groupName.setText(displayName + "");
			} else if ("Black List".equals(type)) {
				row = getLayoutInflater().inflate(
						R.layout.contact_group_list_item_blacklist, parent,
						false);
			} else if (ADD.equals(type)) {
				row = getLayoutInflater().inflate(
						R.layout.contact_group_list_item_add, parent, false);
				LinearLayout ivAddIcon = (LinearLayout) row
						.findViewById(R.id.iv_add);
				ivAddIcon.setOnClickListener(onClickListener);
				ivAddIcon.setTag(addGroupTag);
				// Reassigned whenever the add row is drawn, and refilled from mTempNewGroupName so
				// pending text survives a redraw.
				editText = (EditText) row.findViewById(R.id.et_add_group);
				editText.setText(mTempNewGroupName);
				// With the activity as its watcher, typing in this field updates mTempNewGroupName
				// and isEditChange.
				editText.addTextChangedListener(EditGroupActivity.this);
			}
			if (SkinManager.getInstance().isDefaultTheme()) {
				row.setBackgroundResource(R.drawable.d_contact_a_zbar_bg2);
			} else if (SkinManager.getInstance().isBlueTheme()) {

			}
			return row;
		}
	}

	/**
	 * Builds the six reserved names from string resources; rows not marked system may not use
	 * them.
	 */
	private void initDefaultGroupName() {
		mDefaultGroupName = new ArrayList<String>();
		mDefaultGroupName.add(getString(R.string.edit_group_friends_en));
		mDefaultGroupName.add(getString(R.string.edit_group_friends_cn));
		mDefaultGroupName.add(getString(R.string.comm_black_list_en));
		mDefaultGroupName.add(getString(R.string.comm_black_list_cn));
		mDefaultGroupName.add(getString(R.string.stranger_en));
		mDefaultGroupName.add(getString(R.string.stranger_cn));
	}

	/**
	 * Sets the title background to match the current theme; the blue theme also sets the content
	 * area background.
	 */
	private void setTheme() {
		if (SkinManager.getInstance().isDefaultTheme()) {
			findViewById(R.id.comm_title).setBackgroundResource(
					R.drawable.blue_main_bg2_title);
		} else if (SkinManager.getInstance().isBlueTheme()) {
			findViewById(R.id.comm_title).setBackgroundResource(
					R.drawable.blue_contact_title);
			findViewById(R.id.layout_editGroup).setBackgroundResource(
					R.drawable.blue_contact_content);
		}

	}

}
