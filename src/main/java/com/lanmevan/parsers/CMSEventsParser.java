/*
 * Keeps four semicolon-joined queues of click and show events and their placements in the
 * "com.cms.kovacnica" preferences file, plus a separate duplicate-free record of every click.
 * sendEvents appends new entries and, while sending is still false, snapshots each queue into the
 * current fields and strips that snapshot from storage. When a response holds a message element
 * with status YES, startElement strips the same snapshots from the stored queues once more. The
 * sending flag and the four snapshot fields are the state these two methods share, so a snapshot
 * must exist before a confirming message is parsed.
 */
package com.lanmevan.parsers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for queued click and show events and the server's confirmation of them
 */
public class CMSEventsParser extends CMSParser {
    /**
     * Opened with mode 0 (private). The editor declared below hides any sharedEditor inherited
     * from CMSParser, so every write in this class goes through this editor.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor sharedEditor;
    /**
     * Set by the first sendEvents call; later calls only queue events and leave the snapshot
     * fields as they were.
     */
    private boolean sending = false;
    /**
     * Snapshots of the stored queues taken when sending starts; they are matched literally and
     * removed from the stored strings.
     */
    private String currentShows;
    private String currentClicks;
    private String currentShowsPlacement;
    private String currentClicksPlacement;

    public CMSEventsParser(Context mContext) {
        super(mContext);
        sharedPref = mContext.getSharedPreferences(
                "com.cms.kovacnica", 0);
        sharedEditor = sharedPref.edit();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        if (localName.equalsIgnoreCase("message")) {
            // replaceFirst removes only the first literal occurrence of each snapshot.
            // Pattern.quote keeps separators or regex characters inside ids from being read as a
            // pattern, and an empty snapshot matches at the start and removes nothing. All four
            // puts are written in one commit.
            if (attributes.getValue("status").equalsIgnoreCase("YES")) {
                sharedEditor
                        .putString("com.cms.kovacnica.click",
                                sharedPref.getString(
                                        "com.cms.kovacnica.click", "")
                                        .replaceFirst(Pattern.quote(currentClicks), ""));
                sharedEditor.putString(
                        "com.cms.kovacnica.click.placement",
                        sharedPref
                                .getString(
                                        "com.cms.kovacnica.click.placement",
                                        "").replaceFirst(
                                Pattern.quote(currentClicksPlacement),
                                ""));
                sharedEditor
                        .putString("com.cms.kovacnica.show",
                                sharedPref.getString(
                                        "com.cms.kovacnica.show", "")
                                        .replaceFirst(Pattern.quote(currentShows), ""));
                sharedEditor.putString(
                        "com.cms.kovacnica.show.placement",
                        sharedPref
                                .getString("com.cms.kovacnica.show.placement",
                                        "").replaceFirst(
                                Pattern.quote(currentShowsPlacement),
                                ""));
                sharedEditor.commit();
            }
        }
    }

    public void sendEvents(String click, String clickPlacement, String show, String showPlacement) {
        String clicks = sharedPref.getString("com.cms.kovacnica.click", "");
        // Each queue grows as "a;b;c", with the separator added only when something is already
        // stored: stored "a" plus click "b" gives "a;b". Each commit lands before the next read,
        // so every later getString sees what was just written.
        if (click.length() > 0) {
            if (clicks.length() > 0) {
                clicks += ";";
            }
            clicks += click;
            sharedEditor.putString("com.cms.kovacnica.click", clicks)
                    .commit();

            // Separate record of every click, where a click already in it is not added again.
            String alladdclicks = sharedPref.getString("com.cms.kovacnica.alladdclick", "");
            if (alladdclicks.length() > 0) {
                alladdclicks += ";";
            }
            // Both sides are wrapped in separators so that only whole entries match: record "5;12"
            // becomes ";5;12;", which contains ";12;" but not ";2;". When the click is already
            // present nothing is written, so the trailing separator added above is dropped as
            // well.
            if (!(";" + alladdclicks).contains(";" + click + ";")) {
                alladdclicks += click;
                sharedEditor.putString("com.cms.kovacnica.alladdclick", alladdclicks)
                        .commit();
            }
        }
        String clicksPlacement = sharedPref.getString(
                "com.cms.kovacnica.click.placement", "");
        if (clickPlacement.length() > 0) {
            if (clicksPlacement.length() > 0) {
                clicksPlacement += ";";
            }
            clicksPlacement += clickPlacement;
            sharedEditor.putString(
                    "com.cms.kovacnica.click.placement", clicksPlacement)
                    .commit();
        }
        String shows = sharedPref.getString("com.cms.kovacnica.show", "");
        if (show.length() > 0) {
            if (shows.length() > 0) {
                shows += ";";
            }
            shows += show;
            sharedEditor.putString("com.cms.kovacnica.show", shows)
                    .commit();
        }
        String showsPlacement = sharedPref.getString(
                "com.cms.kovacnica.show.placement", "");
        if (showPlacement.length() > 0) {
            if (showsPlacement.length() > 0) {
                showsPlacement += ";";
            }
            showsPlacement += showPlacement;
            sharedEditor.putString(
                    "com.cms.kovacnica.show.placement", showsPlacement)
                    .commit();
        }
        // The snapshot equals the full queue just committed, so removing it empties each stored
        // queue. For example, stored "a" plus click "b" gives snapshot "a;b" and leaves an empty
        // stored click queue.
        if (!sending) {
            sending = true;
            currentClicks = clicks;
            currentClicksPlacement = clicksPlacement;
            currentShows = shows;
            currentShowsPlacement = showsPlacement;

            sharedEditor.putString(
                    "com.cms.kovacnica.click",
                    sharedPref.getString("com.cms.kovacnica.click",
                            "").replaceFirst(Pattern.quote(currentClicks),
                            ""));
            sharedEditor.putString(
                    "com.cms.kovacnica.click.placement",
                    sharedPref
                            .getString(
                                    "com.cms.kovacnica.click.placement",
                                    "").replaceFirst(
                            Pattern.quote(currentClicksPlacement), ""));
            sharedEditor.putString(
                    "com.cms.kovacnica.show",
                    sharedPref.getString("com.cms.kovacnica.show",
                            "").replaceFirst(Pattern.quote(currentShows), ""));
            sharedEditor.putString(
                    "com.cms.kovacnica.show.placement",
                    sharedPref.getString(
                            "com.cms.kovacnica.show.placement",
                            "").replaceFirst(Pattern.quote(currentShowsPlacement),
                            ""));
            sharedEditor.commit();
        }
    }
}
