package com.quasanix.iweather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget host drops updates sent by provider name; a home screen applies them to
 * each of the provider's widgets, and so does this.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Sends the views to every widget of the provider through the id-based update, which
		// Robolectric applies.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
