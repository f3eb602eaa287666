/*
 * Kinds of content a message-history entry can carry: text, image or video.
 */
package com.chinamobile.cmi.jego.bean.msghistory;

import java.io.Serializable;

public enum MsgType implements Serializable {
	Text, Image, Video
}
