/*
 * Builds scene data from an XML theme: readCustomTag overrides a hook of BasicThemeReader,
 * dispatches on element, frameset and flags tags, and collects what it reads into one shared
 * ParseResults. An element tag's child tags are read from the same parser up to the closing
 * element tag, and each animation child becomes a LinearAnimation attached to a SceneElement by
 * readAnimation. Problems are reported as returned message strings, with null meaning success,
 * except for range errors from the animation setters, which are rethrown. getElements hands the
 * collected results to the caller and clears the field, so the next batch of tags starts a fresh
 * ParseResults.
 */
package com.brilevan.sevenartlib.inscene;

import android.text.TextUtils;

import com.brilevan.sevenartlib.BasicThemeReader;
import com.brilevan.sevenartlib.ThemeReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps the running ParseResults between calls, so one instance collects every element and
 * frameset of a theme until getElements takes them.
 */
public class XmlSceneReader extends BasicThemeReader {

    private static final String TAG = "Parser";
    private static final String FRAMESET_TAG = "frameset";
    private static final String ELEMENT_TAG = "element";

    private static final String ID_ATTR = "id";
    private static final String DRAWABLE_ATTR = "drawable";

    //<element> tag types
    private static final String INIT_TAG = "init";
    private static final String TRANSLATE_TAG = "translate";
    private static final String ROTATE_TAG = "rotate";
    private static final String SCALE_TAG = "scale";
    private static final String ALPHA_TAG = "alpha";

    /**
     * ANIM_NONE marks a child tag with no animation, such as init or an unknown tag, and then
     * readAnimation is skipped.
     */
    public enum AnimationType {
        ANIM_NONE,
        ANIM_TRANSLATE,
        ANIM_ROTATE,
        ANIM_SCALE,
        ANIM_ALPHA
    }

    private static final String FROM_X_ATTR = "fromX";
    private static final String FROM_Y_ATTR = "fromY";
    private static final String TO_X_ATTR = "toX";
    private static final String TO_Y_ATTR = "toY";
    private static final String START_OFFSET_ATTR = "startOffset";
    private static final String DURATION_ATTR = "duration";
    private static final String REPEAT_DURATION_ATTR = "repeatPeriodDuration"; //part of the repeat mode duration
    private static final String REWIND_ATTR = "rewindAfter"; //duration of initial run to rewind at
    private static final String SINE_PERIODS_ATTR = "sinePeriods";
    private static final String SINE_AMPLITUDE_ATTR = "sineAmplitude";

    private static final String FROM_ANGLE = "fromAngle";
    private static final String TO_ANGLE = "toAngle";
    private static final String FROM_SCALE = "fromScale";
    private static final String TO_SCALE = "toScale";
    private static final String FROM_ALPHA = "fromAlpha";
    private static final String TO_ALPHA = "toAlpha";

    private static final String X_ATTR = "x";
    private static final String Y_ATTR = "y";
    private static final String EFF_RECT_ATTR = "effectiveRect";
    private static final String TEXT_POS_Y_ATTR = "textYPos";
    private static final String ALPHA_ATTR = "alpha";
    private static final String DIRECTION_ATTR  = "direction";
    private static final String COLOR_ATTR  = "color";
    private static final String HINT_TAG = "hint";
    private static final String START_ON_TAP_ATTR = "startOnTap";
    private static final String SNOW_HINT_VISIBLE_ATTR = "snowHintVisible";

    /**
     * Created on the first custom tag and set back to null by getElements when it hands over
     * results.
     */
    private ParseResults mParseResults;


