package com.chinamobile.cmi.jego.bean.contact;

import java.io.Serializable;

/**
 * Phone Type
 * 
 */
public enum PhoneType implements Serializable {

    /**
     * Each int code equals the constant's position. Phone stores ordinal() and reads it back
     * through valueOfString, so adding constants anywhere but the end, or reordering them, changes
     * the meaning of stored rows.
     */
    TYPE_HOME (0),
    TYPE_MOBILE (1),
    TYPE_WORK (2),
    TYPE_FAX_WORK (3),
    TYPE_FAX_HOME (4),
    TYPE_PAGER (5), 
    TYPE_OTHER (6),
    TYPE_CALLBACK (7),
    TYPE_CAR (8),
    TYPE_COMPANY_MAIN (9),
    TYPE_ISDN (10),
    TYPE_MAIN (11),
    TYPE_OTHER_FAX (12),
    TYPE_RADIO (13),
    TYPE_TELEX (14),
    TYPE_TTY_TDD (15),
    TYPE_WORK_MOBILE (16),
    TYPE_WORK_PAGER (17),
    TYPE_ASSISTANT (18),
    TYPE_MMS (19);

    private final int type;

    /** 
     * Constructs a new <tt>PhoneType</tt> with the given int value.
     * 
     * @param t the int value of the type
     */
    PhoneType(final int t) {
        this.type = t;
    }

    /**
     * Returns the phone type with the specified int value, TYPE_OTHER if unknown.
     * 
     * @param type - Phone Type
     * @return PhoneType
     */
    public static PhoneType valueOf(final int type) {
        // Codes outside 0..19 fall back to TYPE_OTHER.
        PhoneType t = TYPE_OTHER;
        switch(type) {
            case 0 : t = TYPE_HOME; break;
            case 1 : t = TYPE_MOBILE; break;
            case 2 : t = TYPE_WORK; break;
            case 3 : t = TYPE_FAX_WORK; break;
            case 4 : t = TYPE_FAX_HOME; break;
            case 5 : t = TYPE_PAGER; break;
            case 6 : t = TYPE_OTHER; break;
            case 7 : t = TYPE_CALLBACK; break;
            case 8 : t = TYPE_CAR; break;
            case 9 : t = TYPE_COMPANY_MAIN; break;
            case 10 :t = TYPE_ISDN; break;
            case 11 :t = TYPE_MAIN; break;
            case 12 :t = TYPE_OTHER_FAX; break;
            case 13 :t = TYPE_RADIO; break;
            case 14 :t = TYPE_TELEX; break;
            case 15 :t = TYPE_TTY_TDD; break;
            case 16 :t = TYPE_WORK_MOBILE; break;
            case 17 :t = TYPE_WORK_PAGER; break;
            case 18 :t = TYPE_ASSISTANT; break;
            case 19 :t = TYPE_MMS; break;
            default  : break;
        }
        return t;
    }
    /**
     * 
     * @param type - type of string
     * @return type
     */
    public static PhoneType valueOfString(final String type) {
        // 6 is TYPE_OTHER's code, used when the text is null or not a number. For example, "19"
        // gives TYPE_MMS, while "abc" and "25" give TYPE_OTHER.
        int t = 6;
        try {
            t = Integer.parseInt(type);
        } catch (Exception ex) {
        }
        return valueOf(t);
    }

    /**
     * Returns the int value of this <tt>PhoneType</tt>.
     * 
     * @return phoneType
     */
    public int getPhoneType() {
        return type;
    }

}
