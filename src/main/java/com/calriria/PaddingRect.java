/*
 * Holds the four edge paddings of a rectangle and applies them to layout bounds. The paddings are
 * filled from XML tag attributes, from strings or from numbers, and can be rescaled into GL units
 * against an outer size. applyPaddingAndWrap then shrinks a {left, right, bottom, top} box by the
 * paddings and can narrow it to the aspect ratio of a wrap area. getXDimension and getYDimension
 * give the room that is left inside the paddings, clamped at zero. The values have no fixed unit:
 * they are whatever the caller supplied, until convertPaddingsToGL rewrites them in place.
 */
package com.calriria;

import org.xmlpull.v1.XmlPullParser;

public class PaddingRect {

    /**
     * Units are those of the last setter call; after convertPaddingsToGL they are GL units.
     */
    private double mPaddingLeft = 0.0;
    private double mPaddingRight = 0.0;
    private double mPaddingTop = 0.0;
    private double mPaddingBottom = 0.0;

    /**
     * Scans every attribute of the parser's current tag; attributes that are absent stay empty and
     * so leave that side at the shared or zero value, and if a name repeats the last value wins.
     */
    public boolean readPaddingsFromXML(XmlPullParser parser) {
        String strPadding = "";
        String strPaddingLeft = "";
        String strPaddingRight = "";
        String strPaddingTop = "";
        String strPaddingBottom = "";
        int attributeCount = parser.getAttributeCount();

        for(int i=0 ; i<attributeCount; i++) {
            if (parser.getAttributeName(i).equals("padding")){
                strPadding = parser.getAttributeValue(i).trim();
            } else if(parser.getAttributeName(i).equals("paddingLeft")) {
                strPaddingLeft = parser.getAttributeValue(i).trim();
            } else if(parser.getAttributeName(i).equals("paddingRight")) {
                strPaddingRight = parser.getAttributeValue(i).trim();
            } else if(parser.getAttributeName(i).equals("paddingTop")) {
                strPaddingTop = parser.getAttributeValue(i).trim();
            } else if(parser.getAttributeName(i).equals("paddingBottom")) {
                strPaddingBottom = parser.getAttributeValue(i).trim();
            }
        }
        // Bottom is passed before top because that is setPaddings' parameter order.
        return setPaddings(strPadding,strPaddingLeft,strPaddingRight,strPaddingBottom,strPaddingTop);
    }

    @Override
    public PaddingRect clone(){
        PaddingRect newObj = new PaddingRect();
        newObj.mPaddingLeft = this.mPaddingLeft;
        newObj.mPaddingRight = this.mPaddingRight;
        newObj.mPaddingTop = this.mPaddingTop;
        newObj.mPaddingBottom = this.mPaddingBottom;
        return newObj;
    }

    /**
     * Zeroes all sides, applies the shared "padding" value and then lets each non-empty side
     * override it. For example, padding "5" with paddingLeft "2" gives left 2 and right, top and
     * bottom 5. Returns true when at least one string was non-empty. If a string fails to parse,
     * returns false: the sides set before it keep their values and the later ones stay zero.
     */
    public boolean setPaddings(String strPadding, String strPaddingLeft, String strPaddingRight,String strPaddingBottom, String strPaddingTop){
        boolean retValue = false;
        mPaddingLeft = mPaddingRight= mPaddingTop = mPaddingBottom = 0.0;
        try {
            if (strPadding.trim().length() != 0) {
                double paddings = Double.valueOf(strPadding.trim());
                mPaddingLeft = mPaddingRight= mPaddingTop = mPaddingBottom = paddings;
                retValue = true;
            }
            if (strPaddingLeft.trim().length() != 0) {
                mPaddingLeft = Double.valueOf(strPaddingLeft.trim());
                retValue = true;
            }
            if (strPaddingRight.trim().length() != 0) {
                mPaddingRight = Double.valueOf(strPaddingRight.trim());
                retValue = true;
            }
            if (strPaddingTop.trim().length() != 0) {
                mPaddingTop = Double.valueOf(strPaddingTop.trim());
                retValue = true;
            }
            if (strPaddingBottom.trim().length() != 0) {
                mPaddingBottom = Double.valueOf(strPaddingBottom.trim());
                retValue = true;
            }
        } catch (Exception ex){
            ex.printStackTrace();
            retValue =false;
        }
        return retValue;
    }

