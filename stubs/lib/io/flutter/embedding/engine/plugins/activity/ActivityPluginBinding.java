// Stands in for Flutter's io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding (not on Maven Central):
// hands an ActivityAware plug-in the Activity it is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Only getActivity is offered here; Flutter's binding also registers activity-result and
 * permission listeners.
 */
public interface ActivityPluginBinding {

    Activity getActivity();
}
