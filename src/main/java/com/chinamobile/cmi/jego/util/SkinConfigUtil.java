/*
 * Reads skin configuration from an XML file by streaming it through a SAX parser into
 * SkinConfigHandler, which collects SkinConfigInfo entries. Any failure while opening or parsing
 * is logged and swallowed, and the handler's list is still returned, so callers may get a partial
 * or empty result rather than an exception.
 */
package com.chinamobile.cmi.jego.util;

import com.chinamobile.cmi.jego.bean.SkinConfigInfo;
import com.chinamobile.cmi.jego.handler.SkinConfigHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SkinConfigUtil {

	public static List<SkinConfigInfo> getSkinConfigInfos(String feedPathFileName) {
		File feedPath = new File(feedPathFileName);
		SkinConfigHandler skinConfigHandler = new SkinConfigHandler();
		FileInputStream localFileInputStream = null;
		try {
			localFileInputStream = new FileInputStream(
					feedPath);
			InputSource localInputSource = new InputSource(
					localFileInputStream);
			SAXParserFactory localSAXParserFactory = SAXParserFactory
					.newInstance();
			SAXParser localSAXParser = localSAXParserFactory.newSAXParser();

			XMLReader localXMLReader = localSAXParser.getXMLReader();
			// Do not resolve external entities; ignore readers that lack these features
			try {
				localXMLReader.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				localXMLReader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// The handler must be attached before parse, since it receives every element event.
			localXMLReader.setContentHandler(skinConfigHandler);
			localXMLReader.parse(localInputSource);

		} catch (Exception e) {
			Logger.e(SkinConfigUtil.class.getName()
					+ "getSkinConfigInfos(String feedPathFileName) throws exception",
					e);
			e.printStackTrace();
		} finally {
			// The stream is null when the file could not be opened; it is closed on both success
			// and failure.
			if (localFileInputStream != null) {
				try {
					localFileInputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		 Logger.d(SkinConfigUtil.class.getName()
		 + "return all the skin config info");
		// Reached after errors too, returning whatever the handler gathered before parsing
		// stopped.
		return skinConfigHandler.getSkinConfigInfos();
	}

}