    @Override
    protected String readCustomTag(XmlPullParser parser) {

        // Lazy creation means the lists exist before any read method adds to them, whichever tag
        // comes first.
        if (mParseResults == null) {
            mParseResults = new ParseResults();
            mParseResults.elements = new ArrayList<>();
            mParseResults.bitmapIds = new ArrayList<>();
            mParseResults.frameSets = new ArrayList<>();
        }

        String tag = parser.getName();
        String result = null;

        try {
            // Tags other than element, frameset and flags fall through with a null result, which
            // callers read as success.
            if (tag.equals(ELEMENT_TAG)) {
                result = readElementTag(parser);
            }
            else if (tag.equals(FRAMESET_TAG)) {
                result = readFrameSetTag(parser);
            }
            else if (tag.equals("flags")) {
                result = readScenePropsTag(parser);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            result = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            result = e.getMessage();
        }

        return result;
    }


    private String readScenePropsTag(XmlPullParser parser) {
        // Boolean.valueOf gives true only for "true" in any letter case, so any other text sets
        // the flag to false; a missing attribute leaves the earlier value.
        String bsval = parser.getAttributeValue(null, "backgroundBoundsOnly");
        if (bsval != null) {
            mParseResults.backgroundBoundsOnly = Boolean.valueOf(bsval);
        }

        return null;
    }


    private String readElementTag(XmlPullParser parser) throws XmlPullParserException, IOException {

        // A missing id gives null, and Integer.parseInt(null) throws NumberFormatException, so a
        // missing id and a non-numeric id both return this message.
        String elementIdStr = parser.getAttributeValue(null, ID_ATTR);
        int elementId = 0;
        try {
            elementId = Integer.parseInt(elementIdStr);
        } catch (NumberFormatException e) {
            return "failed to parse element id";
        }

        SceneElement element = new SceneElement(elementId);

        String bitmapId = parser.getAttributeValue(null, DRAWABLE_ATTR);
        // Returning here leaves the element out of the results and leaves the parser on the
        // element's start tag.
        if (TextUtils.isEmpty(bitmapId)) {
            return "no bitmap id specified for element with id: " + elementIdStr;
        }

        // Advances through the element's children; the loop ends at the element's closing tag or
        // at end of document.
        int next = parser.next();
        while (next != XmlPullParser.END_DOCUMENT) {

            // Reset for each parser event, so a tag that sets nothing leaves animType at ANIM_NONE
            // and no animation is read.
            AnimationType animType = AnimationType.ANIM_NONE;
            String fromAttr = null;
            String toAttr = null;
            String fromYAttr = null;
            String toYAttr = null;
            boolean isFloatAttr = false;

            if (next == XmlPullParser.START_TAG) {
                String tag = parser.getName();

                if (tag.equals(INIT_TAG)) {
                    String xStr = parser.getAttributeValue(null, X_ATTR);
                    String yStr = parser.getAttributeValue(null, Y_ATTR);
                    String alphaStr = parser.getAttributeValue(null, ALPHA_ATTR);

                    int initialX = 0;
                    int initialY = 0;
                    // Missing x and y default to 0; alpha defaults to 255 and is only passed on
                    // when it differs, so an init without alpha leaves the element's own alpha
                    // setting alone.
                    int initialAlpha = 255;

                    try {
                        if (xStr != null && xStr.length() != 0) {
                            initialX = Integer.parseInt(xStr);
                        }
                        if (yStr != null && yStr.length() != 0) {
                            initialY = Integer.parseInt(yStr);
                        }
                        if (alphaStr != null && alphaStr.length() != 0) {
                            initialAlpha = Integer.parseInt(alphaStr);
                        }
                    } catch (NumberFormatException e) {
                        return "failed to parse init tag";
                    }

                    element.setInitialX(initialX);
                    element.setInitialY(initialY);
                    if (initialAlpha != 255) {
                        element.setInitialAlpha(initialAlpha);
                    }
                }
                else if (tag.equals(TRANSLATE_TAG)) {
                    // Only translate supplies Y attribute names, which lets readAnimation build a
                    // two-value animation for it.
                    animType = AnimationType.ANIM_TRANSLATE;
                    fromAttr = FROM_X_ATTR;
                    toAttr = TO_X_ATTR;
                    fromYAttr = FROM_Y_ATTR;
                    toYAttr = TO_Y_ATTR;
                }
                else if (tag.equals(ROTATE_TAG)) {
                    animType = AnimationType.ANIM_ROTATE;
                    fromAttr = FROM_ANGLE;
                    toAttr = TO_ANGLE;
                }
                else if (tag.equals(SCALE_TAG)) {
                    animType = AnimationType.ANIM_SCALE;
                    fromAttr = FROM_SCALE;
                    toAttr = TO_SCALE;
                    // Only scale values are read as floats; rotate, translate and alpha values
                    // must be whole numbers, so fromAngle="1.5" fails to parse.
                    isFloatAttr = true;
                }
                else if (tag.equals(ALPHA_TAG)) {
                    animType = AnimationType.ANIM_ALPHA;
                    fromAttr = FROM_ALPHA;
                    toAttr = TO_ALPHA;
                }

                if (animType != AnimationType.ANIM_NONE) {
                    try {
                        readAnimation(parser, animType, fromAttr, fromYAttr, toAttr, toYAttr, isFloatAttr, element);
                    } catch (ThemeReader.ParseException e) {
                        return "parse error: " + e.getMessage();
                    }
                    animType = AnimationType.ANIM_NONE;
                }
            }
            else if (next == XmlPullParser.END_TAG) {
                String tag = parser.getName();
                // Closing tags of init and animation children are passed over; only the closing
                // element tag stops the loop.
                if (tag.equals(ELEMENT_TAG) ) {
                    //finish reading this element and go to next ..
                    break;
                }
            }

            next = parser.next();
        }

        // Both lists grow together, so bitmapIds at index i is the drawable of elements at index
        // i.
        mParseResults.elements.add(element);
        mParseResults.bitmapIds.add(bitmapId);

        return null;
    }


    public String readFrameSetTag(XmlPullParser parser) {
        // The order of these names fixes the array indexes used below: 0 id, 1 bitmapId, 2
        // columns, 3 rows, 4 frameCount, 5 frameDuration.
        String[] attrNames = {ID_ATTR, "bitmapId", "columns", "rows", "frameCount", "frameDuration" };

        String[] frameSetAttributes = new String[ attrNames.length ];
        int count = 0;
        // i and count always hold the same value; count does the indexing and the first missing
        // attribute stops the read.
        for (int i = 0; i < frameSetAttributes.length; i++, count++) {
            String name = attrNames[count];
            frameSetAttributes[count] = parser.getAttributeValue(null, attrNames[count]);
            if (frameSetAttributes[count] == null) {
                return "required frameset attribute \"" + name + "\" is missing";
            }
        }

        ParseResults.FrameSetProps fsProps = new ParseResults.FrameSetProps();

        fsProps.id = frameSetAttributes[0];
        fsProps.bitmapId = frameSetAttributes[1];

        try {
            // Any non-numeric count or duration aborts the frameset, and nothing is added to
            // frameSets.
            fsProps.columnCount = Integer.valueOf(frameSetAttributes[2]);
            fsProps.rowCount = Integer.valueOf(frameSetAttributes[3]);
            fsProps.frameCount = Integer.valueOf(frameSetAttributes[4]);
            fsProps.frameDuration = Integer.valueOf(frameSetAttributes[5]);
        } catch (NumberFormatException e) {
            return "failed to parse number for one of frameset attributes";
        }

        mParseResults.frameSets.add(fsProps);

        return null;
    }

    /**
     * Returns null when nothing was parsed or no element was read; in the second case the
     * collected framesets and flags stay in the field for a later call.
     */
    public ParseResults getElements() {
        ParseResults result = null;
        if (mParseResults != null && !mParseResults.elements.isEmpty()) {
            result = mParseResults;
            mParseResults = null;
        }
        return result;
    }


    /**
     * Reads from/to values, timing and sine parameters from the current start tag, builds one
     * LinearAnimation and attaches it to element according to animType. Number format errors
     * become a ParseException; range errors from the animation setters come back as
     * IllegalArgumentException carrying the element id.
     */
    private void readAnimation(XmlPullParser parser, AnimationType animType, String fromAttr, String fromYAttr,
                               String toAttr, String toYAttr, boolean isFloatAttr, /*out*/ SceneElement element)
                        throws ThemeReader.ParseException
    {
        String fromVal = null;
        String toVal = null;
        String fromValY = null;
        String toValY = null;

        if (null != fromAttr && null != toAttr)
        {
            fromVal = parser.getAttributeValue(null, fromAttr);
            toVal = parser.getAttributeValue(null, toAttr);
        }

        // Only translate passes non-null Y names; for the other types both Y values stay null.
        if (null != fromYAttr && null != toYAttr)
        {
            fromValY = parser.getAttributeValue(null, fromYAttr);
            toValY = parser.getAttributeValue(null, toYAttr);
        }

        String periodsStr = null;
        String amplitudeStr = null;
        // Sine parameters are only read for translate tags.
        if (animType == AnimationType.ANIM_TRANSLATE) {
            periodsStr = parser.getAttributeValue(null, SINE_PERIODS_ATTR);
            amplitudeStr = parser.getAttributeValue(null, SINE_AMPLITUDE_ATTR);
        }

        String durationStr = parser.getAttributeValue(null, DURATION_ATTR);
        String offsetStr = parser.getAttributeValue(null, START_OFFSET_ATTR);
        String repeatDurationStr = parser.getAttributeValue(null, REPEAT_DURATION_ATTR);
        String rewindStr = parser.getAttributeValue(null, REWIND_ATTR);

        // Float.MIN_VALUE stands for "attribute not given"; the Y sentinels decide below whether
        // the animation has one or two values.
        float fromValI = Float.MIN_VALUE;
        float fromValYI = Float.MIN_VALUE;
        float toValI = Float.MIN_VALUE;
        float toValYI = Float.MIN_VALUE;
        int durationI = 0;
        int offsetI = 0;
        int repeatDurationI = 0;
        // -1 means no rewind; only a value above zero is applied.
        int rewindAfterI = -1;
        int sineAmplitude = 0;
        float sineFullPeriods = 0;

        try {
            // Non-float values go through Integer.valueOf and widen to float, so for rotate
            // fromAngle="45" gives 45.0f.
            if (null != fromVal && fromVal.length() != 0) {
                if (isFloatAttr)
                    fromValI = Float.valueOf(fromVal);
                else
                    fromValI = Integer.valueOf(fromVal);
            }
            if (null != fromValY && fromValY.length() != 0) {
                if (isFloatAttr)
                    fromValYI = Float.valueOf(fromValY);
                else
                    fromValYI = Integer.valueOf(fromValY);
            }
            if (null != toVal && toVal.length() != 0) {
                if (isFloatAttr)
                    toValI = Float.valueOf(toVal);
                else
                    toValI = Integer.valueOf(toVal);
            }
            if (null != toValY && toValY.length() != 0) {
                if (isFloatAttr)
                    toValYI = Float.valueOf(toValY);
                else
                    toValYI = Integer.valueOf(toValY);
            }

            if (null != durationStr && durationStr.length() != 0)
                durationI = Integer.valueOf(durationStr);

            if (null != offsetStr && offsetStr.length() != 0)
                offsetI = Integer.valueOf(offsetStr);

            if (null != repeatDurationStr && repeatDurationStr.length() != 0)
                repeatDurationI = Integer.valueOf(repeatDurationStr);

            if (null != rewindStr && rewindStr.length() != 0)
                rewindAfterI = Integer.valueOf(rewindStr);

            // These two are checked only for null, so an empty sineAmplitude or sinePeriods
            // attribute fails parsing and throws the ParseException.
            if (amplitudeStr != null) {
                sineAmplitude = Integer.valueOf(amplitudeStr);
            }
            if (periodsStr != null) {
                sineFullPeriods = Float.valueOf(periodsStr);
            }
        }
        catch (NumberFormatException e) {
            throw new ThemeReader.ParseException("failed to parse from/to or sine values");
        }

        SceneElement.LinearAnimation anim = new SceneElement.LinearAnimation();
        anim.setDuration(durationI);
        float[] fromTmpArr;
        float[] toTmpArr;
        // Two values are used only when both Y values were given; for example fromX=0 toX=100
        // fromY=10 toY=20 gives from [0, 10] and to [100, 20]. Otherwise only the first value is
        // kept.
        if (fromValYI != Float.MIN_VALUE && toValYI != Float.MIN_VALUE) {
            anim.setEffectiveValuesCount(2);
            fromTmpArr = new float[2];
            toTmpArr = new float[2];
            fromTmpArr[0] = fromValI;
            fromTmpArr[1] = fromValYI;
            toTmpArr[0] = toValI;
            toTmpArr[1] = toValYI;
        } else {
            fromTmpArr = new float[1];
            toTmpArr = new float[1];
            fromTmpArr[0] = fromValI;
            toTmpArr[0] = toValI;
        }

        try {
            anim.setValuesRange(fromTmpArr, toTmpArr);
            anim.setStartOffset(offsetI);
            anim.setRepeatPeriodDuration(repeatDurationI);
            // rewindAfter of 0 or below is treated the same as a missing one.
            if (rewindAfterI > 0) {
                anim.setRewindStartTime(rewindAfterI);
            }
            // Sine motion is set only when a non-zero period count was given, so an amplitude on
            // its own has no effect.
            if (sineFullPeriods != 0f) {
                anim.setSineWaveParams(sineAmplitude, sineFullPeriods);
            }
        }
        catch (IllegalArgumentException e) {
            // The message is prefixed with the element id so a bad value can be traced to its
            // element; readCustomTag does not catch this exception, so it reaches its caller.
            throw new IllegalArgumentException("element id=" + element.getId() + ": " + e.getMessage());
        }

        switch (animType) {
            case ANIM_TRANSLATE:
                // Only translate goes through setPositionAnimation, which also takes the extra
                // true flag.
                element.setPositionAnimation(anim, true);
                break;
            case ANIM_ROTATE:
                element.setRotateAnimation(anim);
                break;
            case ANIM_SCALE:
                element.setScaleAnimation(anim);
                break;
            case ANIM_ALPHA:
                element.setAlphaAnimation(anim);
                break;
            default:
                break;
        }
    }


    /**
     * Results of one parse run, filled by the read methods and handed over through getElements.
     */
    public static class ParseResults {
        /**
         * One frameset tag's values, each taken from an attribute that must be present.
         */
        public static class FrameSetProps {
            public String id;
            public String bitmapId;
            public int rowCount;
            public int columnCount;
            public int frameCount;
            public int frameDuration;
        }


        /**
         * elements and bitmapIds are kept index-aligned; frameSets is filled on its own.
         */
        public List<SceneElement> elements;
        public List<String> bitmapIds;
        public List<FrameSetProps> frameSets;

        /**
         * Stays false unless a flags tag sets it.
         */
        public boolean backgroundBoundsOnly; //see readScenePropsTag()
    }
}
