/*
 * Collects the text of every item element in the XML asset AppID.xml, in document order.
 * getAppThemeID opens the asset through MyApplication.assetManager, hands the stream to
 * readDataFromInputStream and takes the first entry of the list.
 */
package com.zalriren.mrhf.utils;

import android.util.Xml;

import com.zalriren.mrhf.activity.MyApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

//读取assets/AppID.xml里的编号
public class GetAppID {

    /**
     * 按顺序返回每个item的文字
     */
    public static List<String> readDataFromInputStream(InputStream is) {
        List<String> list = new ArrayList<String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            // The parser is walked event by event until END_DOCUMENT; nextText moves it to the
            // item's end tag, so the following next() carries on after that item.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    list.add(parser.nextText().trim());
                }
            }
            is.close();
        } catch (XmlPullParserException | IOException e) {
            // On a parse or read error the trace is printed and the items gathered before the
            // error are still returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 应用id，AppID.xml的第一项
     */
    public static String getAppThemeID() {
        try {
            return readDataFromInputStream(MyApplication.assetManager.open("AppID.xml")).get(0);
        } catch (IOException e) {
            e.printStackTrace();
            // An asset that cannot be opened yields an empty string.
            return "";
        }
    }
}
