/*
 * Reads an XML ad document from a StringReader with an XmlPullParser and keeps what it finds in
 * fields that getters expose. The outer constructor checks the root and its first child, then
 * walks the ad element, handing nested parts to the inner parsers Creative, CompanionAdParser and
 * IconParser, which all move that same parser forward. AdParamsParser turns JSON text found inside
 * a creative into typed settings with fixed fallbacks. Element and attribute names come from each
 * class's own decodeString over its own byte table. The parser position is the state they share:
 * each nested reader returns after reaching a closing tag, and the caller's next call to next or
 * nextTag continues from there.
 */
package com.selmefen.sdk;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Package-private and final, with no setters: every field is assigned while the constructor runs,
 * so after construction the getters only report what that one pass found.
 */
final class XmlParser {

    /**
     * Passed as the namespace to every require and getAttributeValue call in the outer and inner
     * classes; with require, a null namespace means only the event type and name are checked.
     */
    private static String namespace;

    /**
     * Byte table read by the outer decodeString, so by the log prefix and every element and
     * attribute name the outer constructor matches; many call sites also pass single entries of it
     * as arguments, so changing, adding or removing any entry changes strings decoded elsewhere.
     */
    private static final byte[] encodedData = {37, 107, -121, 12, 36, 19, -16, 14, 3, -10, 11, -13, -68, 79, -12, 13, -7, -42,
            -25, -20, 19, 2, -25, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -77, 42, 28, -41, -25, 38, 9, -20, 12, -2, -4,
            -67, 87, -20, 19, 2, -83, 57, -10, 32, 3, -10, 2, 8, -11, 81, 3, -8, -5, 3, -42, -25, -4, 4, 6, -4, -41,
            -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -16, 14, 2, -9, 7, 0, 3, -10, 2, 8, -49, -25, 35, -2, 5, -16, 21, 35,
            -2, 5, -16, 21, -88, 54, -2, -8, -14, -25, 36, -67, 85, -10, 12, -7, -6, -42, -25, 13, 0, 7, -14, 10, 7,
            -17, 0, 18, 2, -18, 20, 2, -1, 36, -15, 22, 12, -7, -6, 36, 34, 15, -15, 16, -8, 8, 5, -10, 7, 0, 34, 15,
            -15, -66, 27, -11, 86, -2, -8, -46, -25, 10, -9, 0, -1, 18, -13, 36, 19, -16, 14, 3, -10, 11, -13, 14, 19,
            -2, 1, -12, 10, -10, 23, 38, 6, -9, -4, 2, -68, 66, 4, -67, 85, -18, 7, 18, 18, 2, -9, 6, -6, -70, 87, -20,
            19, 2, -83, 57, 22, 0, -45, 1, 1, 1, 1, 1, 1, -15, 1, -20, 19, 2, 41, 4, 5, 6, -88, 53, 14, 7, -44, -25, 36,
            -26, -4, 48, -12, -3, 20, -10, 14, -16, 13, 1, -3, -53, -10, 1, 74, -10, 0, 5, 6, -8, 1, -61, 66, 4, -10,
            -55, 72, -68, -1, 54, 12, -11, -51, 56, 0, -3, 20, 2, -2, -12, 15, -68, 59, 13, -6, 0, -72, 78, 3, -2, -11,
            3, 15, 1, -69, 66, -12, 13, -7, 15, -2, -14, 3, 3, 15, -11, 68, 19, -2, -55, -25, 36, -67, 38, 46, 1, -2, 4,
            -55, -25, 36, -16, 39, -4, -14, 9, -76, 87, -16, 14, 2, -9, 7, 0, -51, -25, 12, 19, 2, -83, 87, -16, 14, 2,
            -9, 7, 0, -51, -25, -12, -4, 2, 11, 34, -18, 20, 2, -1, -56, -25, 36, -16, 39, -5, 2, -14, 9, 35, -8, -5, 7,
            6, -6, 38, 46, 1, -2, 4, -55, -25, -11, 79, -12, 13, -7, -42, -25, 46, 1, -2, 4, 30, 6, -8, -3, 18};

    /**
     * Mixed into some outer decodeString arguments with | and &, so its value is part of how those
     * names are computed and cannot change on its own.
     */
    private static int mask = 13;

    static {
        namespace = null;
    }

    /**
     * Inner, not static, so each instance belongs to an XmlParser and can read its id field. The
     * outer constructor builds it with the parser on the start tag it requires; it reads one
     * attribute there, then walks the children and fills duration, tracking, click, parameter,
     * icon and media file fields.
     */
    public class Creative {

        /**
         * True exactly when the start tag has a non-empty value for the attribute that is copied
         * into skipOffSet.
         */
        private boolean adLinearSkipable;

        /**
         * Raw attribute text, left null when the attribute is missing or empty; it is not parsed
         * into a time here.
         */
        private String skipOffSet;

        private String duration;

        /**
         * Maps each tracking child's event attribute to the set of its text values; the HashSet
         * drops a URL repeated for the same event, and a missing attribute becomes the null key.
         * Stays null when no such child is read.
         */
        private HashMap<String, Set<String>> trackingEventMap;

        private String videoClickThrough;

        /**
         * One map per click tracking child, in document order with duplicates kept; each map holds
         * the id attribute and the element text.
         */
        private List<HashMap<String, String>> videoClickTracking;

        /**
         * Same shape as videoClickTracking, filled from a second child name with its own text key.
         */
        private List<HashMap<String, String>> videoCustomClickTracking;

        /**
         * Keyed by each media file's type attribute, so a later file with the same type replaces
         * an earlier one and a file with no type lands under the null key; values mix String,
         * Integer and Boolean.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;

        /**
         * Built from the text of one parameters child; stays null if that child never appears.
         */
        private AdParamsParser adParams;

        /**
         * Assigned only when IconParser finishes; if it throws, the field keeps whatever it held
         * before, null for the first icon.
         */
        private IconParser iconParser;

        /**
         * Text of the other parameter child, normalized or not by the parent's attribute; a later
         * such child overwrites an earlier one.
         */
        private String vpaidParams;

        /**
         * The constructor never touches it; only setVpaidCreative changes it, so it is false until
         * a caller sets it.
         */
        private boolean vpaidCreative = false;

        /**
         * Creative's own table: inside Creative, encodedData names this field rather than the
         * outer one, and calls to decodeString resolve to Creative's own method, so both the
         * arguments and the decoding here read this table.
         */
        private static final byte[] encodedData = {0, -67, -98, -99, -5, 9, 11, 11, 1, 39, -41, 11, -12, 11, -1, 1, -41, 3, 6, -8,
                23, -20, -10, 3, -6, 14, -1, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, -65, -13, 57, 5, 12, -84,
                -5, 9, 11, 43, 26, -24, 1, -5, 8, 27, -35, -3, 7, -14, 3, -4, 2, -1, -12, 12, -66, -7, -11, 2, 17, -19,
                15, 43, 26, 12, -85, 3, 6, 50, 26, 8, 2, -7, 1, 9, 0, -13, 14, -15, -35, 20, -17, -17, 17, -12, 8, -15,
                15, -13, -1, 53, -56, 6, 15, -8, 5, 42, 26, -47, 13, 4, -19, 11, -13, 17, 69, -46, -19, -12, 8, 43, 26,
                12, -8, -5, -6, 19, -8, -5, 45, -50, 3, 11, 2, -17, 34, -15, -19, 11, -6, -30, 17, -2, -8, 2, -5, 7, -5,
                -5, 10, 5, -1, 69, -84, 2, 17, -2, -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 70, -40, -3, -4, -5, 89, -84,
                19, -6, 71, -73, -5, 78, -84, 2, 17, -2, -8, 2, -5, 7, 45, 26, -35, 20, -17, -17, 17, -12, 8, -15, 15,
                -13, -1, 53, -56, 13, 5, -1, -10, 53, 26, 0, -59, -12, -3, 53, -17, 17, -9, -6, -24, 1, -5, 8, 27, -35,
                -3, 7, -19, 5, -1, -10, 79, -35, -50, 2, -1, 5, 2, 77, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5,
                7, 71, -41, 5, 10, 26, 12, -77, 12, -23, 54, -39, -11, 2, 17, -19, 15, 43, 26, 12, -65, -15, 7, 35, -44,
                17, -12, 8, -10, -8, 5, 7, 49, 26, -30, 17, -2, -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 58, 26, 12, -77,
                4, -5, 44, -39, -11, 2, 17, -19, 15, 43, 26, 14, 5, -16, 12, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7,
                12, -53, 3, 9, 15, 26, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78, -70, 5, -8, -3, 7, 1, 42, 26,
                16, 2, -11, 11, -1, -10, 7, -59, -15, 1, -4, 56, 4, -5, 44, -39, -11, 2, 17, -19, 15, 12, -72, 3, -4, 2,
                -1, -12, 58, 26, 12, -23, 54, -39, -11, 2, 17, -19, 15, -7, -11, 2, 17, -19, 15, 12, -83, 16, 2, -11,
                11, -1, -10, 7, 43, 26, 12, -65, -18, 3, 11, 2, -17, 84, -82, 17, -19, 11, -6, 53, 26, -50, 2, -1, 5, 2,
                42, -41, 3, 6, -8, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, -30, 17, -2, -8, 2, -5, 7, 34, -49, 17,
                -9, -6, 1, 12, -88, 11, 1, 39, -41, 11, -12, 11, -1, 1, 42, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71,
                -73, -5, 78, -67, -15, 13, 4, -19, 11, -13, 17, 43, 26, -24, 1, -5, 8, 65, -73, 5, 42, 26, -49, 3, 17,
                -19, 11, -6, 1, 12, -87, 14, 5, -16, 12, 46, 26, -75, -4, 6, -5, 57, -12, 11, -1, 2, -19, 5, -1, -10,
                79, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 72, -85, 3, 6, 50, 26, 12, -67, -12, 11, -1, 2,
                41, 26, -26, -12, 1, -5, 13, 5, -1, -10, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -65, -3, 68,
                -80, 15, -17, 17, -12, -6, 57, 26, 12, -68, -1, -7, 3, -13, 17, -13, -7, 63, 26, -17, -17, -1, 10, -5,
                7, 71, -35, -47, 13, 4, -19, 11, -13, 17, 69, -68, 3, -19, 19, -70, -8, 57, -40, -3, -4, -5, 89, -84,
                19, -6, 71, -73, -5, 78, -77, 8, 1, -5, 8, 39, 26, -1, -7, 3, -13, 17, -13, -7, -49, 3, 17, -19, 11, -6,
                1, 52, 26, -29, -5, 9, 4, -17, -35, 17, -24, 2, -7, 15, -1, -10, 7, 43, 26, 12, -51, -24, 2, -7, 80,
                -79, 9, 0, -13, 14, -15, 58, 26, 6, 15, -8, 5, -19, 5, -1, -10, 44, -41, 3, 6, -8, -8, -19, 5, -1, -10,
                79, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7, 71, -41, 5, 10, 26};

