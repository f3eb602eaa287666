/*
 * Each constant's name() is a per-profile subfolder that ProfileInfo creates.
 */
package com.chinamobile.cmi.jego.app.client.profile;

public enum ResourceType {
	Icon,
	DB,
	Share,
	GIF,
	JPEG,
	PNG
}
