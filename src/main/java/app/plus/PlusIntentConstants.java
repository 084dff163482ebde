package app.plus;

import androidx.annotation.NonNull;

/**
 * Intent constants for Google Play services Plus.
 */
@annotation.PublicApi
public interface PlusIntentConstants {
  /**
   * Intent action for managing apps.
   */
  @annotation.PublicApi @NonNull
  String ACTION_MANAGE_APPS = "com.google.android.gms.plus.action.MANAGE_APPS";

  /**
   * Intent extra holding the preselected filter.
   */
  @annotation.PublicApi @NonNull
  String EXTRA_PRESELECTED_FILTER = "com.google.android.gms.extras.PRESELECTED_FILTER";

  /**
   * Compile-time constant, so callers copy its value at build time; changing it needs callers
   * rebuilt.
   */
  @annotation.PublicApi
  int FILTER_TYPE = 2;
}
