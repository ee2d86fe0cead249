package unnamed;

import com.zalrinor.ui.impl.MainMIDlet$2;

// Static holder for a shared MainMIDlet$2 instance.
public final class AppInstanceHolder {
  /**
   * Null until setInstance is called, and nothing here synchronizes access.
   */
  private static MainMIDlet$2 instance = null;

  public static MainMIDlet$2 getInstance() {
    return instance;
  }

  public static void setInstance(final MainMIDlet$2 instance) {
    AppInstanceHolder.instance = instance;
  }
}
