package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Image;

public final class TimedRequest extends DialogScreen implements ListHandler {

  private UIElement previousScreen;
  private DialogListener callback;
  private String prefix;
  private Object context;
  private TimeoutTask timeoutTask;
  private Timer timer;
  private String titleKey;

  /**
   * The menu of the dialog, for instance "Yes" or "YesNo".
   */
  public final void setMenuId( final String menuId ) {
    setScreenId( menuId );
  }

  /**
   * Adds a button for the action; the button and the menu item of that name both complete the
   * dialog with it.
   */
  public final void addCommand( final String action ) {
    addLocalizedButton( action );
  }

  public final void addCommandWithLabel( final String action, final LocalizedText label, final Image icon ) {
    addTextButton( action, label, icon );
  }

  public final void setTitle( final String titleKey ) {
    this.titleKey = titleKey;
  }

  public final String getTitle() {
    return titleKey;
  }

  public final void setItem( final Object item ) {
  }

  public final void onAction( final String action ) {
    complete( action );
  }

  /**
   * timeoutMillis goes to Timer.schedule, and -2 means no timeout. The screen shown
   * now is saved so complete can return to it.
   */
  public final void start( final int timeoutMillis,
                           final DialogListener listener,
                           final String prefixStr,
                           final Object listenerContext )
  {
    this.callback = listener;
    this.prefix = prefixStr;
    this.context = listenerContext;
    final ScreenManager screens = Bootstrap.getScreenManager();
    this.previousScreen = screens.mainView.getContent();
    screens.show( this );
    if( -2 != timeoutMillis ) {
      this.timeoutTask = new TimeoutTask( this, null );
      // Each timed start creates its own Timer.
      timer = new Timer();
      timer.schedule( timeoutTask, timeoutMillis );
    }
  }

  /**
   * This can run twice, once from the timeout and once from the user. callback is cleared after
   * the first run, so the listener fires once. The screen switch and cancel still repeat.
   */
  public final void complete( final String result ) {
    Bootstrap.getScreenManager().showScreen( previousScreen );
    if( timeoutTask != null ) {
      timeoutTask.cancel();
      // The timer's thread ends with it.
      timer.cancel();
    }
    if( callback != null ) {
      // A non-null prefix is prepended and the result interned.
      callback.onDialogResult( prefix == null ? result : ( prefix + result ).intern(), context );
      callback = null;
    }
  }

  public final void showMessage( final String message ) {
    setMessage( LocalizedText.ofKey( message ) );
  }
}
