/*
 * Declares instance native methods, not static ones, so callers must create an MtcNab object
 * before calling any of them. The method names cover device settings, server and account settings,
 * sync sessions and contact elements. Several results come back as MtcNabReturn objects, and the
 * rest are plain ints. The overloaded public setDevInfo and FillContactElement wrappers pick a
 * private native by argument type. That way callers use one name for boolean, int and String
 * values, and for int, String and byte[] values.
 */
package com.zenrimex.lemon.mtc;

public class MtcNab {
    private native int setDevInfoBool(long dwType, boolean bValue);
    public int  setDevInfo(long dwType, boolean bValue){
        return setDevInfoBool(dwType, bValue);
    }

    private native int setDevInfoInt(long dwType, int iValue);
    public int  setDevInfo(long dwType, int iValue){
        return setDevInfoInt(dwType, iValue);
    }

    private native int setDevInfoString(long dwType, String sValue);
    public int  setDevInfo(long dwType, String sValue){
        return setDevInfoString(dwType, sValue);
    }

    public native   MtcNabReturn  Init();

    public native   int SetServerInfo(String sAddr, short sPort);

    public native   int SetEncryptionType(int iType);

    public native   int SetUserPass(String sUser, String sPass);

    public native   int SetDbName(String sDbName);

    public native   int SetURI(String sName, String sUri);

    public native   int SetNumberOnceSend(short sNumber);

    public native   MtcNabReturn  Start(long dwParam, int iOp, String sParam) ;

    public native   int  Stop(long dwParam);

    public native   int Sync(long dwParam, boolean bParam);

    public native   MtcNabReturn GetContactUpdate(long dwParam);

    public native   MtcNabReturn GetContactElement(long dwSessId, long dwContactId);

    private native   int FillContactElementInt(long dwSessId, long dwContactId, int iItem, int iValue) ;
    /**
     * The int overload passes its value straight through; only the String and byte[] overloads
     * below add a length argument.
     */
    public int FillContactElement(long dwSessId, long dwContactId, int iItem, int iValue) {
        return FillContactElementInt(dwSessId,dwContactId,iItem,iValue);
    }

    private native   int FillContactElementString(long dwSessId, long dwContactId,int iItem,String sValue, int iLen);
    public int FillContactElement(long dwSessId, long dwContactId,int iItem,String sValue) {
        // The length passed is sValue.length(), which counts UTF-16 chars, so "héllo" gives 5 even
        // though its UTF-8 form is 6 bytes. A null sValue throws NullPointerException here, before
        // the native call is reached.
        return FillContactElementString(dwSessId,dwContactId,iItem,sValue, sValue.length());
    }

    private native   int FillContactElementBytes(long dwSessId, long dwContactId,int iItem, byte[]  sValue, int iLen);
    public int FillContactElement(long dwSessId, long dwContactId,int iItem,byte[]  sValue) {
        // The length is always the whole array length, and there is no overload for a sub-range;
        // for example, a 16-byte array passes 16. A null array throws NullPointerException here,
        // before the native call.
        return FillContactElementBytes(dwSessId,dwContactId,iItem,sValue, sValue.length);
    }

    public native   int FillContactOK(long dwSessId, long dwContactId);

    public native   int FillContactAddressOK(long dwSessId, long dwContactId);

    public native   int GetContactUpdateCount(long dwParam);

    public native   int GetErrorCount(long dwParam);

    public native   MtcNabReturn CreateContact(long dwParam, int iType);

    public native   int DataUpdataOk(long dwSessId, long dwContactId,String sName, boolean bParam);

}
