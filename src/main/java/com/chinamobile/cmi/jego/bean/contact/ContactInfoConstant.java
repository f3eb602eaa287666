/*
 * Integer ids for contact fields, grouped by kind: name parts, phone, email, URL, address parts
 * and types, organization, birthday, note, photo and an I_OPER value. Members of a group share
 * their leading hex digits, so every address constant starts with 0x7 and every email constant
 * with 0xA, while the low digits tell the members apart. All values are plain compile-time
 * constants.
 */
package com.chinamobile.cmi.jego.bean.contact;

/**
 * 联系人信息的ID信息
 */
public class ContactInfoConstant {

    // 名称组
    public static final int GIVEN_NAME = 0x4000001;
    public static final int FIRST_NAME = 0x4000002;
    public static final int PREFIX_NAME = 0x4000008;
    public static final int SUFFIX_NAME = 0x4000010;

    public static final int FULL_NAME = 0x5000000; // 标识符属性，不需要重新组合

    public static final int NICK_NAME = 0x6000000;

    public static final int LUID = 0x3000000;

    // 通信类字段--电话
    public static final int TEL_PREF = 0x80000001;// 首选号码标识属性

    public static final int MOBILEPHONE = 0x8000002;

    public static final int TEL_CELL_WORK = 0x8000012;
    public static final int TEL_CELL_HOME = 0x8000022;
    /**
     * 0x80000002 has its top bit set, so as a Java int it is negative, -2147483646. TEL_PREF,
     * TEL_VIDEO, TEL_FAX and TEL_WORK are negative for the same reason, and any sign-sensitive
     * comparison or shift treats them that way.
     */
    public static final int TEL_CELL = 0x80000002;

    public static final int TEL_VIDEO_WORK = 0x8000014;
    public static final int TEL_VIDEO_HOME = 0x8000024;
    public static final int TEL_VIDEO = 0x80000004;
    public static final int TEL_VIDEO_CELL = 0x8000006;

    public static final int TEL_FAX_WORK = 0x8000018;
    public static final int TEL_FAX_HOME = 0x8000028;
    public static final int TEL_FAX = 0x80000008;

    public static final int TEL_WORK = 0x80000010;
    public static final int TEL_HOME = 0x80000A0;
    public static final int TEL_OTHER = 0x8000080;
    public static final int TEL_COMPANY = 0x8000090;

    // 通信类字段--电子邮件
    public static final int EMAIL_WORK = 0xA000001;
    public static final int EMAIL_HOME = 0xA000005;

    // 通信类字段--URL
    public static final int URL_WORK = 0xB000002;
    public static final int URL_HOME = 0xB000004;
    public static final int URL = 0xB000001;

    // 地址类字段 --工作地址组成
    public static final int ADR_WORK = 0x7000200;
    public static final int ADR_POSTALCODE = 0x7000002;
    public static final int ADR_COUNTRYNAME = 0x7000001;
    public static final int ADR_EXTADR = 0x7000040;
    public static final int ADR_LOCALITY = 0x7000008;
    public static final int ADR_POBOX = 0x7000020;
    public static final int ADR_REGION = 0x7000004;
    public static final int ADR_STREETADDRESS = 0x7000210;

    // 地址类字段 --家庭地址组成
    public static final int ADR_HOME = 0x7000100;

    // 地址类字段 --地址类型定义
    public static final int ADR_DOM = 0x7000400;
    public static final int ADR_INTL = 0x70000800;
    public static final int ADR_PARCEL = 0x7002000;
    public static final int ADR_POSTA = 0x7001000;

    // 机构类字段
    public static final int ORG_NAME = 0xC000001;
    public static final int ORG_UNIT = 0xC000002;
    public static final int TITLE = 0xD000000; // 工作职务

    // 组 ID 字段
    public static final int GROUP = 0xF000000;
    /**
     * The birthday parts use separate single bits in the low digits, 1, 2 and 4, as the name parts
     * do with 1, 2, 8 and 0x10.
     */
    public static final int BDAY_YEAR = 0x9000001;
    public static final int BDAY_MONTH = 0x9000002;
    public static final int BDAY_DAY = 0x9000004;

    public static final int NOTE = 0xE000000;

    // 头像类字段
    public static final int PHOTO_TYPE = 0x1D000001;
    public static final int PHOTO_VALUE = 0x1D000002;

    // I_OPER
    public static final int I_OPER = 0x2000000;
}
