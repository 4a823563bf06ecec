/*
 * Reads the bundled district.xml asset with a pull parser and builds one AreaDistrict per item
 * element, filling id, name and parent id from its child tags. On a read or parse error the trace
 * is printed and the records collected so far are returned.
 */
package com.evlalin.user.util.area;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetDistrict {
    /**
     * Being a field, the list keeps earlier results, so a second call on the same instance appends
     * every record again.
     */
    private List<AreaDistrict> dataList = new ArrayList<>();
    private AreaDistrict AreaDistrict;

    public List<AreaDistrict> getDistrict(Context context) {

        // try-with-resources closes the asset stream on both normal and exceptional exit.
        try (InputStream is = context.getAssets().open("district.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("item")) {
                            AreaDistrict = new AreaDistrict();
                        } else {
                            // Ids are parsed with Integer.parseInt, so non-numeric text throws
                            // NumberFormatException, which neither catch below handles.
                            if (parser.getName().equals("districtId")) {
                                // nextText() consumes up to the child's own end tag, so the
                                // END_TAG case only ever sees item ends.
                                AreaDistrict.setDistrictId(
                                        Integer.parseInt(parser.nextText()));
                            } else if (parser.getName().equals("regionname")) {
                                AreaDistrict.setDistrictName(parser.nextText());
                            } else if (parser.getName().equals("parentid")) {
                                AreaDistrict.setParentid(Integer.parseInt(parser.nextText()));
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("item")) {
                            // Clearing after adding means each item element yields a separate
                            // object.
                            dataList.add(AreaDistrict);
                            AreaDistrict = null;
                        }
                        break;

                }
                eventType = parser.next();
            }

        } catch (IOException e) {

            e.printStackTrace();
        } catch (XmlPullParserException e) {

            e.printStackTrace();
        }
        return dataList;
    }

}
