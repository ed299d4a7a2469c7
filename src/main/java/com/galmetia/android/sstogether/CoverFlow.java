/*
 * Subclasses Gallery without adding behavior; its two-argument constructor lets layout inflation
 * build it from XML attributes.
 */
package com.galmetia.android.sstogether;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The cover gallery of layout season_list_free; season_list_free sets its adapter, alpha, spacing and selection. */
public class CoverFlow extends Gallery {

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
