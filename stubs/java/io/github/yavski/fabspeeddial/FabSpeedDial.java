/*
 * Stand-in for io.github.yavski:fab-speed-dial's FabSpeedDial, which no registry here serves.
 * One "+" button; tapped, it lists the titles of the menu given by app:fabMenu, hands the
 * chosen item to the MenuListener, and reports the list's closing.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.design.internal.NavigationMenu;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class FabSpeedDial extends Button implements View.OnClickListener {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final int menuId;
    private MenuListener menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        menuId = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();
        setText("+");
        setOnClickListener(this);
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View view) {
        NavigationMenu menu = new NavigationMenu(getContext());
        new MenuInflater(getContext()).inflate(menuId, menu);
        if (!menuListener.onPrepareMenu(menu)) {
            return;
        }
        final List<MenuItem> items = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
                titles.add(menu.getItem(i).getTitle());
            }
        }
        // Items are offered in a list dialog, where the real speed dial expands them as mini
        // buttons beside the main one.
        new AlertDialog.Builder(getContext())
                .setItems(titles.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        menuListener.onMenuItemSelected(items.get(which));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        menuListener.onMenuClosed();
                    }
                })
                .show();
    }
}
