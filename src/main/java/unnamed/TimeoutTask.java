package unnamed;

import java.util.TimerTask;

// completes a TimedRequest with "Timeout", switching to the UI thread first
public final class TimeoutTask extends TimerTask {

  private boolean postedToUi;
  private final TimedRequest owner;

  private TimeoutTask( final TimedRequest owner ) {
    this.owner = owner;
    this.postedToUi = false;
  }

  /**
   * postedToUi stays true, so every run after the first completes the owner with "Timeout".
   */
  public final void run() {
    if( postedToUi ) {
      owner.complete( "Timeout" );
    } else {
      postedToUi = true;
      Bootstrap.runOnUi( this );
    }
  }

  public TimeoutTask( final TimedRequest owner, final TimedRequestMarker marker ) {
    this( owner );
  }
}
