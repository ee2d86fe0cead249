/*
 * Opens a URL through the screen manager over two calls of run. The first call marks started and
 * then either posts the task to the UI thread or calls run again directly. The second call marks
 * done and sends. Any later call does nothing.
 */
package unnamed;

public class RequestTask extends NamedTask {

  private static boolean allowRetry = true;
  
  private boolean started;
  private boolean done;
  private String url;

  public RequestTask( String name, String url ) {
    super( name );
    started = false;
    done = false;
    this.url = url;
  }

  public void run() {
    if( done ) {
    } else if( started ) {
      done = true;
      sendWithRetry();
    } else {
      started = true;
      if( Bootstrap.isRimDevice() ) {
        Bootstrap.runOnUi( this );
      } else {
        run();
      }
    }
  }

  public void onError( Throwable th ) {
    Log.error( "Error executing request: " + th );
  }

  private void sendWithRetry() {
    int retryCount = 1;
    if( Bootstrap.isIntentDevice() && allowRetry ) {
      // only the very first request on such devices gets a second attempt
      retryCount = 2;
    }
    allowRetry = false;
    for( int i = 0; i < retryCount; i++ ) {
      try {
        Bootstrap.getScreenManager().openUrl( url );
        // Success ends the loop; a failure is logged and tried again while attempts remain.
        break;
      } catch( Throwable th ) {
        onError( th );
      }
    }
  }
}
