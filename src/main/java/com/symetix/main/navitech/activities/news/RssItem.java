/*
 * Fetches an RSS feed over HTTP and turns each item element into an RssItem holding its title,
 * body, link and publication date. It is also a Parcelable, so items can travel between Android
 * components. writeToParcel and CREATOR must read and write the fields in the same order. Read
 * state lives only in the isNew flag, which the caller sets.
 */
package com.symetix.main.navitech.activities.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One news item of the RSS 2.0 feed: title, HTML body, link and publication date, and whether the
 * user has not read it yet.
 */
public class RssItem implements Parcelable {
    /**
     * These formats are shared static instances that every caller uses, and they format in the
     * default locale and time zone.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    public static DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /** pubDate is RFC 822. */
    private static final String PUB_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private String title;
    private String content;
    private String link;
    private Date pubDate;
    /**
     * Every item, parsed or built, starts unread until setNew(false) is called.
     */
    private boolean isNew = true;

    public RssItem(String title, String content, String link, Date pubDate) {
        this.title = title;
        this.content = content;
        this.link = link;
        this.pubDate = pubDate;
    }

    /**
     * Downloads and parses the feed. The body is content:encoded when the item has it, else
     * description. Returns null when the feed cannot be fetched or read.
     */
    public static ArrayList<RssItem> getRssItems(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 10 s for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // The stream is closed once parsing is done; the connection itself is released in
            // finally on both success and failure.
            in.close();

            // Locale.US makes English day and month names parse whatever the device language is.
            SimpleDateFormat pubDateFormat = new SimpleDateFormat(PUB_DATE_FORMAT, Locale.US);
            ArrayList<RssItem> items = new ArrayList<RssItem>();
            // Matches item elements at any depth, in document order.
            NodeList nodes = doc.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element item = (Element) nodes.item(i);
                // The default factory is not namespace-aware, so the node name is the literal
                // qualified name "content:encoded".
                String content = childText(item, "content:encoded");
                if (content == null) {
                    content = childText(item, "description");
                }
                // A missing title or link stays null, but a missing or unparsable pubDate throws,
                // and the whole feed then yields null.
                items.add(new RssItem(childText(item, "title"), content, childText(item, "link"),
                        pubDateFormat.parse(childText(item, "pubDate"))));
            }
            return items;
        } catch (Exception e) {
            Log.e("RssItem", "feed " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Text of the item's first child element with this name, or null when there is none. */
    private static String childText(Element item, String name) {
        // Only direct children are searched, and the first match wins.
        for (Node n = item.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(link);
        // The date goes out as epoch milliseconds, so pubDate must be non-null here.
        dest.writeLong(pubDate.getTime());
        dest.writeInt(isNew ? 1 : 0);
    }

    public static final Parcelable.Creator<RssItem> CREATOR = new Parcelable.Creator<RssItem>() {
        @Override
        public RssItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readString calls get title,
            // content and link in the order they were written.
            RssItem item = new RssItem(in.readString(), in.readString(), in.readString(), new Date(in.readLong()));
            // Set after construction because the constructor always leaves isNew true.
            item.isNew = in.readInt() == 1;
            return item;
        }

        @Override
        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };
}
