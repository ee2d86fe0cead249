/*
 * Starts the application on one background thread. The thread first starts Bootstrap and waits
 * until a connection type is known. Without a stored registration key, it registers with the
 * server through an interactive loop of phone, captcha and SMS code. It then builds the message
 * stores, fragmenter, session and dispatcher and starts them.
 */
package com.zalrinor.ui.impl;

import java.io.IOException;
import java.util.Random;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Attachment;
import unnamed.Bootstrap;
import unnamed.RegisterResponseMessage;
import unnamed.ChatMessageStore;
import unnamed.ConfigManager;
import unnamed.ConnectionStatusHandler;
import unnamed.Dialogs;
import unnamed.IdSource;
import unnamed.KeyedValue;
import unnamed.Log;
import unnamed.LocalizedText;
import unnamed.MessageCodec;
import unnamed.MessageDispatcher;
import unnamed.MessageFragmenter;
import unnamed.MessageSender;
import unnamed.ServiceSession;
import unnamed.MessageStore;
import unnamed.MidletHolder;
import unnamed.RegisterRequestMessage;
import unnamed.RuntimeState;
import unnamed.ScreenManager;
import unnamed.SettingsRecord;
import unnamed.TextUtil;

public class MainMIDlet extends MIDlet implements Runnable {

  /**
   * The field is static, so a repeated startApp call (for example after pauseApp) does not start a
   * second worker.
   */
  private static Thread worker = null;

  public MainMIDlet() {}

  public void startApp() throws MIDletStateChangeException {
    if (worker == null) {
      worker = new Thread(this);
      worker.start();
    } // end of if ()
  }

  public void run() {
    try {
      Bootstrap.start(this);
      // Message ids are taken from RuntimeState.
      MidletHolder.setIdSource(new IdSource() {
        public long nextId() {
          return RuntimeState.nextId();
        }
      });

    } // end of try
    catch (Throwable e)
    {
      Log.logException("Error starting", e);
      Bootstrap.shutdown();
      // Returning here keeps the setup below from running on a Bootstrap that failed to start.
      return;
    }

    try {
      ScreenManager sm = Bootstrap.getScreenManager();
      // try to get parameters
      while (Bootstrap.getPreferences().connectionType == null) {
        // The loop exits only once a connection type is set. A declined no-connectivity prompt
        // requests shutdown, but the loop condition still decides when it ends.
        if (!Bootstrap.checkConnection()) {
          if (!sm.showNoConnectivity()) {
            Bootstrap.shutdown();
          } // end of if ()
        } // end of if ()
      } // end of while ()

      MessageCodec codec = MessageCodec.getDefault();
      long key = Bootstrap.getPreferences().registrationKey;
      // The registration branch runs only when the stored key is zero.
      if (key == 0) {
        // try to register
        Random r = new Random(System.currentTimeMillis());
        key = Math.abs(r.nextLong());
        register(codec, key);
        // The key is persisted after register returns normally, so the next start skips this
        // branch.
        Bootstrap.getPreferences().registrationKey = key;
        Bootstrap.saveSettings();
      } // end of if ()
      else if (Bootstrap.getPreferences().initialized) {
        sm.resetNavigation("14");
      } // end of if
      ConnectionStatusHandler statusHandler = new ConnectionStatusHandler(sm);
      int connectInterval = ConfigManager.getInt("Comm.connectInterval", 3000);
      int connectTimeout = ConfigManager.getInt("Comm.connectTimeout", 30000);
      // Both stores share the same record store and codec.
      MessageStore store = new MessageStore(Bootstrap.getRecordStore(), codec);
      ChatMessageStore chatStore = new
        ChatMessageStore(Bootstrap.getRecordStore(), codec);
      // The fragment size defaults to 32*1024 = 32768.
      MessageFragmenter fragmenter = new MessageFragmenter(ConfigManager.getInt("Comm.fragmentSize",
                                                     32*1024), codec);
      ServiceSession session = new ServiceSession(key,
                                                connectInterval, connectTimeout,
                                                fragmenter, codec, store, chatStore, statusHandler
          );
      Bootstrap.setSession(session);
      // The dispatcher reads the session's inbox, so the session has to be built first.
      MessageDispatcher dispatcher = new MessageDispatcher(fragmenter, session.inbox,
          chatStore, Bootstrap.getCallHistory(), Bootstrap.getChatManager(),
          Bootstrap.getContactManager());
      // The session is started before the dispatcher that consumes its inbox.
      session.start();
      dispatcher.start();
    } // end of try
    catch (Throwable t) {
      Log.logException("Error starting", t);
      Bootstrap.shutdown();
    } // end of catch
  }


