// Stands in for the badger helper module (me.leolin.badger.helper), which no registry serves: it
// hands on to the served me.leolin:ShortcutBadger.
package me.leolin.badger.helper;

import android.content.Context;

public class ShortcutBadger {

    public static boolean applyCount(Context context, int badgeCount) {
        return me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, badgeCount);
    }
}
