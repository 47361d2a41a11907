/*
 * Keeps a back stack of child activities inside one tab, hosted through the LocalActivityManager,
 * and shows the top child's window as its own content. startChildActivity pushes an id and
 * displays the new window. Finishing a child, pressing back or reselecting the tab pops ids from
 * idList, and the group itself finishes once at most one child is left. A child's finish call
 * reaches finishFromChild, which is where the stack actually shrinks.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.lanrerio.common.listeners.OnTabReselectListener;

import java.util.ArrayList;
import java.util.List;

public class TabGroupActivity extends ActivityGroup implements OnTabReselectListener {
     
    // Ids of the child activities, in the order they were started
    protected List<String> idList; 
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created only when it is still null, so a list already assigned is kept.
        if(idList == null)
            idList = new ArrayList<String>();
    }
     
    /*
     * This is called when a child activity of this one call its finish method.
     * 
     * This implementation calls {@link LocalActivityManager} to finish the activity
     * and remove it from the history.
     */
    @Override
    public void finishFromChild(Activity child) {
        LocalActivityManager manager = getLocalActivityManager();
        int index;
        index = idList.size() - 1;
        // With one child or none there is nothing to go back to, so the whole group finishes.
        // Example: with idList [a, b], index is 1, so b is destroyed and a is shown again.
        if(index < 1) {
            finish();
        } else {
            manager.destroyActivity(idList.get(index),true);
            idList.remove(index);
            index--;
        	
            // The previous child is started again with its own intent so that its window can
            // replace the destroyed child's view as content.
            String lastId = idList.get(index);
            Intent lastIntent = manager.getActivity(lastId).getIntent();
            Window newWindow = manager.startActivity(lastId, lastIntent);
            setContentView(newWindow.getDecorView());
        }
    }
     
    public void clearStack() {
        LocalActivityManager manager = getLocalActivityManager();
        int index;
        index = idList.size() - 1;
        // The loop stops at index 1, so the root child stays. Each finish goes through
        // finishFromChild, which pops the top id and shows the one below, so index counts down in
        // step with the list. Example: [a, b, c] finishes c, then b, leaving a.
        while(index > 0) {
            Activity a = manager.getActivity(idList.get(index));
        	a.finish();
            index--;
        }
    }
    
   
    public void startChildActivity(String id, Intent intent) {
        // The id is recorded and the window shown only when the manager returns a window.
        Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (window != null) {
            idList.add(id);
            setContentView(window.getDecorView());
        }
    }
     
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back on key-down keeps the default handling from acting, so the press is
        // handled once, at key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled in onKeyUp
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
     
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
     
    @Override
    public void onBackPressed() {
        int length = idList.size();
        // Finishing the top child runs through finishFromChild, which pops it and shows the child
        // below.
        if(length > 1) {
            Activity current = getLocalActivityManager().getActivity(idList.get(length - 1));
            current.finish();
        } else {
            finish();
        }
        
    }

    @Override
    public void onReselect() {
       // Reselecting the tab returns it to its first child.
       clearStack();       
    }
}