  /**
   * Returns true when the server wants an SMS code (response 2) and false when it does not
   * (response 1). Every other value throws an IOException whose message register shows to the
   * user.
   */
  private static boolean sendRegistrationRequest(RegisterRequestMessage request,
                                                 MessageCodec codec)
      throws IOException {
    RegisterResponseMessage answer = (RegisterResponseMessage)
        MessageSender.sendMessage(request,
                             Bootstrap.getPreferences().connectionType,
                             ConfigManager.getString("Comm.server"),
                             codec);
    switch (answer.value) {
    case 1:
      return false;
    case 2:
      return true;
    case -1:
      throw new IOException("Invalid phone");
    case -2:
      throw new IOException("Invalid domain");
    case -3:
      throw new IOException("Invalid key");
    case -4:
        throw new IOException("Invalid activation code");
    case -5:
        throw new IOException("Invalid captcha code");
    case 0:
        throw new IOException("Unexpected server error, " +
                              "please try again");
    default:
      throw new IOException("Unexpected server response: "+answer.value);
    } // end of switch ()
  }


  /**
   * Loops until registration succeeds or the user cancels the phone screen. Each failure shows an
   * error and restarts from phone entry with a fresh captcha.
   */
  private void register(MessageCodec codec, long key)
    throws Throwable {
    boolean getPhone = false;
    String phone = null;
    SettingsRecord pref = Bootstrap.getPreferences();
    phone = pref.mobileNumber;
    if (phone == null) {
      getPhone = true;
    } // end of if ()
    // A failed connectivity check requests shutdown, but the method still goes on into the loop.
    if (!Bootstrap.getScreenManager().checkConnection()) {
      Bootstrap.shutdown();
    } // end of if ()
    Bootstrap.getScreenManager().setSplashStatus("RegisterScreen.Registering");
    while (true) {
      try {
        Attachment captcha = null;
        if (getPhone) {
          captcha = Bootstrap.requestCaptcha();
          if (Bootstrap.getScreenManager().showRegistration(captcha)) {
            String newPhone = pref.mobileNumber;
            getPhone = false;
            // A changed number clears smsCodeRequested, so a fresh preregister request is sent for
            // it.
            if (!newPhone.equals(phone)) {
              pref.smsCodeRequested = false;
              Bootstrap.saveSettings();
            } // end of if ()
            phone = newPhone;
          } // end of if ()
          else {
            Bootstrap.shutdown();
            return;
          }
        } // end of if ()
        RegisterRequestMessage request = new RegisterRequestMessage();
        request.setProperty("d",
                       ConfigManager.getString("Comm.domain"));
        request.setProperty("l", pref.language);
        request.setProperty("z", TextUtil.digitsOnly(phone));
        request.setProperty("k", String.valueOf(key));
        // A captcha is only present in an iteration where the phone was just entered. Its stored
        // answer goes out with it.
        if (captcha != null) {
          request.setProperty("cid", captcha.name);
          request.setProperty("ccd", pref.captchaAnswer);
        } // end of if ()
        // The default of true covers a preregister done in an earlier run (smsCodeRequested
        // persisted), which goes straight to code entry.
        boolean needSmsCode = true;
        if (!pref.smsCodeRequested) {
          Bootstrap.getScreenManager().setSplashStatus("RegisterScreen.Registering");
          Bootstrap.getScreenManager().showSplash();
          request.setProperty("a", "preregister");
          needSmsCode = sendRegistrationRequest(request, codec);
          // The flag is set and saved only after a successful reply, so a restart resumes at code
          // entry.
          pref.smsCodeRequested = true;
          Bootstrap.saveSettings();
        } // end of if ()
        if (needSmsCode) {
          KeyedValue code = Bootstrap.getScreenManager().askActivationCode();
          // A result of 2 goes back to phone entry. A result of 0 clears the flag, so preregister
          // is sent again on the next pass.
          if (code.code == 2)
          {
            getPhone = true;
            continue;
          }
          else if (code.code == 0)
          {
            pref.smsCodeRequested = false;
            continue;
          }

          Bootstrap.getScreenManager().setSplashStatus("RegisterScreen.Registering");
          Bootstrap.getScreenManager().showSplash();
          request.setProperty("a", "register");
          request.setProperty("c", code.label);
          // Response 2 here means the code was not accepted. Throwing sends control to the catch
          // below, which shows the error.
          if (sendRegistrationRequest(request, codec)) {
            throw new IOException("Server did not accept sms code");
          } // end of if ()
          return;
        } // end of if ()
        return;
      } // end of try
      catch (Throwable t) {
        Log.logException("Registration failed", t);

        Dialogs d = new Dialogs();
        d.showAndWait("Error",
            LocalizedText.ofKeyWithArgs(
            "Error.RegistrationFailed",
                  new Object[] { phone, t.getMessage() }),
            -2);
        // After any failure the user must enter the phone again, which also fetches a new captcha.
        getPhone = true;
      } // end of catch
    } // end of while ()
  } // end of register ()

  public void pauseApp() {
    Log.debug("pauseApp is called");
  }

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    Log.debug("destroyApp is called: "+unconditional);
    // Registered exit handlers run on every destroy, whatever the unconditional flag.
    Bootstrap.runExitHandlers();
  }

}
