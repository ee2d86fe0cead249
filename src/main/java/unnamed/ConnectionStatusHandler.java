/*
 * Reacts to connection events by changing the header's connection icon and, until the app has
 * first gone online, the splash status text. The initialized flag is read from preferences at
 * construction. The first status 2 sets it, saves it and sends the boot request, and after that
 * the splash is left alone. A lost connection before then either shuts the app down or shows the
 * splash again, depending on what showNoConnectivity returns.
 */
package unnamed;

public final class ConnectionStatusHandler {

  private ScreenManager client;
  private boolean initialized;

  public ConnectionStatusHandler( final ScreenManager client ) {
    this.client = client;
    this.initialized = Bootstrap.getPreferences().initialized;
  }

  public final void onConnectionLost() {
    if( initialized ) {
      // do nothing
    } else {
      if( !client.showNoConnectivity() ) {
        Bootstrap.shutdown();
      } else {
        client.showSplash();
      }
    }
  }

  /**
   * Codes 0 to 4, and unknown codes are ignored. The icon always updates; the splash status text
   * changes only before initialization, except for code 4.
   */
  public final void onStatusChanged( final int status ) {
    switch( status ) {
      case 0: // offline
        client.appHeader.setTopImagePath( "/connection/disconnected.png" );
        if( !initialized ) {
          client.setSplashStatus( "Connection.WaitForNetwork" );
        }
        break;
      case 1: // connecting
        client.appHeader.setTopImagePath( "/connection/connecting.png" );
        if( !initialized ) {
          client.setSplashStatus( "Connection.Connecting" );
        }
        break;
      case 2: // online
        client.appHeader.setTopImagePath( "/connection/connected.png" );
        if( !initialized ) {
          client.setSplashStatus( "Connection.LoadingMessages" );
          Bootstrap.reportStatus();
          // The boot request carries 2, 3 and 1 in that order, and it goes out only once because
          // initialized is set right after.
          final ServerRequest bootRequest = new ServerRequest();
          bootRequest.add( 2 );
          bootRequest.add( 3 );
          bootRequest.add( 1 );
          Bootstrap.sendRequest( bootRequest );
          initialized = true;
          // Written back to the preferences and saved, so a later construction reads it as true
          // and skips the splash steps.
          Bootstrap.getPreferences().initialized = true;
          Bootstrap.saveSettings();
        }
        break;
      case 3: // error
        client.appHeader.setTopImagePath( "/connection/error.png" );
        if( !initialized ) {
          client.setSplashStatus( "Connection.Error" );
        }
        break;
      case 4: // not registered
        // This case ignores initialized: it clears the record store and always shows the splash
        // with the not-registered text.
        Bootstrap.getRecordStore().clearAll();
        client.appHeader.setTopImagePath( "/connection/error.png" );
        client.setSplashStatus( "Connection.NotRegistered" );
        client.showSplash();
        break;
      default:
        break;
    }
  }
}
