package unnamed;

import java.util.TimerTask;

// completes a TimedRequest with "Timeout", switching to the UI thread first
public final class TimeoutTask extends TimerTask {

  private boolean retried;
  private final TimedRequest owner;

  private TimeoutTask( final TimedRequest owner ) {
    this.owner = owner;
    this.retried = false;
  }

  /**
   * retried stays true, so every run after the first completes the owner with "Timeout".
   */
  public final void run() {
    if( retried ) {
      owner.complete( "Timeout" );
    } else {
      retried = true;
      Bootstrap.runOnUi( this );
    }
  }

  public TimeoutTask( final TimedRequest owner, final TimedRequestMarker marker ) {
    this( owner );
  }
}
