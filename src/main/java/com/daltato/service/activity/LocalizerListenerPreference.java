/*
 * A preference row that inflates a custom layout and exposes its five text views as public fields,
 * so the owning activity can write localizer readings into them directly. The fields are assigned
 * only in onBindView, so they stay null until the preference list has bound this row.
 */
package com.daltato.service.activity;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltato.resources.ResourceIds;

/**
 * Show localization status callback data.
 *
 */
public class LocalizerListenerPreference extends Preference {
  private final LayoutInflater inflater;

  public TextView headingText;
  public TextView labelText;
  public TextView positionText;
  public TextView timeText;
  public TextView valueText;

  public LocalizerListenerPreference(Context context) {
    this(context, null);
  }

  public LocalizerListenerPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LocalizerListenerPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflater = LayoutInflater.from(context);
  }

  @Override protected View onCreateView(ViewGroup parent) {
    // Inflated without attaching to the parent, because the preference framework adds the returned
    // view to the list itself.
    View v = inflater.inflate(ResourceIds.Layout.localizerListener, parent, false);
    v.setPadding(15, 5, 10, 5);
    return v;
  }

  @Override protected void onBindView(View view) {
    super.onBindView(view);
    // Each bind looks the views up again in the row just bound, so the fields always point at
    // whichever view the list bound most recently.
    headingText = (TextView) view.findViewById(ResourceIds.Id.heading);
    labelText = (TextView) view.findViewById(ResourceIds.Id.label);
    positionText = (TextView) view.findViewById(ResourceIds.Id.position);
    timeText = (TextView) view.findViewById(ResourceIds.Id.time);
    valueText = (TextView) view.findViewById(ResourceIds.Id.value);
  }
}
