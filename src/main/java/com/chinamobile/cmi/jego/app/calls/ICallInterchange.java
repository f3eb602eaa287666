package com.chinamobile.cmi.jego.app.calls;

/**
 * interface for switching calls between audio and video
 */
interface ICallInterchange {

    /**
     * check if call is interchange
     */
    boolean isCallInterchange();

    /**
     * is call interchange from sdk
     * 
     * @param sessId
     */
    void isCallInterchangeFromSDK(long sessId);

    /**
     * call cb is mdfyed
     * 
     * @param sessId
     */
    void onCallCbMdfyed(long sessId);

    /**
     * register audio conf
     */
    boolean registerVoiceConf();

    /**
     * unregister audio conf
     */
    boolean unregisterVoiceConf();

    /**
     * audio conf
     */
    void audioConf();

    /**
     * register video conf
     */
    boolean registerVideoConf(Call video);

    /**
     * unregister video conf
     */
    boolean unregisterVideoConf(Call video);

    /**
     * video conf
     */
    void videoConf();

}
