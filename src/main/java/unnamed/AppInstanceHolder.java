package unnamed;

// Static holder for a shared IdSource instance.
public final class AppInstanceHolder {
  /**
   * Null until setInstance is called, and nothing here synchronizes access.
   */
  private static IdSource instance = null;

  public static IdSource getInstance() {
    return instance;
  }

  public static void setInstance(final IdSource instance) {
    AppInstanceHolder.instance = instance;
  }
}
