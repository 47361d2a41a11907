/*
 * Drives a dependent list preference from a parent location id: a null or empty id disables it,
 * and any other id enables it and refills its entries from CityLocationSelector. The selector also
 * reports a type that picks the preference title.
 */
package com.lanrerio.android.view.helpers;

import android.content.Context;

import com.lanrerio.android.R;
import com.lanrerio.android.widget.ImprovedListPreference;
import com.lanrerio.common.db.selectors.CityLocationSelector;
import com.lanrerio.common.listeners.OnLocationUpdateListener;

public class CityLocationUpdateListener implements OnLocationUpdateListener {
    private final CityLocationSelector selector;
    private final ImprovedListPreference listPreference;
    
    public CityLocationUpdateListener(Context context, ImprovedListPreference childLocationPreference) {
        selector = new CityLocationSelector(context);
        listPreference = childLocationPreference;
        // Stays disabled until onInit or onUpdate supplies a parent id.
        listPreference.setEnabled(false);
    }
    
    public void onUpdate(String id) {
        if (id == null || "".equals(id)) {
            listPreference.setEnabled(false);
            return;
        }
        if (!listPreference.isEnabled())
            listPreference.setEnabled(true);
        // A new parent makes the old child choice meaningless, so the value is cleared before the
        // list is refilled; onInit skips this step and keeps the stored choice.
        listPreference.setValue("");
        setChildListPreference(id);
        
    }

    public void onInit(String id) {
        if (id == null || "".equals(id)) {
            listPreference.setEnabled(false);
            return;
        }
        if (!listPreference.isEnabled())
            listPreference.setEnabled(true);
        
        setChildListPreference(id);
    }
    
    private int fillListPreference(String id) {
        CityLocationSelector.LocationPreference lp = selector.fillListPreference(id);
        // Names and ids are set as parallel arrays, so entry i shows lp.name[i] and stores
        // lp._id[i].
        listPreference.setEntries(lp.name);
        listPreference.setEntryValues(lp._id);
        return lp.type;
    }
    
    private void setChildListPreference(String id) {
        int type = fillListPreference(id);
        
        // 1 - metro stations, 2 - districts
        switch(type) {
            case 1:
                this.listPreference.setTitle(R.string.preferenceLocationMetro);
                break;
            case 2:
                this.listPreference.setTitle(R.string.preferenceLocationDistrict);
                break;
            // Any other type keeps the current title.
            default:
                break;
        }
    }
}
