/*
 * Mutable holder whose public fields carry an int success value, item, value, length and a byte[]
 * payload.
 */
package com.zenrimex.lemon.mtc;

public class MtcNabReturn {
    public int  iSuccess;

    public int  i_Item;

    public int  i_Value;

    public int  i_Lenth;

    public byte[] s_Value;

    public void setS_Value(byte[] value) {
        s_Value = value;
    }
}
