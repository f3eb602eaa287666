/*
 * Participant states, stored by ParticipantInfo under their names; Offline is its default.
 */
package com.chinamobile.cmi.jego.bean.message;

/**
 * 描述：参与人员的状态
 */

public enum ParticipantStatus {
    Online, Offline, Joinfailed, PENDING;
}
