/*
 * Stand-in for com.github.mancj:MaterialSearchBar, which no registry here serves: a plain search
 * field with the members the app calls.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaterialSearchBar extends EditText {

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    public void setCardViewElevation(int elevation) {
        // Raises this field itself; the real bar elevates its inner card.
        setElevation(elevation);
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        addTextChangedListener(textWatcher);
    }
}
