/*
 * Shows a settings entry whose summary reflects a count read from the database by
 * DataBaseCounterSelector for the configured countType and regionId. A count of zero or lower
 * shows summaryNotLoaded, a positive count is put into summaryLoaded, and otherwise the plain
 * summary is used; when none applies, the summary view is hidden. The count is queried again on
 * each read, and the setters call notifyChanged so the entry is rebound with fresh data.
 */
package com.lanrerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrerio.android.R;
import com.lanrerio.common.db.selectors.DataBaseCounterSelector;

public class CustomPreference extends Preference {
    
    private CharSequence summaryLoaded;
    private CharSequence summaryNotLoaded;
    private final DataBaseCounterSelector counter;
    private String regionId;
    private int countType;
    private View.OnClickListener listener = null;
    
    public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // countType is -1 if its attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPreference, defStyle, 0);
        
        summaryLoaded = a.getString(R.styleable.CustomPreference_summaryLoaded);
        summaryNotLoaded = a.getString(R.styleable.CustomPreference_summaryNotLoaded);
        countType = a.getInt(R.styleable.CustomPreference_countType, -1);

        // recycle hands the TypedArray back to the framework once the three values are read.
        a.recycle();
        // Not persistent, so nothing is written to shared preferences; the value always comes from
        // the counter.
        setPersistent(false);
        
        counter = new DataBaseCounterSelector(context);
    }
    
    public CustomPreference(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }
    
    public CustomPreference(Context context) {
        // With null attributes both summary formats stay null and countType is -1, so the entry
        // falls back to its plain summary.
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        TextView titleView = (TextView)view.findViewById(R.id.title);
        if (titleView != null) 
            titleView.setText(getTitle());

        TextView summaryView = (TextView)view.findViewById(R.id.summary);
        // Read before the null check on summaryView, so the database is queried even when the
        // layout has no summary view.
        int loadCount = getValue();
        if (summaryView != null) {
            
            CharSequence newSummary = null;
            boolean useDefaultSummary = true;
            
            if (loadCount <= 0 && summaryNotLoaded != null) {
                newSummary = summaryNotLoaded;
                useDefaultSummary = false;
            } else if (loadCount > 0 && summaryLoaded != null) {
                // Example: a summaryLoaded of "%d items" and a count of 3 give "3 items".
                newSummary = String.format(summaryLoaded.toString(), loadCount);
                
                useDefaultSummary = false;
            }

            if (useDefaultSummary) {
                // getSummary is overridden below, so this fallback repeats the count checks before
                // it reaches the base summary.
                CharSequence summ = getSummary();
                if (summ != null) {
                    newSummary = summ;
                    useDefaultSummary = false;
                }
            }

            if (newSummary != null && !useDefaultSummary) {
                summaryView.setText(newSummary);
            }

            // The view stays GONE only when no source gave a summary.
            int newVisibility = View.GONE;
            if (!useDefaultSummary) {
                newVisibility = View.VISIBLE;
            }

            if (newVisibility != summaryView.getVisibility()) {
                summaryView.setVisibility(newVisibility);
            }
        }
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View ll = li.inflate(R.layout.custom_preference_layout, null);
        
        Button button = (Button)ll.findViewById(R.id.customPreferenceRefresh);
        // The listener is read only when the view is created, so one set later reaches the button
        // only once the view is created again.
        if (listener != null)
            button.setOnClickListener(listener);
        

        return ll;
    }
    
    public void setValue(int value) {
    }
    
    public void changeDisplayData() {
        // notifyChanged makes the framework rebind the view, which re-reads the count through
        // onBindView.
        notifyChanged();
    }
    
    public int getValue() {
        // Queries the counter on each call; regionId is still null if setRegionId has not run.
        return counter.getCount(countType, regionId);
    }
    
    @Override
    public CharSequence getSummary() {
        CharSequence newSummary = null;
        boolean useDefaultSummary = true;
        
        final int loadCount = getValue();
        if (loadCount <= 0 && summaryNotLoaded != null) {
            newSummary = summaryNotLoaded;
            useDefaultSummary = false;
        } else if (loadCount > 0 && summaryLoaded != null) {
            newSummary = String.format(summaryLoaded.toString(), loadCount);
            useDefaultSummary = false;
        }

        if (useDefaultSummary) {
            CharSequence summ = super.getSummary();
            if (summ != null) {
                newSummary = summ;
            }
        }
        
        return newSummary;
    }
    
    
    
    public void setRefreshButtonListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setSummaryLoaded(CharSequence summLoaded) {
        summaryLoaded = summLoaded;
        // A count of -1 or lower skips the redraw; 0 and above trigger it, though the loaded
        // format is shown only for counts above 0.
        if (getValue() > -1) {
            notifyChanged();
        }
    }
    
    public void setSummaryLoaded(int summaryId) {
        setSummaryLoaded(getContext().getString(summaryId));
    }
        
    public CharSequence getSummaryLoaded() {
        return summaryLoaded; 
    }
    
    public void setSummaryNotLoaded(CharSequence summNotLoaded) {
        summaryNotLoaded = summNotLoaded;
        // Redraws only for a count of 0 or lower, where this summary is shown.
        if (getValue() <= 0) {
            notifyChanged();
        }
    }
    
    public void setSummaryNotLoaded(int summaryId) {
        setSummaryNotLoaded(getContext().getString(summaryId));
    }
    
    public CharSequence getSummaryNotLoaded() {
        return summaryNotLoaded;
    }
    
    public void setRegionId(String id) {
        regionId = id;
        // Redraws so the summary shows the count for the new region.
        notifyChanged();
    }
}