    /**
     * Parameter order is left, right, bottom, top, the same order as the string overload.
     */
    public void setPaddings(double paddingLeft, double paddingRight, double paddingBottom, double paddingTop){
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mPaddingTop = paddingTop;
        mPaddingBottom = paddingBottom;
    }

    /**
     * Left and right are scaled against the outer width, top and bottom against the outer height.
     */
    public void convertPaddingsToGL(float outerWidth, float outerHeight){
        // Overwrites the fields, so the values change units; each call rescales whatever values
        // the fields hold at that moment.
        mPaddingLeft = PGPRenderer.widthToGL(mPaddingLeft,outerWidth);
        mPaddingRight = PGPRenderer.widthToGL(mPaddingRight,outerWidth);
        mPaddingTop = PGPRenderer.heightToGL(mPaddingTop,outerHeight);
        mPaddingBottom = PGPRenderer.heightToGL(mPaddingBottom,outerHeight);
    }

    /**
     * Applies the paddings and, if requested, aspect-ratio wrapping to the given bounds.
     *
     * @return New bounds {left, right, bottom, top}, or null if the paddings leave no room
     */
    public double[] applyPaddingAndWrap(      double left
                                            , double right
                                            , double bottom
                                            , double top
                                            , double autoWrapWidthFrom
                                            , double autoWrapWidthTo
                                            , double autoWrapHeightFrom
                                            , double autoWrapHeightTo
                                            , int autoWrap){
        // The result uses the order {left, right, bottom, top}, and y grows toward the top, so
        // bottom adds padding and top subtracts it.
        double[] retValue = new double[4];
        retValue[0] = left + mPaddingLeft;
        retValue[1] = right - mPaddingRight;
        retValue[2] = bottom + mPaddingBottom;
        retValue[3] = top - mPaddingTop;

        // Null when the paddings cross over; a zero-width or zero-height box (equal edges) is
        // still returned.
        if (   retValue[0] > retValue[1]
            || retValue[2] > retValue[3]){
            return null;
        }
        // FIT_TO_CENTER keeps the aspect ratio of the wrap area
        if (autoWrap == Texture.FIT_TO_CENTER) {
            // With FIT_TO_CENTER the area is cut down to the wrap area's width/height ratio and kept
            // centred. Example: wrap ratio 2 and a padded area 10 wide by 2 high gives actualRatio
            // 2.5, so the width becomes 2*2 = 4 around the old centre.
            double displayRatio = (autoWrapWidthTo - autoWrapWidthFrom) / (autoWrapHeightTo - autoWrapHeightFrom);
            // A value above 1 means the padded area is wider than the wrap area's ratio allows, so
            // the width is cut; otherwise the height is cut.
            double actualRatio = (retValue[1] - retValue[0]) /
                                 (retValue[3] - retValue[2])/ displayRatio;

            double realWidth;
            double centerX;
            double realHeight;
            double centerY;
            try {
                if (actualRatio > 1) {
                    realWidth = ((retValue[3] - retValue[2]) * displayRatio) / 2.0;
                    centerX = (retValue[1] + retValue[0]) / 2.0;
                    retValue[0] = centerX - realWidth;
                    retValue[1] = centerX + realWidth;
                } else {
                    // Example: wrap ratio 2 and a padded area 4 wide by 5 high gives actualRatio
                    // 0.4, so the height becomes 4/2 = 2, spanning 1 above and 1 below the old
                    // centre.
                    realHeight = ((retValue[1] - retValue[0]) / displayRatio) / 2.0;
                    centerY = (retValue[3] + retValue[2]) / 2.0;
                    retValue[2] = centerY - realHeight;
                    retValue[3] = centerY + realHeight;
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }

        }
        return retValue;
    }

    /**
     * Room left on x after the offset x and both side paddings. Example: width 100, x 10, left 5,
     * right 5 gives 80; a negative result becomes 0.
     */
    public double getXDimension(double x, double width) {
        double retValue = width - mPaddingRight - (x + mPaddingLeft);
        if (retValue < 0)
            retValue = 0;
        return retValue;
    }

    /**
     * Same as getXDimension, but on y with the top and bottom paddings.
     */
    public double getYDimension(double y, double height) {
        double retValue = height - mPaddingTop - (y + mPaddingBottom);
        if (retValue < 0)
            retValue = 0;
        return retValue;
    }

    public double getPaddingLeft() {
        return mPaddingLeft;
    }


    public double getPaddingRight() {
        return mPaddingRight;
    }


    public double getPaddingTop() {
        return mPaddingTop;
    }


    public double getPaddingBottom() {
        return mPaddingBottom;
    }

}
