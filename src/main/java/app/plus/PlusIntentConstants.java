package app.plus;

import androidx.annotation.NonNull;

import com.google.firebase.annotations.PublicApi;

/**
 * Intent constants for Google Play services Plus.
 */
@PublicApi
public interface PlusIntentConstants {
  /**
   * Intent action for managing apps.
   */
  @PublicApi @NonNull
  String ACTION_MANAGE_APPS = "com.google.android.gms.plus.action.MANAGE_APPS";

  /**
   * Intent extra holding the preselected filter.
   */
  @PublicApi @NonNull
  String EXTRA_PRESELECTED_FILTER = "com.google.android.gms.extras.PRESELECTED_FILTER";

  /**
   * Compile-time constant, so callers copy its value at build time; changing it needs callers
   * rebuilt.
   */
  @PublicApi
  int FILTER_TYPE = 2;
}