        /**
         * Used in two name computations below, as mask - 1 and mask & 0x170.
         */
        private static int mask = 201;

        /**
         * Returns once next() reaches an END_TAG at the loop level, normally this element's
         * closing tag. XmlPullParserException from require, JSONException from AdParamsParser and
         * errors from readText end the construction; only icon failures are caught.
         */
        public Creative(final XmlPullParser parser) throws XmlPullParserException, Exception {
            log(decodeString(encodedData[516], encodedData[6], 102));
            // Throws XmlPullParserException unless the current event is a START_TAG with this
            // decoded name, so the caller must have positioned the parser on it.
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace,
                    decodeString(encodedData[105], encodedData[48], encodedData[303]));
            String skipOffsetValue;
            // The assignment sits inside the condition; the isEmpty test makes an empty attribute
            // count as missing, so adLinearSkipable stays false and skipOffSet stays null.
            if ((skipOffsetValue = parser.getAttributeValue(XmlParser.namespace,
                    decodeString(encodedData[680] + 1, encodedData[20] - 1, 624))) != null
                    && !skipOffsetValue.isEmpty()) {
                this.adLinearSkipable = true;
                skipOffSet = skipOffsetValue;
                log(decodeString(31, encodedData[28], encodedData[9]) + adLinearSkipable
                        + decodeString(encodedData[148], encodedData[31], encodedData[53] + 1) + skipOffSet);
            } else {
                this.adLinearSkipable = false;
                log(decodeString(31, encodedData[28], encodedData[9]) + adLinearSkipable);
            }
            // Walks the children: events other than START_TAG are skipped, and an END_TAG met here
            // ends the walk. Each branch must leave the parser on the closing tag of the child it
            // handled so the next call to next() moves past that child.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                log(decodeString(encodedData[134] - 1, encodedData[31], 596) + name);
                // A self-closing child has no content, so nextTag moves to its own END_TAG and the
                // loop carries on with the following sibling, without any branch handling it.
                if (parser.isEmptyElementTag()) {
                    log(decodeString(encodedData[273], encodedData[5], 231) + name);
                    parser.nextTag();
                    continue;
                }
                if (name.equals(decodeString(encodedData[9], encodedData[53], 144))) {
                    // depth is the level of this icon container's start tag; the catch below stops
                    // at depth + 1, the level of the child IconParser was reading.
                    final int depth = parser.getDepth();
                    try {
                        // IconParser steps from this container to its first child itself and stops
                        // on that child's closing tag.
                        iconParser = new IconParser(parser);
                    } catch (final Exception e) {
                        // A malformed icon, such as one without a numeric width, is logged as a
                        // warning and dropped instead of failing the whole creative.
                        AdLog.logWarning(decodeString(encodedData[516], encodedData[6], 370) + e.getMessage());
                        // The rest of the nested element is passed over, up to its END_TAG.
                        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth + 1) {
                            parser.next();
                        }
                    }
                    // Moves from the icon's closing tag to the next tag, normally this container's
                    // END_TAG, so the outer loop's next() resumes after the container.
                    parser.nextTag();
                } else if (name.equals(decodeString(encodedData[134], -encodedData[49], mask - 1))) {
                    // readText leaves the parser on this child's END_TAG, as the loop requires; a
                    // later child with the same name overwrites the value.
                    duration = readText(parser);
                    log(decodeString(encodedData[134], encodedData[20] - 1, encodedData[99]) + duration);
                } else if (name.equals(decodeString(encodedData[77], -encodedData[323], 257))) {
                    // Tracking container: its children are walked in a nested loop that ends at
                    // the container's END_TAG.
                    log(decodeString(encodedData[160], encodedData[148], 557));
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String childName = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedData[273], encodedData[5], 536) + childName);
                            parser.nextTag();
                            continue;
                        }
                        if (childName.equals(decodeString(encodedData[77], -encodedData[49], 564))) {
                            // Created on first use, so the getter returns null rather than an
                            // empty map when there is no tracking.
                            if (trackingEventMap == null) {
                                trackingEventMap = new HashMap<String, Set<String>>();
                            }
                            final String eventKey = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(-encodedData[1], encodedData[53], 490));
                            final String eventValue = readText(parser);
                            log(decodeString(encodedData[77], encodedData[353], 419) + eventKey
                                    + decodeString(encodedData[148], encodedData[48] - 1, 630) + eventValue);
                            // Works as get-or-create: two children with the same event and
                            // different URLs give one key with a two-element set, while the same
                            // URL twice gives a one-element set.
                            if (trackingEventMap.containsKey(eventKey)) {
                                final Set<String> urls = trackingEventMap.get(eventKey);
                                urls.add(eventValue);
                            } else {
                                final Set<String> urls = new HashSet<String>();
                                urls.add(eventValue);
                                trackingEventMap.put(eventKey, urls);
                            }
                        }
                    }
                } else if (name.equals(decodeString(31, encodedData[28], 676))) {
                    // Read once from the parent's attribute and applied to both parameter children
                    // below.
                    boolean normalize = false;
                    final String normalizeAttribute = parser
                            .getAttributeValue(XmlParser.namespace, decodeString(86, 22, 696));
                    // Both branches give false when the attribute is absent, since
                    // Boolean.parseBoolean also returns false for null.
                    if (normalizeAttribute != null) {
                        normalize = Boolean.parseBoolean(normalizeAttribute);
                    } else {
                        normalize = false;
                    }
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String childName = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedData[273], encodedData[33], encodedData[33] | 0x80) + childName);
                            parser.nextTag();
                            continue;
                        }
                        if (childName.equals(decodeString(encodedData[416], encodedData[53], encodedData[25]))) {
                            final String paramsText = readText(parser);
                            // With normalize true the text goes through normalizeText before it is
                            // stored. normalize comes from Boolean.parseBoolean, so any attribute value
                            // other than "true" keeps the text exactly as read.
                            vpaidParams = normalize ? normalizeText(paramsText) : paramsText;
                            log(decodeString(31, encodedData[42], 615) + vpaidParams);
                        } else if (childName.equals(decodeString(encodedData[416], encodedData[53], 140))) {
                            // The text is JSON handed to AdParamsParser, which throws
                            // JSONException for invalid input; nothing here catches it, so it ends
                            // the Creative construction.
                            String paramsText = readText(parser);
                            paramsText = normalize ? normalizeText(paramsText) : paramsText;
                            adParams = new AdParamsParser(paramsText);
                            log(decodeString(31, encodedData[6], 514) + paramsText
                                    + decodeString(encodedData[148], -encodedData[323], 244) + normalize);
                        }
                    }
                } else if (name.equals(decodeString(encodedData[657], encodedData[28] + 1, encodedData[148]))) {
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String childName = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedData[273], encodedData[5], 231) + childName);
                            parser.nextTag();
                            continue;
                        }
                        if (childName.equals(decodeString(encodedData[134] - 1, encodedData[28], 687))) {
                            // A later click-through child overwrites an earlier one.
                            videoClickThrough = readText(parser);
                            log(decodeString(encodedData[657], encodedData[56], 176) + videoClickThrough);
                        } else if (childName.equals(decodeString(encodedData[134] - 1, encodedData[125], 269))) {
                            // A fresh map per child with two entries: the id attribute under the
                            // id key, and the text under a key equal to this child's own element
                            // name, as both decode with the same arguments.
                            final HashMap<String, String> clickTracking = new HashMap<>();
                            final String eventKey = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(encodedData[160], -encodedData[139], 662));
                            final String eventValue = readText(parser);
                            clickTracking.put(decodeString(encodedData[160], -encodedData[139], 662), eventKey);
                            clickTracking.put(decodeString(encodedData[134] - 1, encodedData[125], 269), eventValue);
                            // The list is created on first use, so the getter stays null when no
                            // click tracking child is read.
                            if (videoClickTracking == null) {
                                videoClickTracking = new ArrayList<HashMap<String, String>>();
                            }
                            videoClickTracking.add(clickTracking);
                            log(decodeString(encodedData[657], encodedData[56], encodedData[0]) + eventKey
                                    + decodeString(encodedData[148], encodedData[48] - 1, 630) + eventValue);
                        } else if (childName.equals(decodeString(encodedData[134] - 1, encodedData[28] + 1,
                                (encodedData[28] + 1) | 0x102))) {
                            // Same as the branch above for a second child name; its text key again
                            // equals that child's element name.
                            final HashMap<String, String> clickTracking = new HashMap<>();
                            final String eventKey = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(encodedData[160], -encodedData[139], 662));
                            final String eventValue = readText(parser);
                            clickTracking.put(decodeString(encodedData[160], -encodedData[139], 662), eventKey);
                            clickTracking.put(decodeString(encodedData[134] - 1, encodedData[28] + 1,
                                    (encodedData[28] + 1) | 0x102), eventValue);
                            if (videoCustomClickTracking == null) {
                                videoCustomClickTracking = new ArrayList<HashMap<String, String>>();
                            }
                            videoCustomClickTracking.add(clickTracking);
                            log(decodeString(encodedData[657], encodedData[0], encodedData[0] | 0x1de) + eventKey
                                    + decodeString(encodedData[148], encodedData[48] - 1, 630) + eventValue);
                        }
                    }
                } else if (name.equals(decodeString(encodedData[47], encodedData[20] - 1, 654))) {
                    // Media file container: each matching child becomes one map in mediaFiles.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String childName = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedData[273], encodedData[42], encodedData[229]) + childName);
                            parser.nextTag();
                            continue;
                        }
                        if (childName.equals(decodeString(encodedData[47], encodedData[20], 486))) {
                            // Every attribute is read before readText, because once nextText runs
                            // the parser has left the start tag and the attributes can no longer
                            // be read.
                            final String id = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(encodedData[160], -encodedData[139], 662));
                            final String delivery = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(-encodedData[64], -encodedData[49], -encodedData[49] | 0x24));
                            final String type = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(-encodedData[417], encodedData[53] + 1, 699));
                            // Numeric attributes go through parseIntSafe, so a missing or
                            // non-numeric value is stored as 0 and the creative still parses; for
                            // example "1280" gives 1280 and "1280px" gives 0.
                            int width = parseIntSafe(
                                    parser.getAttributeValue(XmlParser.namespace,
                                            decodeString(mask & 0x170, encodedData[48] - 1, 311)));
                            int height = parseIntSafe(
                                    parser.getAttributeValue(XmlParser.namespace,
                                            decodeString(-encodedData[74], encodedData[53], 391)));
                            int bitrate = parseIntSafe(
                                    parser.getAttributeValue(XmlParser.namespace,
                                            decodeString(encodedData[166], encodedData[48], 645)));
                            // Boolean attributes are true only for the text true in any letter
                            // case; missing or other text gives false.
                            final boolean d = Boolean.parseBoolean(
                                    parser.getAttributeValue(XmlParser.namespace,
                                            decodeString(encodedData[680] + 1, -encodedData[49],
                                                    -encodedData[49] | 0x146)));
                            final boolean s = Boolean.parseBoolean(
                                    parser.getAttributeValue(XmlParser.namespace,
                                            decodeString(encodedData[242], encodedData[108], 582)));
                            // These two are kept as raw strings, null when the attribute is
                            // absent.
                            final String dg = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(encodedData[599], encodedData[28], 387));
                            final String av = parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(encodedData[498], encodedData[53], 180));
                            int avd = parseIntSafe(
                                    parser.getAttributeValue(XmlParser.namespace,
                                            decodeString(encodedData[242], encodedData[20] - 1, 320)));
                            int avw = parseIntSafe(
                                    parser.getAttributeValue(XmlParser.namespace,
                                            decodeString(encodedData[242], encodedData[20] - 1, 338)));

                            // Read last, after every attribute on the start tag has been taken.
                            final String url = readText(parser);
                            log(decodeString(encodedData[47], encodedData[20] - 1, 209) + id
                                    + decodeString(encodedData[148], encodedData[28], 113) + delivery
                                    + decodeString(encodedData[148], -encodedData[49], 661) + type
                                    + decodeString(encodedData[148], encodedData[28] + 1, 640) + width
                                    + decodeString(encodedData[148], encodedData[20], mask & 0x3f7) + height
                                    + decodeString(encodedData[148], encodedData[20] - 1, 329) + bitrate
                                    + decodeString(encodedData[148], encodedData[28], 305) + d
                                    + decodeString(encodedData[148], encodedData[353], 294) + s
                                    + decodeString(encodedData[148], encodedData[353], encodedData[353] | 0x1a2) + dg
                                    + decodeString(encodedData[148], encodedData[20], 152) + av
                                    + decodeString(encodedData[148], -encodedData[323], -encodedData[323] | 0x1ad) + avd
                                    + decodeString(encodedData[148], -encodedData[323], 404) + avw
                                    + decodeString(encodedData[148], encodedData[48] - 1, 376) + url);
                            // Keys reuse the decoded attribute names from the lookups above, and
                            // the URL goes under a key equal to this element's name; ints and
                            // booleans are boxed, so readers must cast each Object value back.
                            final HashMap<String, Object> mediaFile = new HashMap<String, Object>();
                            mediaFile.put(decodeString(encodedData[160], -encodedData[139], 662), id);
                            mediaFile.put(decodeString(-encodedData[64], -encodedData[49], -encodedData[49] | 0x24), delivery);
                            mediaFile.put(decodeString(-encodedData[417], encodedData[53] + 1, 699), type);
                            mediaFile.put(decodeString(mask & 0x170, encodedData[48] - 1, 311), width);
                            mediaFile.put(decodeString(-encodedData[74], encodedData[53], 391), height);
                            mediaFile.put(decodeString(encodedData[166], encodedData[48], 645), bitrate);
                            mediaFile.put(decodeString(encodedData[680] + 1, -encodedData[49], -encodedData[49] | 0x146), d);
                            mediaFile.put(decodeString(encodedData[242], encodedData[108], 582), s);
                            mediaFile.put(decodeString(encodedData[599], encodedData[28], 387), dg);
                            mediaFile.put(decodeString(encodedData[498], encodedData[53], 180), av);
                            mediaFile.put(decodeString(encodedData[242], encodedData[20] - 1, 320), avd);
                            mediaFile.put(decodeString(encodedData[242], encodedData[20] - 1, 338), avw);
                            mediaFile.put(decodeString(encodedData[47], encodedData[20], 486), url);

                            if (mediaFiles == null) {
                                mediaFiles = new HashMap<String, HashMap<String, Object>>();
                            }

                            // Keyed by type, not by id: two files with the same type keep only the
                            // later one.
                            mediaFiles.put(type, mediaFile);
                        }
                    }
                }
            }
        }

        /**
         * Runs five regex replacements in a chain, each on the previous result; String.replaceAll
         * reads the first argument as a regular expression and treats $ and backslash in the
         * second as special, so reordering steps or editing the decoded strings can change the
         * output.
         */
        private static String normalizeText(String text) {
            return text
                    .replaceAll(decodeString(encodedData[109], encodedData[53], 494),
                            decodeString(encodedData[109], encodedData[109] | 0x1b, 640))
                    .replaceAll(decodeString(encodedData[109], encodedData[48], 343),
                            decodeString(encodedData[41], encodedData[41] | 0x1a, 640))
                    .replaceAll(decodeString(encodedData[109], encodedData[48], 185),
                            decodeString(encodedData[0], encodedData[0] | 0x1f, 640))
                    .replaceAll(decodeString(encodedData[109], encodedData[109] | 0x18, -encodedData[417]),
                            decodeString(encodedData[48], encodedData[48] + 5, 596))
                    .replaceAll(decodeString(encodedData[109], encodedData[109] | 0x18, 665),
                            decodeString(encodedData[53] + 1, encodedData[53] + 1 + 3, 564));
        }

        public boolean isAdLinearSkipable() {
            return adLinearSkipable;
        }

        public String getSkipOffSet() {
            return skipOffSet;
        }

        /**
         * Creative declares no id of its own, so this returns the enclosing XmlParser's id, read
         * from the ad element's attribute.
         */
        public String getId() {
            return id;
        }

        /**
         * Null when no icon container was read or when the icon failed to parse.
         */
        public IconParser getIconParser() {
            return iconParser;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Returns the field itself, not a copy, and null when no tracking child was read.
         */
        public HashMap<String, Set<String>> getTrackingEventMap() {
            return trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return adParams;
        }

        public String getVideoClickThrough() {
            return videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return videoCustomClickTracking;
        }

        /**
         * Returns the live map, null when no media file was read.
         */
        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return mediaFiles;
        }

        /**
         * Null unless the matching parameter child was read.
         */
        public String getVpaidParams() {
            return vpaidParams;
        }

        public boolean isVpaidCreative() {
            return vpaidCreative;
        }

        /**
         * The only writer of vpaidCreative; parsing never calls it.
         */
        public void setVpaidCreative(boolean vpaidCreative) {
            this.vpaidCreative = vpaidCreative;
        }

        // Each character is the previous one minus the next table entry.
        private static String decodeString(int value, int length, int index) {
            // Arguments are offsets, not raw values: the first character is value + 34, the byte
            // count is 32 - length, and reading starts at table position 703 - index; for example
            // a length argument of 20 gives 12 bytes, and an index argument of 703 starts at
            // position 0.
            value += 34;
            index = 703 - index;
            length = 32 - length;
            // The computed length must be at least 1, and the start position plus length - 1
            // entries must stay inside the table; a length argument of 32 gives an empty array and
            // the first store fails.
            byte[] out = new byte[length];
            int pos = 0;
            while (true) {
                // The cast keeps only the low 8 bits, so the running int may leave the byte range
                // and still wrap to the stored byte.
                out[pos] = (byte) value;
                if (pos == length - 1) {
                    // String(byte[], int) with hibyte 0 maps each byte to the char with the same
                    // unsigned value, 0 to 255, without a charset; intern makes repeated decodes
                    // of one name return the same object.
                    return new String(out, 0).intern();
                }
                pos++;
                value = value - encodedData[index];
                index++;
            }
        }
    }

    /**
     * Static nested class that turns a JSON object text into typed settings: each key is used when
     * present and not JSON null, otherwise a fixed fallback. All fields are set in the constructor
     * and only read afterwards.
     */
    public static class AdParamsParser {

        private int refreshTime;

        private int closeRefreshTime;

        private int clickRefreshTime;

        /**
         * Long milliseconds: the JSON holds an int that the constructor multiplies by 1000.
         */
        private long closeDelay;

        private int doubleClick;

        private long delay;

        private String adType;

        private int contentBar;

        private int tagTypeContentbar;

        private int tagTypeEndcard;

        /**
         * Initializer equals the constructor's fallback of 180; the constructor assigns the field
         * again either way.
         */
        private int playerHeight = 180;

        /**
         * Same pattern as playerHeight, with 50.
         */
        private int contentBarHeight = 50;

        private int enableIframe = 0;

        private String adParams;

        private String videoPlayerBG;

        private String companionIcon;

        private boolean sdkRedirect;

        private String trackUrl;

        /**
         * Boxed so null can mean the key was missing or JSON null; the other booleans fall back to
         * fixed values instead.
         */
        private Boolean optOut;

        private boolean addClose;

        /**
         * AdParamsParser's own table, read only by its decodeString and as argument entries here.
         */
        private static final byte[] encodedData = {90, -38, 69, -77, -13, 17, -23, 12, -10, 9, -22, 10, -2, -8, -12, 10, -1, -20,
                -12, 5, -15, -2, -9, 12, -12, -9, 47, -34, -20, -6, -3, 30, -44, -6, -7, 11, -4, -3, 1, 8, -27, 17, -16,
                39, -32, -7, -1, -4, -15, -15, -2, -9, 12, -12, -9, 47, -34, -20, 39, -32, -7, -1, -4, -15, -4, -7, 2,
                -9, -2, 10, -4, -15, 10, -17, 8, -15, 8, -7, 5, -6, -15, 12, -20, 14, -15, -9, -12, 5, -2, -12, 10, -4,
                -13, 4, 25, -32, -15, 14, -15, 5, -13, -4, 16, -9, 33, -47, -2, -9, 12, -12, -9, 15, -2, -20, -12, -2,
                -12, -13, -4, 16, -9, 31, -44, 7, -2, -1, -20, 11, 10, 2, -4, -13, 42, -40, -6, -19, -8, 6, 8, -18, -5,
                -9, 3, -15, -2, -1, 14, -5, -11, 9, -25, 0, 3};

        /**
         * Used in key computations as mask & 0x15f, mask & 0x178 and mask >>> 2.
         */
        private static int mask = 226;

        /**
         * JSONObject throws JSONException for text that is not a JSON object, and so does any
         * getter below whose value has the wrong type, such as a non-numeric string under an int
         * key. isNull is true both for a missing key and for an explicit null, so either takes the
         * fallback.
         */
        public AdParamsParser(String input) throws JSONException {
            JSONObject json = new JSONObject(input);
            adType = !json.isNull(decodeString(encodedData[151], encodedData[142], encodedData[35]))
                    ? json.getString(decodeString(encodedData[151], encodedData[142], encodedData[35])) : null;
            // The three refresh times share a fallback of 45.
            refreshTime = !json.isNull(decodeString(encodedData[5], encodedData[39], encodedData[39] | 0x44))
                    ? json.getInt(decodeString(encodedData[5], encodedData[39], encodedData[39] | 0x44)) : 45;
            closeRefreshTime = !json.isNull(decodeString(encodedData[66], encodedData[151], encodedData[137]))
                    ? json.getInt(decodeString(encodedData[66], encodedData[151], encodedData[137])) : 45;
            clickRefreshTime = !json.isNull(decodeString(encodedData[66], encodedData[38], encodedData[121]))
                    ? json.getInt(decodeString(encodedData[66], encodedData[38], encodedData[121])) : 45;
            // Fallback is true, so a missing key enables this setting.
            sdkRedirect = !json.isNull(decodeString(encodedData[39], encodedData[7], encodedData[7] | 0x81))
                    ? json.getBoolean(decodeString(encodedData[39], encodedData[7], encodedData[7] | 0x81)) : true;
            // Read as a long with a fallback of 500.
            delay = !json.isNull(decodeString(encodedData[66], encodedData[151], encodedData[151] | 0x7f))
                    ? json.getLong(decodeString(encodedData[66], encodedData[151], encodedData[151] | 0x7f)) : 500L;
            doubleClick = !json.isNull(decodeString(encodedData[66], encodedData[38], encodedData[38] | 0x3a))
                    ? json.getInt(decodeString(encodedData[66], encodedData[38], encodedData[38] | 0x3a)) : 0;
            // Read as int, then multiplied by the long 1000L, so the product is computed as long
            // and cannot overflow int: 3 becomes 3000, and a missing key gives 1000, the same as a
            // value of 1.
            closeDelay = !json.isNull(decodeString(encodedData[66], encodedData[151], encodedData[151] | 0x6d))
                    ? json.getInt(decodeString(encodedData[66], encodedData[151], encodedData[151] | 0x6d)) * 1000L
                    : 1000L;
            // Fallback is true, as with sdkRedirect.
            addClose = !json.isNull(decodeString(encodedData[151], encodedData[19], 116))
                    ? json.getBoolean(decodeString(encodedData[151], encodedData[19], 116)) : true;
            contentBar = !json.isNull(decodeString(encodedData[66], encodedData[123], 125))
                    ? json.getInt(decodeString(encodedData[66], encodedData[123], 125)) : 0;
            adParams = !json.isNull(decodeString(encodedData[151], encodedData[19], mask & 0x15f))
                    ? json.getString(decodeString(encodedData[151], encodedData[19], mask & 0x15f)) : null;
            companionIcon = !json.isNull(decodeString(encodedData[66], encodedData[66], encodedData[93]))
                    ? json.getString(decodeString(encodedData[66], encodedData[66], encodedData[93])) : null;
            videoPlayerBG = !json.isNull(decodeString(21, encodedData[93], encodedData[5]))
                    ? json.getString(decodeString(21, encodedData[93], encodedData[5])) : null;
            tagTypeContentbar = !json.isNull(decodeString(encodedData[39], encodedData[7], encodedData[7] | 0x21))
                    ? json.getInt(decodeString(encodedData[39], encodedData[7], encodedData[7] | 0x21)) : 0;
            tagTypeEndcard = !json.isNull(decodeString(encodedData[39], encodedData[9], 28))
                    ? json.getInt(decodeString(encodedData[39], encodedData[9], 28)) : 0;
            // Fallback 180 matches the field initializer.
            playerHeight = !json.isNull(decodeString(encodedData[111], encodedData[9], encodedData[9] | 0x62))
                    ? json.getInt(decodeString(encodedData[111], encodedData[9], encodedData[9] | 0x62)) : 180;
            contentBarHeight = !json.isNull(decodeString(encodedData[66], -encodedData[4], mask & 0x178))
                    ? json.getInt(decodeString(encodedData[66], -encodedData[4], mask & 0x178)) : 50;
            enableIframe = !json.isNull(decodeString(encodedData[93], encodedData[9], mask >>> 2))
                    ? json.getInt(decodeString(encodedData[93], encodedData[9], mask >>> 2)) : 0;
            trackUrl = !json.isNull(decodeString(-encodedData[135], encodedData[137], encodedData[151]))
                    ? json.getString(decodeString(-encodedData[135], encodedData[137], encodedData[151])) : null;
            // Assigned only when present, so optOut keeps its null otherwise.
            if (!json.isNull(decodeString(encodedData[83], encodedData[142], 81))) {
                optOut = json.getBoolean(decodeString(encodedData[83], encodedData[142], 81));
            }
        }

        public String getAdType() {
            return adType;
        }


        public String getAdParams() {
            return adParams;
        }

        public boolean isSdkRedirect() {
            return sdkRedirect;
        }

        public String getVideoPlayerBG() {
            return videoPlayerBG;
        }

        public String getCompanionIcon() {
            return companionIcon;
        }

        public long getDelay() {
            return delay;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public int getCloseRefreshTime() {
            return closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return clickRefreshTime;
        }

        public int getDoubleClick() {
            return doubleClick;
        }

        public long getCloseDelay() {
            return closeDelay;
        }

        public boolean isAddClose() {
            return addClose;
        }

        public int getContentBar() {
            return contentBar;
        }

        public int getTagTypeContentbar() {
            return tagTypeContentbar;
        }

        public int getTagTypeEndcard() {
            return tagTypeEndcard;
        }

        public int getPlayerHeight() {
            return playerHeight;
        }

        public int getContentBarHeight() {
            return contentBarHeight;
        }

        public int getEnableIframe() {
            return enableIframe;
        }

        public String getTrackUrl() {
            return trackUrl;
        }

        public Boolean getOptOut(){
            return optOut;
        }

        // Each character is the previous one minus the next table entry minus 3.
        private static String decodeString(int value, int length, int index) {
            // First character is value + 97, the byte count is length + 3, and reading starts at
            // table position 145 - index; for example a length argument of 5 gives 8 bytes.
            value += 97;
            length += 3;
            index = 145 - index;
            byte[] out = new byte[length];
            int pos = 0;
            while (true) {
                out[pos] = (byte) value;
                if (pos == length - 1) {
                    return new String(out, 0).intern();
                }
                pos++;
                value = value - encodedData[index] - 3;
                index++;
            }
        }

    }

    /**
     * Inner class started by Creative on the icon container's start tag. It steps to the first
     * child, requires its name, reads size and placement attributes, then walks that child's
     * children for resource URLs, click data and view tracking, stopping on that child's closing
     * tag.
     */
    public class IconParser {
        /**
         * Parsed with Integer.parseInt, unlike the media file sizes, so a missing or non-numeric
         * attribute throws NumberFormatException and the icon is dropped by Creative's catch.
         */
        private int width;

        private int height;

        private String program;

        private String xPosition;

        private String yPosition;

        private String duration;

        private String apiFramework;

        private String offset;

        private String creativeType;

        private String staticUrl;

        private String htmlUrl;

        private String iframeUrl;

        private String iconClickThrough;

        /**
         * A HashSet, so a click tracking URL repeated in the document is kept once; null until the
         * first one is read.
         */
        private Set<String> iconClickTracking;

        /**
         * Same dedup and lazy creation as iconClickTracking.
         */
        private Set<String> iconViewTracking;

        /**
         * IconParser's own table, read by its decodeString and as argument entries.
         */
        private static final byte[] encodedData = {90, -38, 69, -77, -41, 31, 4, -10, 11, -11, 6, -1, -12, 80, 2, -3, -8, 11, -17,
                12, -51, -26, 44, -7, -1, -76, 53, 29, -6, -50, -26, 2, -3, -8, 11, -17, 12, -3, 4, -2, 1, 12, -12, 51,
                33, -19, 19, -11, -6, -67, 82, -13, 14, -57, -26, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 73, -6,
                12, -1, -52, -26, 26, 12, -1, -43, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, -45, -26, 12, -7, -1,
                6, 19, 14, -4, 6, -3, -15, 2, -40, 31, 4, -10, 11, -11, 6, -1, 26, 12, -1, -43, 41, -3, -6, 8, -23, 20,
                10, -3, 6, -14, 1, 26, 12, -1, -78, 78, -13, 12, -8, -43, -26, -12, 65, 15, -7, -35, 44, -17, 12, -8,
                18, -8, 3, -7, -49, 26, 12, -1, -24, 19, -4, 18, -35, 30, -17, 2, 8, -2, 5, -7, -45, -26, -6, 12, -1,
                -20, -26, 87, -14, -5, 16, -12, -46, -26, -3, 44, -17, 12, -8, -19, 19, 14, -4, 6, -3, -15, 2, 15, -13,
                -4, 19, -11, 13, -17, -17, 37, -9, -11, 26, 12, -1, -24, 19, -4, 18, -35, 30, -17, 2, 8, -2, 5, -7, -14,
                -5, 16, -12, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7, 17, 17, 1, -10, 5, -7, -71, 73, -6, 12, -1,
                -78, 84, -19, 6, -12, 72, -3, 4, -2, 1, 12, -58, -26, 26, 12, -1, -43, 41, -3, -6, 8, 8, -12, 79, -9, 0,
                13, -14, 15, -58, -12, 88, -40, 31, 4, -10, 11, -11, 6, -1, -52, -26, -9, 0, 13, -14, 15, 40, 3, 4, 5,
                -89, 84, -19, 6, -71, 73, 5, -78, 73, -6, 12, -1, -11, 9, -3, -6, 8, -49, -26, 26, 12, -1, -43, 41, -3,
                -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, 26, 12, -1, 26, 12, -1, -78, 67, 9, -3, -6, 8, -75, 84, -12, 10,
                -3, 6, -14, 1, -46, -26, 17, -3, -17, 19, -11, 6, -1, 33, -19, 19, -11, -6, -17, 19, 14, -4, 6, -3, -15,
                2, 26, 12, -1, -78, 67, 9, -3, -6, 8, -49, -26, -12, 68, 17, -3, -17, 19, -11, 6, -1, -52, 47, -13, -4,
                19, -11, 13, -17, -69, 84, 5, -9, -11, -43};

        /**
         * Used in four name computations below, combined with | or +.
         */
        private static int mask = 134;

        /**
         * Throws XmlPullParserException when the first child has another name and
         * NumberFormatException when width or height is not an integer; the attributes after them
         * are not read in that case.
         */
        public IconParser(final XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decodeString(encodedData[199] - 1, 160, encodedData[19]));
            // nextTag skips whitespace and moves from the container start tag to its first child,
            // which require then checks by name.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace,
                    decodeString(encodedData[27], encodedData[27] | 0x22, encodedData[268]));
            // Integer.parseInt(null) throws NumberFormatException, so a missing width fails the
            // icon just like non-numeric text.
            width = Integer
                    .parseInt(parser.getAttributeValue(XmlParser.namespace,
                            decodeString(-encodedData[341], mask | 0x29, encodedData[40])));
            height = Integer
                    .parseInt(parser.getAttributeValue(XmlParser.namespace, decodeString(60, 355, encodedData[14])));
            // The remaining attributes are kept as raw strings, null when absent.
            program = parser
                    .getAttributeValue(XmlParser.namespace, decodeString(encodedData[383], 361, encodedData[56]));
            xPosition = parser.getAttributeValue(XmlParser.namespace,
                    decodeString(-encodedData[25], 290, encodedData[58]));
            yPosition = parser.getAttributeValue(XmlParser.namespace,
                    decodeString(-encodedData[3], 388, encodedData[58]));
            duration = parser.getAttributeValue(XmlParser.namespace,
                    decodeString(56, encodedData[77], encodedData[6]));
            apiFramework = parser.getAttributeValue(XmlParser.namespace,
                    decodeString(encodedData[26], 171, encodedData[80]));
            offset = parser.getAttributeValue(XmlParser.namespace,
                    decodeString(encodedData[336], encodedData[336] | 0x28, encodedData[14]));
            log(decodeString(encodedData[27], 226, encodedData[307]) + width
                    + decodeString(encodedData[268], encodedData[268] | 0x91, encodedData[10]) + height
                    + decodeString(encodedData[268], encodedData[268] | 0x17c, -encodedData[23]) + program
                    + decodeString(encodedData[268], encodedData[268] | 0x77, encodedData[307])
                    + xPosition + decodeString(encodedData[268], encodedData[120], -encodedData[23]) + duration
                    + decodeString(encodedData[268], encodedData[268] | 0x101, encodedData[8])
                    + apiFramework + decodeString(encodedData[268], encodedData[268] | 0x7f, encodedData[58]) + offset);
            // Walks the child's children until the END_TAG at this level, normally the child's
            // closing tag, where the caller expects the parser to be.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                log(decodeString(encodedData[27], 267, -encodedData[23]) + name);
                // Same self-closing skip as in Creative: nextTag moves to the element's own
                // END_TAG.
                if (parser.isEmptyElementTag()) {
                    log(decodeString(encodedData[73] - 1, 337, encodedData[137]) + name);
                    parser.nextTag();
                    continue;
                }
                if (name.equals(decodeString(encodedData[55] - 1, encodedData[55] - 1 - 5, encodedData[120]))) {
                    // The type attribute is read before readText, while the parser is still on the
                    // start tag.
                    creativeType = parser
                            .getAttributeValue(XmlParser.namespace, decodeString(55, 201, encodedData[80]));
                    staticUrl = readText(parser);
                    log(decodeString(-encodedData[81], encodedData[268], encodedData[120]) + creativeType
                            + decodeString(encodedData[268], encodedData[268] | 0x15e, encodedData[120])
                            + staticUrl);
                } else if (name.equals(decodeString(encodedData[27] - 1, 301, encodedData[80]))) {
                    htmlUrl = readText(parser);
                    log(decodeString(encodedData[27] - 1, 370, encodedData[10]) + htmlUrl);
                } else if (name.equals(decodeString(encodedData[27], mask | 0x50, encodedData[120]))) {
                    // Stored without a log line, unlike the sibling branches.
                    iframeUrl = readText(parser);
                } else if (name.equals(decodeString(encodedData[27], mask + 2, encodedData[10]))) {
                    // Click container: its children give one click-through and any number of click
                    // tracking URLs.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String childName = parser.getName();
                        log(decodeString(encodedData[27], encodedData[27] & 0x77, encodedData[80]) + childName);
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedData[73] - 1, 102, encodedData[119]) + childName);
                            parser.nextTag();
                            continue;
                        }
                        if (childName.equals(decodeString(encodedData[27], 282, encodedData[19]))) {
                            // A later click-through overwrites an earlier one.
                            iconClickThrough = readText(parser);
                            log(decodeString(encodedData[27], 60, encodedData[174]) + iconClickThrough);
                        } else if (childName.equals(decodeString(encodedData[27], encodedData[266], encodedData[196]))) {
                            final String url = readText(parser);
                            if (iconClickTracking == null) {
                                iconClickTracking = new HashSet<String>();
                            }
                            iconClickTracking.add(url);
                            log(decodeString(encodedData[27], encodedData[27] | 0x122, encodedData[137]) + url);
                        }
                    }
                } else if (name.equals(decodeString(encodedData[27], mask | 0x38, encodedData[19]))) {
                    final String url = readText(parser);
                    if (iconViewTracking == null) {
                        iconViewTracking = new HashSet<String>();
                    }
                    iconViewTracking.add(url);
                    log(decodeString(encodedData[27], 243, encodedData[52]) + url);
                }
            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getIconClickThrough() {
            return iconClickThrough;
        }

        public Set<String> getIconViewTracking() {
            return iconViewTracking;
        }

        public Set<String> getIconClickTracking() {
            return iconClickTracking;
        }

        public String getDuration() {
            return duration;
        }

        public String getOffset() {
            return offset;
        }

        public String getxPosition() {
            return xPosition;
        }

        public String getyPosition() {
            return yPosition;
        }

        public String getApiFramework() {
            return apiFramework;
        }

        public String getProgram() {
            return program;
        }

        // Each character is the previous one plus the next table entry.
        private static String decodeString(int value, int index, int length) {
            // Argument order here is (value, index, length): the first character is value + 44,
            // the byte count is length + 4, and reading starts at position 392 - index; for
            // example a length argument of 3 gives 7 bytes.
            length += 4;
            value += 44;
            index = 392 - index;
            byte[] out = new byte[length];
            int pos = 0;
            while (true) {
                out[pos] = (byte) value;
                if (pos == length - 1) {
                    return new String(out, 0).intern();
                }
                pos++;
                value = value + encodedData[index];
                index++;
            }
        }

    }

    /**
     * Inner class started on a creative start tag whose sequence attribute matched one of two
     * values. It steps to the first child and requires its name, then reads only children with one
     * particular name, which carry width and height and whose own children fill the resource, alt
     * text, click and tracking fields.
     */
    public class CompanionAdParser {

        private String staticUrl;

        private String creativeType;

        private String htmlUrl;

        private String iframeUrl;

        /**
         * Read with parseIntSafe, so 0 when missing or not a number.
         */
        private int width;

        private int height;

        private String altText;

        private String companionClickThrough;

        /**
         * Only each tracking element's text is kept; the event attribute is logged but not stored,
         * so URLs for different events end up in one set.
         */
        private Set<String> trackingUrls;

        private Set<String> companionClickTracking;

        /**
         * CompanionAdParser's own table, read by its decodeString and as argument entries.
         */
        private static final byte[] encodedData = {126, -85, -41, 98, -10, 53, 35, -17, 21, -9, -4, -65, 87, -1, -4, -48, -24, 46,
                -5, 1, -74, 55, 31, -4, -48, -24, -13, 19, 3, -8, 7, -5, -69, 69, 14, 0, 5, -13, 15, -3, 8, 1, -76, 67,
                5, 42, 5, 6, 7, -87, 86, -17, 8, -69, 75, 7, -76, 37, 46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4,
                10, 0, 7, -5, -43, -24, 46, 0, 5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 22, 12, -1, 8, -12, 3,
                31, 14, -15, 14, -6, -67, 87, -1, -4, -48, -24, 45, 10, -30, 19, 21, -2, -1, 6, 0, 3, 14, 46, 0, 5, -13,
                15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 22, 12, -1, 8, -12, 3, -44, -24, 45, 10, -30, 19, 21, -2, -56,
                -24, -10, 87, -1, -4, -48, -24, 14, -5, 1, 8, 21, 16, -2, 8, -1, -13, 4, 46, 0, 5, -13, 15, -3, 8, 1,
                -41, 43, -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, 32, -15, 4, 10, 0, 7, -5, 19, -15, 11, 8, 17, -11,
                -2, 21, -9, 15, -15, -15, 39, -7, -9, -41, -24, 20, -3, 18, -10, -44, -24, -1, 46, -15, 14, -6, -17, 21,
                16, -2, 8, -1, -13, 4, 17, -11, -2, 21, -9, 15, -15, -15, 39, -7, -9, -12, -3, 18, -10, -10, 74, -1, 6,
                0, 3, 14, -56, -24, 32, -15, 4, 10, 0, 7, -5, -32, 51, -15, 11, 8, 1, 42, 5, 6, 7, -87, 86, -17, 8, -69,
                75, 7, -76, 69, 17, -11, -2, 21, -9, 15, -15, -41, -24, 46, 0, 5, -13, 15, -3, 8, 1, -43, 37, 17, 46, 0,
                5, -13, 15, -3, 8, 1, -41, 43, -1, -4, 10, -21, 32, -15, 4, 10, 0, 7, -5, -43, -24, 46, 0, 5, -13, 15,
                -3, 8, 1, 39, 7, -8, -3, 3, -67, 37, 46, 0, 5, -13, 15, -3, 8, 1, -76, 86, 0, -15, 4, 10, 0, 7, -5, -69,
                71, 19, -15, 11, 8, -68, 35, -17, 21, -9, -4, -15, 21, 16, -2, 8, -1, -13, 4, 46, 0, 5, -13, 15, -3, 8,
                1, -76, 54, 32, -15, 4, 10, 0, 7, -5, -69, 71, 19, -15, 11, 8, -56, -24};

        /**
         * Used in name computations below as mask & 0x3e7 and mask | 0x14, mask | 0x60.
         */
        private static int mask = 138;

        /**
         * Returns on the END_TAG of the child it required, leaving the caller's nextTag to reach
         * the enclosing element's closing tag.
         */
        public CompanionAdParser(final XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decodeString(encodedData[38], 349, encodedData[30]));
            // Moves from the caller's start tag to its first child, which require then checks; any
            // other first child throws XmlPullParserException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, XmlParser.namespace,
                    decodeString(encodedData[30], encodedData[50], encodedData[5] - 1));
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                if (parser.isEmptyElementTag()) {
                    log(decodeString(encodedData[213], 108, encodedData[262] - 1) + name);
                    parser.nextTag();
                    continue;
                }
                // Each matching child reassigns width and height, and the resource fields whenever
                // they appear again, so with several the last values remain, while the two sets
                // keep accumulating.
                if (name.equals(decodeString(encodedData[70], encodedData[70] | 0x30, encodedData[70] | 0x30))) {
                    width = parseIntSafe(
                            parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(encodedData[35], encodedData[35] | 0x86, encodedData[35])));
                    height = parseIntSafe(
                            parser.getAttributeValue(XmlParser.namespace,
                                    decodeString(encodedData[19], encodedData[19] | 0x104, encodedData[38])));
                    log(decodeString(-encodedData[113], 164, encodedData[180]) + width
                            + decodeString(encodedData[36], mask & 0x3e7, encodedData[54]) + height);
                    // Children of the sized element; the walk ends at that element's END_TAG, and
                    // the outer loop's next() continues after it.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String childName = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedData[213], 108, encodedData[262] - 1) + childName);
                            parser.nextTag();
                            continue;
                        }
                        if (childName.equals(decodeString(encodedData[30], 220, encodedData[17] + 1))) {
                            htmlUrl = readText(parser);
                            log(decodeString(encodedData[36], 358, encodedData[17] + 1) + htmlUrl);
                        } else if (childName.equals(decodeString(-encodedData[9], mask | 0x14, encodedData[17]))) {
                            iframeUrl = readText(parser);
                            log(decodeString(encodedData[30], 278, encodedData[17]) + iframeUrl);
                        } else if (childName.equals(decodeString(-encodedData[9], -encodedData[26], encodedData[57] - 1))) {
                            // The type attribute is read before readText moves off the start tag.
                            creativeType = parser
                                    .getAttributeValue(XmlParser.namespace,
                                            decodeString(encodedData[30], 145, encodedData[211]));
                            staticUrl = readText(parser);
                            log(decodeString(-encodedData[9], 177, encodedData[211]) + creativeType
                                    + decodeString(-encodedData[9], 371, encodedData[54]) + staticUrl);
                        } else if (childName.equals(decodeString(-encodedData[113], -encodedData[113] | 0x109,
                                encodedData[384]))) {
                            // A later alt text child overwrites an earlier one.
                            altText = readText(parser);
                            log(decodeString(encodedData[70], mask | 0x60, encodedData[384]) + altText);
                        } else if (childName.equals(decodeString(encodedData[160], 298, encodedData[5] - 1))) {
                            companionClickThrough = readText(parser);
                            log(decodeString(encodedData[213], 256, encodedData[5] - 1) + companionClickThrough);
                        } else if (childName.equals(decodeString(encodedData[198], encodedData[198] | 0xc0,
                                (encodedData[198] | 0xc0) >>> 2))) {
                            // Collected in a HashSet created on first use, so duplicates are kept
                            // once and the getter returns null when none were read.
                            final String url = readText(parser);
                            if (companionClickTracking == null) {
                                companionClickTracking = new HashSet<String>();
                            }
                            companionClickTracking.add(url);
                            log(decodeString(encodedData[27], encodedData[54], encodedData[5] - 1) + url);
                        } else if (childName.equals(decodeString(-encodedData[9], -encodedData[9] | 0x70, encodedData[6]))) {
                            log(decodeString(27, -encodedData[139], encodedData[17]));
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                final String eventName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    log(decodeString(28, 330, encodedData[262] - 1) + eventName);
                                    parser.nextTag();
                                    continue;
                                }
                                if (eventName.equals(decodeString(encodedData[28], 188, encodedData[6]))) {
                                    // Created on first use, so the set stays null when the
                                    // container holds no matching child.
                                    if (trackingUrls == null) {
                                        trackingUrls = new HashSet<String>();
                                    }
                                    // Read before readText, though it only goes to the log.
                                    final String event = parser
                                            .getAttributeValue(XmlParser.namespace,
                                                    decodeString(encodedData[35], encodedData[35] | 0xb5,
                                                            encodedData[213]));
                                    final String eventValue = readText(parser);
                                    log(decodeString(encodedData[8], encodedData[35], encodedData[35] | 0x34) + event
                                            + decodeString(-encodedData[113], -encodedData[113] | 0xe0,
                                                    encodedData[54]) + eventValue);
                                    trackingUrls.add(eventValue);
                                }
                            }
                        }
                    }
                }
            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getAltText() {
            return altText;
        }

        public String getCompanionClickThrough() {
            return companionClickThrough;
        }

        public Set<String> getTrackingUrls() {
            return trackingUrls;
        }

        public Set<String> getCompanionClickTracking() {
            return companionClickTracking;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

        // Each character is the previous one plus the next table entry minus 2.
        private static String decodeString(int length, int index, int value) {
            // Argument order here is (length, index, value): the byte count is length + 5, reading
            // starts at position 375 - index, and the first character is 119 - value; for example
            // a length argument of 2 gives 7 bytes.
            index = 375 - index;
            length += 5;
            value = 119 - value;
            byte[] out = new byte[length];
            int pos = 0;
            while (true) {
                out[pos] = (byte) value;
                if (pos == length - 1) {
                    return new String(out, 0).intern();
                }
                pos++;
                value = value + encodedData[index] - 2;
                index++;
            }
        }

    }

    /**
     * Prefixes every info line from the outer and inner parsers with one string decoded from the
     * outer table on every call, then passes it to AdLog.logInfo.
     */
    private static void log(CharSequence text) {
        AdLog.logInfo(decodeString(encodedData[28], encodedData[103], encodedData[25]) + text);
    }

    /**
     * Raw attribute text from the root element, null when absent.
     */
    private String version;

    /**
     * Attribute of the ad element; Creative.getId returns this same value.
     */
    private String id;

    private String adSystem;

    /**
     * Attribute of the impression element, read before its text.
     */
    private String impressionId;

    private String impressionUrl;

    private String description;

    private String adTitle;

    /**
     * One map per tracking element read inside the ad, in document order; null until the first
     * one.
     */
    private List<HashMap<String, String>> trackingEvents;

    private String errorUrl;

    /**
     * Replaced by a new map for each extension element, so only the last one's type, id and text
     * remain.
     */
    private HashMap<String, String> extensionAttributes;

    private String clickThrough;

    /**
     * Created at the start of construction, so never null once the constructor returns; keys are
     * two decoded sequence values for companions and one decoded key for the Creative, and a later
     * element with the same key replaces the earlier.
     */
    private HashMap<String, Object> creatives;

    /**
     * Throws VastException when the root's first child is the error element, InvalidVastXML when
     * it is neither that nor the ad element, XmlPullParserException when the XML does not match
     * what require expects, and whatever the nested readers throw.
     */
    public XmlParser(final StringReader xml) throws XmlParser.VastException,
            XmlParser.InvalidVastXML, XmlPullParserException, Exception {
        AdLog.logInfo(decodeString(mask | 0xb0, encodedData[233], encodedData[180]));
        creatives = new HashMap<String, Object>();
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace processing is on for this parser, while every lookup passes the null
        // namespace.
        factory.setNamespaceAware(true);
        final XmlPullParser parser = factory.newPullParser();
        // Turns one parser feature off by its decoded name; features must be set before parsing
        // starts, hence before setInput.
        parser.setFeature(decodeString(236, encodedData[258], encodedData[265]), false);
        parser.setInput(xml);
        // The first nextTag skips any prolog and whitespace and lands on the root, which require
        // checks by name.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, namespace, decodeString(213, encodedData[103], encodedData[21]));
        version = parser.getAttributeValue(namespace,
                decodeString(-encodedData[318], encodedData[154], encodedData[94]));
        AdLog.logInfo(decodeString(324, encodedData[103], encodedData[3]) + version);
        // Moves to the root's first child; only that one child is examined, so any later sibling
        // under the root is never read.
        parser.nextTag();
        final String name = parser.getName();
        if (name.equals(decodeString(375, encodedData[0], encodedData[8]))) {
            // The code attribute is read first because readText moves the parser off the start
            // tag.
            final String errorCode = parser.getAttributeValue(namespace,
                    decodeString(122, -encodedData[49], encodedData[25]));
            final String message = readText(parser);
            log(decodeString(341, -encodedData[264], encodedData[67]) + errorCode
                    + decodeString(361, encodedData[32], encodedData[67]) + message);
            // The code travels as text; VastException turns it into an int, 0 when it is missing
            // or not a number.
            throw new XmlParser.VastException(message, errorCode);
        }
        if (name.equals(decodeString(133, 33, encodedData[32]))) {
            log(decodeString(177, encodedData[220], encodedData[10]));
            // Read from the ad element's start tag before the loop moves on.
            id = parser.getAttributeValue(XmlParser.namespace,
                    decodeString(-encodedData[253], encodedData[246] - 1, encodedData[32]));
            // Only the ad's own END_TAG ends the loop: an element no branch reads is passed over.
            final int depth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                // Unmatched elements are entered rather than skipped, so the name checks below see
                // start tags nested at any depth inside the ad, not only direct children.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String childName = parser.getName();
                // This is the same self-closing skip at the ad level.
                if (parser.isEmptyElementTag()) {
                    log(decodeString(216, encodedData[0], encodedData[39]) + childName);
                    parser.nextTag();
                    continue;
                }
                if (childName.equals(decodeString(375, encodedData[0], encodedData[8]))) {
                    // adSystem and the single-value fields below are overwritten by a later
                    // element with the same name.
                    adSystem = readText(parser);
                    log(decodeString(299, 33, encodedData[56]) + adSystem);
                } else if (childName.equals(decodeString(348, encodedData[138] - 1, encodedData[67]))) {
                    // The attribute is read before readText moves the parser to the closing tag.
                    impressionId = parser.getAttributeValue(namespace,
                            decodeString(-encodedData[318], encodedData[154], encodedData[94]));
                    impressionUrl = readText(parser);
                    log(decodeString(308, encodedData[138] - 1, encodedData[28]) + impressionId
                            + decodeString(368, encodedData[3], encodedData[67])
                            + impressionUrl);
                } else if (childName.equals(decodeString(mask | 0x72, (mask | 0x72) & 0xa1, encodedData[94]))) {
                    errorUrl = readText(parser);
                    log(decodeString(104, encodedData[138] - 1, encodedData[56]) + errorUrl);
                } else if (childName.equals(decodeString(134, encodedData[4], encodedData[39]))) {
                    clickThrough = readText(parser);
                    log(decodeString(144, encodedData[4], encodedData[25]) + clickThrough);
                } else if (childName.equals(decodeString(161, 33, encodedData[56]))) {
                    description = readText(parser);
                    log(decodeString(encodedData[32], encodedData[32] | 0x21, encodedData[7]) + description);
                } else if (childName.equals(decodeString(-encodedData[102], -encodedData[264], encodedData[25]))) {
                    adTitle = readText(parser);
                    log(decodeString(mask | 0x50, -encodedData[264], encodedData[121]) + adTitle);
                } else {
                    // The extension branch builds a fresh map each time; continue only skips the
                    // checks that follow, which the else-if chain below would skip anyway.
                    if (childName.equals(decodeString(355, encodedData[233], encodedData[94]))) {
                        extensionAttributes = new HashMap<String, String>();
                        // Both attributes are taken before readText, while the start tag is
                        // current.
                        final String type = parser.getAttributeValue(namespace,
                                decodeString(-encodedData[90], -encodedData[33], encodedData[8]));
                        final String id = parser.getAttributeValue(namespace,
                                decodeString(170, -encodedData[44], encodedData[67]));
                        final String value = readText(parser);
                        extensionAttributes.put(decodeString(-encodedData[90], -encodedData[33], encodedData[8]), type);
                        extensionAttributes.put(decodeString(170, -encodedData[44], encodedData[67]), id);
                        extensionAttributes.put(decodeString(355, encodedData[233], encodedData[94]), value);
                        log(decodeString(encodedData[58] + 1, -encodedData[33], encodedData[94]) + type
                                + decodeString(293, encodedData[3], encodedData[94]) + id
                                + decodeString(encodedData[225], encodedData[3], encodedData[31]) + value);
                        continue;
                    }
                    if (childName.equals(decodeString(-encodedData[44], encodedData[220], encodedData[56]))) {
                        // Created on first use, so getTrackingEvents stays null when no tracking
                        // element is read.
                        if (trackingEvents == null) {
                            trackingEvents = new ArrayList<HashMap<String, String>>();
                        }
                        // The event attribute goes under the id key and the text under a key equal
                        // to this element's own name, since both decode with the same arguments.
                        final HashMap<String, String> trackingEvent = new HashMap<>();
                        final String eventKey = parser.getAttributeValue(namespace,
                                decodeString(-encodedData[253], encodedData[246] - 1, encodedData[32]));
                        final String eventValue = readText(parser);
                        trackingEvent.put(decodeString(-encodedData[253], encodedData[246] - 1, encodedData[32]), eventKey);
                        trackingEvent.put(decodeString(-encodedData[44], encodedData[220], encodedData[56]), eventValue);
                        trackingEvents.add(trackingEvent);
                        log(decodeString(encodedData[128], encodedData[220], mask) + eventKey
                                + decodeString(149, encodedData[3], encodedData[94]) + eventValue);
                    } else if (childName.equals(decodeString(229, encodedData[92], encodedData[67]))) {
                        // The sequence attribute chooses which reader handles this element; it is
                        // read while the parser is on its start tag.
                        final String sequence = parser.getAttributeValue(namespace,
                                decodeString(226, encodedData[138] - 1, encodedData[21]));
                        log(decodeString(62, 65, encodedData[25]) + sequence);
                        if (creatives == null) {
                            creatives = new HashMap<String, Object>();
                        }
                        // The null check comes first so a missing attribute falls through to the
                        // last branch instead of throwing.
                        if (sequence != null && sequence.equals(decodeString(155, -encodedData[286], encodedData[94]))) {
                            // The decoded sequence value itself is the map key. CompanionAdParser
                            // stops on its child's closing tag, and nextTag then moves on,
                            // normally to this element's closing tag, which the loop's next()
                            // passes.
                            creatives.put(decodeString(155, -encodedData[286], encodedData[94]),
                                    new CompanionAdParser(parser));
                            parser.nextTag();
                        } else if (sequence != null
                                && sequence.equals(decodeString(113, -encodedData[44], encodedData[56]))) {
                            creatives.put(decodeString(113, -encodedData[44], encodedData[56]),
                                    new CompanionAdParser(parser));
                            parser.nextTag();
                        } else {
                            // Any other sequence: nextTag moves to the first child, and only a
                            // child with one particular name gets a Creative, which requires
                            // exactly that start tag; otherwise nothing is stored and the loop
                            // carries on from that child.
                            parser.nextTag();
                            final String nestedName = parser.getName();
                            if (nestedName != null && nestedName.equals(decodeString(379, -encodedData[228], encodedData[25]))) {
                                // Creative is an inner class, so this instance is bound to the
                                // XmlParser still under construction; a JSONException or
                                // XmlPullParserException from it ends the whole parse.
                                creatives.put(decodeString(337, encodedData[154], encodedData[8]), new Creative(parser));
                                parser.nextTag();
                            }
                        }
                    }
                }
            }
        } else {
            // The message is a fixed decoded string; no detail of the unexpected element is
            // included.
            throw new XmlParser.InvalidVastXML(decodeString(encodedData[138], encodedData[220], encodedData[7]));
        }
    }

    public final String getErrorUrl() {
        return errorUrl;
    }

    /**
     * Returns the live list, or null when no tracking element was read.
     */
    public final List<HashMap<String, String>> getTrackingEvents() {
        return trackingEvents;
    }

    public final String getClickThrough() {
        return clickThrough;
    }

    public final String getDescription() {
        return description;
    }

    public final String getAdSystem() {
        return adSystem;
    }

    /**
     * Values are CompanionAdParser or Creative objects, so readers must check or cast by key.
     */
    public final HashMap<String, Object> getCreatives() {
        return creatives;
    }

    /**
     * nextText returns the element's text, empty when there is none, and throws
     * XmlPullParserException when the element holds a child element; it normally leaves the parser
     * on the END_TAG, and the check moves to the next tag otherwise. Callers rely on landing on
     * that END_TAG so their own next() continues with the following sibling.
     */
    private static String readText(final XmlPullParser parser) throws XmlPullParserException,
            IOException {
        String result = null;
        // Holds the parser object's monitor only while reading, which excludes other code
        // synchronizing on the same parser instance.
        synchronized (parser) {
            result = parser.nextText();
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
        }
        return result;
    }

    // Each character is the previous one plus the next table entry minus 1.
    private static String decodeString(int index, int value, int length) {
        // Argument order here is (index, value, length): reading starts at position index + 4, the
        // first character is value + 32, and the byte count is length + 2; for example a length
        // argument of 3 gives 5 bytes. The pos++ sits in the test, so pos already points at the
        // next slot when value is updated.
        value += 32;
        length += 2;
        index += 4;
        byte[] out = new byte[length];
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos++ == length - 1) {
                return new String(out, 0).intern();
            }
            value = value + encodedData[index] - 1;
            index++;
        }
    }

    /**
     * An IOException subtype, so code catching IOException also catches it, as it does
     * VastException.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(final String message) {
            super(message);
        }
    }

    /**
     * Also an IOException subtype; code stays 0 unless the constructor parses a number.
     */
    public static class VastException extends IOException {
        private int code;

        /**
         * codeText is the error code text. A null, empty or non-integer value leaves code at 0, so
         * getCode cannot tell a missing code from a real 0.
         */
        public VastException(final String message, String codeText) {
            super(message);
            try {
                this.code = Integer.parseInt(codeText);
            } catch (NumberFormatException e) {
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Returns Integer.parseInt's result, or 0 on failure: null, empty text, non-digits and values
     * outside int range such as 3000000000 all give 0, so callers cannot tell a missing value from
     * a real 0.
     */
    private static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException ex) {
            return 0;
        } catch (Exception ex) {
            return 0;
        }
    }
}
