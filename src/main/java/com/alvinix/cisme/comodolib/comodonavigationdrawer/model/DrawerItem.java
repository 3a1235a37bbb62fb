package com.alvinix.cisme.comodolib.comodonavigationdrawer.model;

/**
 * One entry of the navigation drawer: the header, made from a text, or a row with a type, a title
 * and an optional icon. Type 4 is the row with a switch.
 */
public class DrawerItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CHECKABLE = 4;

    public final int type;
    public final String headerText;
    public final int titleRes;
    public final int iconRes;

    public DrawerItem(String headerText) {
        this(TYPE_HEADER, headerText, 0, 0);
    }

    public DrawerItem(int type, int titleRes) {
        this(type, null, titleRes, 0);
    }

    public DrawerItem(int type, int titleRes, int iconRes) {
        this(type, null, titleRes, iconRes);
    }

    private DrawerItem(int type, String headerText, int titleRes, int iconRes) {
        this.type = type;
        this.headerText = headerText;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
