/*
 * A settings row that shows a label and a progress bar, switching between an idle text and an
 * updating text read from XML attributes. onBindView caches the row's label and bar and resets
 * them to the idle state. startUpdate and finishUpdate then change those cached views, and they do
 * nothing if no view has been bound yet.
 */
package com.lanrerio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrerio.android.R;
import com.lanrerio.common.utils.Logger;

public class UpdatePreference extends Preference {
	private ProgressBar progressBar; 
	private TextView title;
	/**
	 * Both texts are fixed at construction; either may be null, which leaves the label empty.
	 */
	private final String idleText;
	private final String updateText;
	

	public UpdatePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.UpdatePreference, defStyle, 0);		
		
		// Either text is null when its attribute is not set.
		idleText = a.getString(R.styleable.UpdatePreference_idleText);
		updateText = a.getString(R.styleable.UpdatePreference_updateText);
		// Recycling frees the styled attribute array; both strings were read out before this.
		a.recycle();
	}

	public UpdatePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UpdatePreference(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		// Each bind replaces the cached views, so later start and finish calls act on the most
		// recently bound row. A rebind during an update shows the idle state again.
		title = (TextView) view.findViewById(R.id.updateText);
		title.setText(idleText);
		progressBar = (ProgressBar) view.findViewById(R.id.updateProggerssBar);
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.update_preference_layout, null);
	}
	
	/**
	 * The null checks let this run before the first bind without any effect.
	 */
	public void startUpdate() {
		Logger.d("Start update fired");
		if (title != null) {
			title.setText(updateText);
		}
		
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void finishUpdate() {
		Logger.d("finish update fired");
		if (title != null) {
			title.setText(idleText);
		}
		
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}	
		
	}

}
