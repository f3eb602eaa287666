/*
 * Exposes contact data kept in native code through static methods that take opaque long handles
 * rather than Java objects, so Java cannot check that a handle is valid. The int constants are
 * type codes for addresses, mails, phones and web entries. The same number recurs across
 * categories, so a code's meaning depends on which method receives it. Entries are added, removed
 * and read back by index, with int count methods alongside. Every call needs the native library
 * loaded first, or the JVM throws UnsatisfiedLinkError.
 */
package com.zenrimex.lemon.mtc;

public class MtcContact
{
  /**
   * Address codes run 1 to 3. The add and rmv methods take a short, so callers must cast: for
   * example, (short) EN_MTC_CONTACT_ADDR_OFFICE passes 2.
   */
  public static final int EN_MTC_CONTACT_ADDR_HOME = 1;
  public static final int EN_MTC_CONTACT_ADDR_OFFICE = 2;
  public static final int EN_MTC_CONTACT_ADDR_OTHER = 3;
  /**
   * Mail codes reuse 1 to 3. Here 2 is the same number as EN_MTC_CONTACT_ADDR_OFFICE, so a code
   * alone does not identify its category.
   */
  public static final int EN_MTC_CONTACT_MAIL_COMPANY = 2;
  public static final int EN_MTC_CONTACT_MAIL_OTHER = 3;
  public static final int EN_MTC_CONTACT_MAIL_PRIVATE = 1;
  /**
   * Phone codes cover 1 to 6 with no gaps, and mobile is 5.
   */
  public static final int EN_MTC_CONTACT_PHONE_HOME = 1;
  public static final int EN_MTC_CONTACT_PHONE_HOME_FAX = 2;
  public static final int EN_MTC_CONTACT_PHONE_MOBILE = 5;
  public static final int EN_MTC_CONTACT_PHONE_OTHER = 6;
  public static final int EN_MTC_CONTACT_PHONE_WORK = 3;
  public static final int EN_MTC_CONTACT_PHONE_WORK_FAX = 4;
  /**
   * Web codes also span 1 to 6, so they overlap the phone codes value for value.
   */
  public static final int EN_MTC_CONTACT_WEBS_BLOG = 5;
  public static final int EN_MTC_CONTACT_WEBS_COMPANY = 2;
  public static final int EN_MTC_CONTACT_WEBS_FTP = 4;
  public static final int EN_MTC_CONTACT_WEBS_HOME = 1;
  public static final int EN_MTC_CONTACT_WEBS_OTHER = 6;
  public static final int EN_MTC_CONTACT_WEBS_PRIVATE = 3;

  public static native int addAddr(long contact, short type, String addr);

  public static native int addMail(long contact, short type, String mail);

  public static native int addPhone(long contact, short type, String phone);

  public static native int addWebs(long contact, short type, String webs);

  public static native int addrSize(long contact);

  /**
   * The short[] is passed as an array reference, so native code can write into it. Its required
   * length is set by the native side.
   */
  public static native String getAddr(long contact, int index, short[] type);

  /**
   * The birthday comes back through a short[], while setBirthday takes year, month and day as
   * three separate shorts.
   */
  public static native int getBirthday(long contact, short[] birthday);

  public static native String getCompany(long contact);

  public static native long getCookie(long contact);

  public static native long getGrpId(long contact);

  /**
   * The getter returns boolean, but setImported returns an int.
   */
  public static native boolean getImported(long contact);

  public static native String getMail(long contact, int index, short[] type);

  public static native int getMailSize(long contact);

  public static native String getMemo(long contact);

  public static native String getName(long contact);

  public static native String getNickName(long contact);

  public static native String getPhone(long contact, int index, short[] type);

  public static native int getPhoneSize(long contact);

  public static native String getTitle(long contact);

  public static native String getWebs(long contact, int index, short[] type);

  public static native int getWebsSize(long contact);

  public static native long grpAddContact(long group, long cookie, String name);

  public static native long grpGetContact(long group, int index);

  /**
   * This lookup takes a String name where grpGetContact takes an int index, and returns the same
   * long type.
   */
  public static native long grpGetContactX(long group, String name);

  public static native long grpGetCookie(long group);

  public static native String grpGetName(long group);

  public static native int grpGetSize(long group);

  public static native int grpMoveContact(long contact, long group);

  public static native int grpRmvAllContact(long group);

  public static native int grpRmvContact(long contact);

  public static native int grpSetCookie(long group, long cookie);

  public static native int grpSetName(long group, String name);

  public static native int rmvAddr(long contact, short type, String addr);

  public static native int rmvAllAddr(long contact);

  public static native int rmvAllMail(long contact);

  public static native int rmvAllPhone(long contact);

  public static native int rmvAllWebs(long contact);

  public static native int rmvMail(long contact, short type, String mail);

  public static native int rmvPhone(long contact, short type, String phone);

  public static native int rmvWebs(long contact, short type, String webs);

  /**
   * Java applies no range check here, so whatever month and day values are given reach native code
   * unchanged.
   */
  public static native int setBirthday(long contact, short year, short month, short day);

  public static native int setCompany(long contact, String company);

  public static native int setCookie(long contact, long cookie);

  public static native int setImported(long contact, boolean imported);

  public static native int setMemo(long contact, String memo);

  public static native int setName(long contact, String name);

  public static native int setNickName(long contact, String nickName);

  public static native int setTitle(long contact, String title);
}
