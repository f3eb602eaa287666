/*
 * Runs capability queries for a list of numbers on a background thread, one entry every half
 * second. Each startScenariosSearch call starts a new MyThread, which normalizes each entry, turns
 * it into a URI and sends either an extended query with the configured discovery message or a
 * plain query.
 */
package com.chinamobile.cmi.jego.app.capacity;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCapq;

import java.util.Arrays;

public class ScenariosSearchLoader{
	private static final String TAG = "ScenariosSearchLoader";
	
	private static ScenariosSearchLoader instance =null;
	
	/**
	 * Holds only the latest thread; a new search replaces it without stopping earlier ones.
	 */
	private Thread thread = null;
	

	private ScenariosSearchLoader(){
	}
	
	public static ScenariosSearchLoader getInstance() {
		if(instance ==null) {
			instance = new ScenariosSearchLoader();
		}
		return instance;
	}
	
	public void startScenariosSearch(String[] uri,boolean isMessageTpye) {
		LoggerUtil.d("OPT", TAG,"startScenariosSearch","String[] uri"+Arrays.toString(uri)+"isMessageTpye:"+isMessageTpye);
		thread = new MyThread(isMessageTpye,uri);
		thread.start();	
	}
	
	class MyThread extends Thread{
		int paramIndex = 0;
		/**
		 * The same one-element array is passed to every query this thread sends.
		 */
		private final long[] lAQueryId = {0};
		String standerNumber = "";
		boolean isMessageTpye = false;
		String [] params;
		
		public MyThread(boolean isMessageTpye,String ...params) {
			this.params = params;
			this.isMessageTpye = isMessageTpye;
		}
		
		@Override
		public void run() {
			while(paramIndex<params.length) {
				try {
					// The pause comes before every entry, the first included, so three numbers
					// take at least 1.5 s.
					Thread.sleep(500);
					standerNumber = ValidateUtil.getNumberStandrad(params[paramIndex]);
					// Entries that normalize to null or empty send nothing but still advance the
					// index.
					if (standerNumber != null && !standerNumber.equals("")) {
						String uriString = URIHelper.genertateAUri(standerNumber);
						if (isMessageTpye) {
							String pcMsg = ConfigurationManager.getInstance().getCapDiscoveryMsg();
							MtcCapq.mtcCapQQueryEx(uriString, 0, pcMsg, lAQueryId);
						}else {
							MtcCapq.mtcCapQQuery(URIHelper.genertateAUri(standerNumber),0, lAQueryId);
						}
					}
					paramIndex++;
				} catch (Exception e) {
					e.printStackTrace();
					// Advancing here too means a failing entry, including an interrupted sleep, is
					// skipped rather than retried forever.
					paramIndex++;
				}
			}
		}
		
	}
	
}
