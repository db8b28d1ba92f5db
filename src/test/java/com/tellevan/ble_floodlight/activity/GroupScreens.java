package com.tellevan.ble_floodlight.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.host.Phone;

/** What a user does on the schedule and group screens: type, turn a wheel, tap in a list row. */
final class GroupScreens {
    private GroupScreens() {
    }

    static void type(Phone phone, int id, String text) {
        ((EditText) phone.find(id)).setText(text);
    }

    /** Turns the wheel to its top, then down to the option at position (five rows show). */
    static void wheel(Phone phone, int id, int position) {
        View wheel = phone.find(id);
        phone.touch(wheel, 0.5f, 0.5f, 0.5f, 30f);
        phone.touch(wheel, 0.5f, 0.5f, 0.5f, 0.5f - position / 5f);
    }

    /** The first shown view with this id (in a list, rows before it may hide theirs). */
    static View shown(Phone phone, int id) {
        for (View window : phone.windows()) {
            View found = shown(window, id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view shown with id " + id);
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with this id in the shown list row that shows this text. */
    static View inRow(Phone phone, String text, int id) {
        for (View window : phone.windows()) {
            View found = inRow(window, text, id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View inRow(View view, String text, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getParent() instanceof RecyclerView && view.findViewById(id) != null && shows(view, text)) {
            return view.findViewById(id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = inRow(((ViewGroup) view).getChildAt(i), text, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** From the home screen: "+", "Create group", a name, the lights by MAC, Save. */
    static void createGroup(Phone phone, String name, String... macs) {
        phone.click(R.id.iv_add);
        phone.click(R.id.ll_add_group);
        type(phone, R.id.et_inputname, name);
        for (String mac : macs) {
            pick(phone, mac);
        }
        phone.click(R.id.btn_next);
        phone.run(3000);
    }

    /** Taps the list row that shows this text, first sliding the list up when it is below. */
    static void pick(Phone phone, String text) {
        try {
            phone.click(text);
        } catch (AssertionError below) {
            phone.touch(phone.find(R.id.recycler_view), 0.5f, 0.9f, 0.5f, 0.1f);
            phone.run(500);
            phone.click(text);
        }
    }

    /** From the home screen: the Groups tab, then the group's row. */
    static void openGroup(Phone phone, String name) {
        phone.click(phone.top().getString(R.string.tab_group));
        phone.run(500);
        phone.click(inRow(phone, name, R.id.ll_item));
        phone.run(500);
    }
}
