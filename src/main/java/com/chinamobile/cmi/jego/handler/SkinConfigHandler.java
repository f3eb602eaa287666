/*
 * Collects skin entries while a SAX parser walks the config. An entry opens on each item tag,
 * child text is buffered, and the buffered text is copied into the open entry as each child
 * closes. The entry joins the list when its item closes.
 */
package com.chinamobile.cmi.jego.handler;

import com.chinamobile.cmi.jego.bean.SkinConfigInfo;
import com.chinamobile.cmi.jego.tag.SkinConfigTag;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for skin/skinconfig.xml: one SkinConfigInfo per item element, filled from its theme
 * and packagename children.
 */
public class SkinConfigHandler extends DefaultHandler {
    private final List<SkinConfigInfo> skinConfigInfos = new ArrayList<SkinConfigInfo>();
    private final StringBuilder text = new StringBuilder();
    private SkinConfigInfo current;

    /** The items read so far; never null. */
    public List<SkinConfigInfo> getSkinConfigInfos() {
        return skinConfigInfos;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared on every opening tag, so the buffer holds only the text of the innermost
        // element, which the parser may deliver in several characters calls.
        text.setLength(0);
        if (SkinConfigTag.ITEM.equals(qName)) {
            current = new SkinConfigInfo();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Tags outside an item are ignored. For <item><theme> 2
        // </theme><packagename>a.b</packagename></item>, one entry with theme "2" and package
        // "a.b" is added.
        if (current == null) {
            return;
        }
        if (SkinConfigTag.THEME.equals(qName)) {
            current.setTheme(text.toString().trim());
        } else if (SkinConfigTag.PACKAGE_NAME.equals(qName)) {
            current.setPackageName(text.toString().trim());
        } else if (SkinConfigTag.ITEM.equals(qName)) {
            skinConfigInfos.add(current);
            current = null;
        }
    }
}
