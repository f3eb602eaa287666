package com.chinamobile.cmi.jego.util;

/**
 * HanziToPinyin sends releases before 4 here. The mapping is HanziToPinyinICS's: this build runs on
 * SDK 35, where the ICU transliterator is always there.
 */
public class HanziToPinyinFroyo extends HanziToPinyinICS {
}
