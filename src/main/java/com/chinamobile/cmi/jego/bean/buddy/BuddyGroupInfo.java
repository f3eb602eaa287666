package com.chinamobile.cmi.jego.bean.buddy;

/**
 * A buddy group, as BuddyEventListener reports group changes; nothing reads its content.
 */
public class BuddyGroupInfo {
}
