/*
 * Base class joining Call and BaseCall; its init does nothing, and Conference replaces it.
 */
package com.chinamobile.cmi.jego.app.calls.conference;

import android.content.Context;

import com.chinamobile.cmi.jego.app.calls.BaseCall;
import com.chinamobile.cmi.jego.app.calls.Call;

    public class ConferenceDecorator extends Call implements BaseCall {

         @Override
        public void init(Context context) {

        }

    }
