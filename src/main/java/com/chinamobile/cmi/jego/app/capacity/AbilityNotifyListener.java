/*
 * Single callback that hands over a String-to-Long map when a search finishes.
 */
package com.chinamobile.cmi.jego.app.capacity;

import java.util.Map;

public interface AbilityNotifyListener {
    public void onstartSearchFinish(Map<String, Long> abilityParams);
}
