/*
 * Stand-in for the design library's NavigationView: a vertical LinearLayout holding the drawer's
 * header and list as the layout gives them.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * No app:menu or app:headerLayout attributes are read here, unlike the design library, which
 * inflates them.
 */
public class NavigationView extends LinearLayout {

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
