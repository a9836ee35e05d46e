/*
 * Lists the entries of a settings menu, each pairing a title string resource with an
 * icon-character string resource. getTitle and getIcon resolve these through a Context, and two
 * constants give the list positions of NEWS and NOTIFICATION.
 */
package com.elvavex.app.logic;

import android.content.Context;

import com.elvavex.app.R;

public enum SettingItem {
    HOME(R.string.home, R.string.icon_elvavex_home),
    FRIENDS(R.string.friends, R.string.icon_elvavex_friend),
    SUGGEST(R.string.suggest_place, R.string.icon_elvavex_near_me),
    NOTIFICATION(R.string.title_notification,R.string.icon_elvavex_list),
    NEWS(R.string.notification, R.string.icon_elvavex_news),
    FAVORITE(R.string.favorites, R.string.icon_elvavex_favorite),
    VOTE(R.string.voteApplication,R.string.icon_elvavex_star),
    SUGGEST_TO_FRIENDS(R.string.suggestToFirends, R.string.icon_elvavex_suggestToFriends),
    MORE(R.string.more,R.string.icon_elvavex_more),
    ABOUT(R.string.aboutApplication, R.string.icon_elvavex_info),
    SIGNOUT(R.string.signout, R.string.icon_elvavex_power_off);
    private final int textResourceId;
    private final int iconCharResId;

    private SettingItem(int textResourceId, int iconCharResId) {
        this.textResourceId = textResourceId;
        this.iconCharResId = iconCharResId;
    }



    /**
     * Resolves the icon resource through the caller's context, so the returned text follows that
     * context's resources and locale.
     */
    public final String getIcon(Context context) {
        return context.getString(iconCharResId);
    }

    public final String getTitle(Context context) {
        return context.getString(textResourceId);
    }

    /**
     * Equals the ordinal of NEWS in the declared order (HOME is 0), and POSITION_NOTIFICATION
     * likewise matches NOTIFICATION at 3. Reordering the constants means updating both values.
     */
    public static final int POSITION_NEWS = 4;
    public static final int POSITION_NOTIFICATION = 3;
}
