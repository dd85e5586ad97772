/*
 * Builds a plain text list from the titles array and, on a tap, passes the class name and title at
 * the tapped position to ActivityLauncher. Both arrays are read once in onCreate and indexed by
 * the same position.
 */
package com.weldenia.kitablhob2017;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

//==============================================================================
// Class: Dashboard
//------------------------------------------------------------------------------
/**
 * The app's start. It lists the entries of R.array.dashboard_titles and opens the class named at
 * the same index of R.array.dashboard_classes through ActivityLauncher. It is also the home that
 * the screens' Up goes to.
 */
public class Dashboard extends SherlockListActivity {
    private String[] classNames;
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classNames = getResources().getStringArray(R.array.dashboard_classes);
        titles = getResources().getStringArray(R.array.dashboard_titles);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The two arrays must match in length and order: entry 3 of dashboard_titles opens entry 3
        // of dashboard_classes, and a shorter classes array throws ArrayIndexOutOfBoundsException
        // on a tap past its end.
        ActivityLauncher.launchActivityByName(this, classNames[position], titles[position]);
    }
}
