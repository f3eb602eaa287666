/*
 * Static native bindings for participant lists. Lists are addressed by long list ids and
 * participants by long participant ids, and int constants cover list type and participant state.
 */
package com.zenrimex.lemon.mtc;

public class MtcPartp {


    /**
     * List-type constants 0 to 2 are plain ints, matching the int iType parameter of lstCreate and
     * lstSetType.
     */
    public static final int EN_MTC_PARTP_LST_ONE = 0;

    public static final int EN_MTC_PARTP_LST_PREDEF_GRP = 1;

    public static final int EN_MTC_PARTP_LST_URI_LST = 2;

    /**
     * State values 0 and 1 are what getStat's Javadoc points to as EN_MTC_PARTP_STAT_XXX.
     */
    public static final int EN_MTC_PARTP_STAT_CONNED = 0;

    public static final int EN_MTC_PARTP_STAT_DISCED = 1;

    public static native long lstCreate(int iType);

    public static native int lstDelete(long dwLstId);

    public static native int   lstSetType(long dwLstId, int iType);

    public static native int   lstGetType(long dwLstId);

    public static native long lstClone(long dwLstId);

    public static native long lstAddPartp(long dwLstId, String sUri, String sName);

    public static native long lstFindPartp(long dwLstId, String sUri);

    public static native int lstRmvPartp(long dwLstId, long dwPartpId);

    public static native int lstGetSize(long dwLstId);

    /**
     * sUri is an array because Java passes String references by value. A slot in an array is the
     * only way a native method can hand a second String back alongside the returned long id.
     */
    public static native long lstGetPartp(long dwLstId, int iIndex, String[] sUri);

    /**
     * @return 返回参与者的状态,EN_MTC_PARTP_STAT_XXX
     */
    public static native int getStat(long dwPartpId);

    /**
     * @return 返回参与者的URI
     */
    public static native String getUri(long dwPartpId);

    /**
     * @return 返回参与者的名称
     */
    public static native String  getName(long dwPartpId);
}
