/*
 * Each time the submenu opens, it is rebuilt from the ChooserHistoryModel. It lists up to four
 * targets directly, and all of them in a nested submenu when there are more. Menu item ids are
 * model indexes, which the click listener hands back to chooseActivity to get the intent to start.
 * The model is looked up by the current history file name on every use, so a file name set after
 * setShareIntent points at a model that never received the intent.
 */
package com.weldenia.kitablhob2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Action provider for the share menu item. Its submenu lists the share targets of the share
 * intent, most used first, backed by a ChooserHistoryModel; choosing one records it and starts it.
 */
public class ShareActionProvider extends ActionProvider {
    /**
     * The default name of the share history file.
     */
    public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";
    /**
     * Targets shown before the "See all..." submenu.
     */
    private static final int MAX_SHOWN_ACTIVITY_COUNT = 4;
    private final Context context;
    private String shareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;

    /**
     * Starts the chosen target and records the choice.
     */
    private final MenuItem.OnMenuItemClickListener clickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The item id is the target's model index, set in addActivity. When chooseActivity
            // returns null, nothing starts.
            Intent intent = getModel().chooseActivity(item.getItemId());
            if (intent != null) {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return true;
        }
    };

    /**
     * Used by the menu inflater, which creates providers by reflection.
     */
    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns no view, so the item opens the submenu.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /**
     * Lists the first targets, and all of them under "See all..." when there are more.
     */
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first because this runs every time the submenu is prepared.
        subMenu.clear();
        ChooserHistoryModel model = getModel();
        PackageManager packageManager = context.getPackageManager();
        int count = model.getActivityCount();
        int shown = Math.min(count, MAX_SHOWN_ACTIVITY_COUNT);
        for (int i = 0; i < shown; i++) {
            addActivity(subMenu, model.getActivity(i), i, packageManager);
        }
        if (shown < count) {
            // The "See all..." item takes id and order equal to shown, one past the last direct
            // item, so it is 4 when there are more than four targets.
            SubMenu allSubMenu = subMenu.addSubMenu(Menu.NONE, shown, shown,
                    context.getString(com.actionbarsherlock.R.string.abs__activity_chooser_view_see_all));
            // The nested list repeats the first targets too, with the same ids, so both paths
            // reach the same model index.
            for (int i = 0; i < count; i++) {
                addActivity(allSubMenu, model.getActivity(i), i, packageManager);
            }
        }
    }

    /**
     * Sets the file that keeps the share history; null keeps no history file.
     */
    public void setShareHistoryFileName(String shareHistoryFileName) {
        this.shareHistoryFileName = shareHistoryFileName;
    }

    /**
     * Sets the intent to share; its targets fill the submenu. May be null.
     */
    public void setShareIntent(Intent shareIntent) {
        getModel().setIntent(shareIntent);
    }

    private ChooserHistoryModel getModel() {
        // Looked up on each call, so a changed file name takes effect at the next use.
        return ChooserHistoryModel.getInstance(context, shareHistoryFileName);
    }

    private void addActivity(SubMenu subMenu, ResolveInfo activity, int index, PackageManager packageManager) {
        subMenu.add(Menu.NONE, index, index, activity.loadLabel(packageManager))
                .setIcon(activity.loadIcon(packageManager))
                .setOnMenuItemClickListener(clickListener);
    }
}
