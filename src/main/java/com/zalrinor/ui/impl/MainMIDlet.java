package com.zalrinor.ui.impl;

import java.io.IOException;
import java.util.Random;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Attachment;
import unnamed.Bootstrap;
import unnamed.ByteMessage;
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
import unnamed.MessageSender3;
import unnamed.MessageStore;
import unnamed.MidletHolder;
import unnamed.PropertiesMessage;
import unnamed.RuntimeState;
import unnamed.ScreenManager;
import unnamed.SettingsRecord;
import unnamed.TextUtil;

public class MainMIDlet extends MIDlet implements Runnable {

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
      Bootstrap.start2(this);
      MidletHolder.setMidlet(new IdSource() {
        public long nextId() {
          return RuntimeState.nextId();
        }
      });

    } // end of try
    catch (Throwable e)
    {
      Log.logException("Error starting", e);
      Bootstrap.shutdown();
      return;
    }

    try {
      ScreenManager sm = Bootstrap.getScreenManager();
      // try to get parameters
      while (Bootstrap.getPreferences().theme == null) {
        if (!Bootstrap.checkConnection()) {
          if (!sm.showNoConnectivity()) {
            Bootstrap.shutdown();
          } // end of if ()
        } // end of if ()
      } // end of while ()

      MessageCodec ms = MessageCodec.getDefault();
      long key = Bootstrap.getPreferences().lastUpdate;
      if (key == 0) {
        // try to register
        Random r = new Random(System.currentTimeMillis());
        key = Math.abs(r.nextLong());
        register(ms, key);
        Bootstrap.getPreferences().lastUpdate = key;
        Bootstrap.saveSettings();
      } // end of if ()
      else if (Bootstrap.getPreferences().debug) {
        sm.resetNavigation("14");
      } // end of if
      ConnectionStatusHandler csh = new ConnectionStatusHandler(sm);
      int connectInterval = ConfigManager.getInt("Comm.connectInterval", 3000);
      int retryInterval = ConfigManager.getInt("Comm.connectTimeout", 30000);
      MessageStore store = new MessageStore(Bootstrap.getRecordStore(), ms);
      ChatMessageStore chatStore = new
        ChatMessageStore(Bootstrap.getRecordStore(), ms);
      MessageFragmenter facs = new MessageFragmenter(ConfigManager.getInt("Comm.fragmentSize",
                                                     32*1024), ms);
      MessageSender3 ss = new MessageSender3(key,
                                                connectInterval, retryInterval,
                                                facs, ms, store, chatStore, csh
          );
      Bootstrap.setMessageSender(ss);
      MessageDispatcher dispatcher = new MessageDispatcher(facs, ss.inbox,
          chatStore, Bootstrap.getNotifier(), Bootstrap.getChatManager(),
          Bootstrap.getMessageStore());
      ss.start();
      dispatcher.start();
    } // end of try
    catch (Throwable t) {
      Log.logException("Error starting", t);
      Bootstrap.shutdown();
    } // end of catch
  }


  private static boolean sendRegistrationRequest(PropertiesMessage cm,
                                                 MessageCodec ms)
      throws IOException {
    ByteMessage p;
    p = (ByteMessage)
        MessageSender.sendMessage(cm,
                             Bootstrap.getPreferences().theme,
                             ConfigManager.getString("Comm.server"),
                             ms);
    switch (p.value) {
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
      throw new IOException("Unexpected server response: "+p.value);
    } // end of switch ()
  }


  private void register(MessageCodec ms, long lastUpdate)
    throws Throwable {
    boolean getPhone = false;
    String phone = null;
    SettingsRecord pref = Bootstrap.getPreferences();
    phone = pref.user;
    if (phone == null) {
      getPhone = true;
    } // end of if ()
    if (!Bootstrap.getScreenManager().checkConnection()) {
      Bootstrap.shutdown();
    } // end of if ()
    Bootstrap.getScreenManager().setSplashStatus("RegisterScreen.Registering");
    while (true) {
      try {
        Attachment ic = null;
        if (getPhone) {
          ic = Bootstrap.createConnection();
          if (Bootstrap.getScreenManager().showRegistration(ic)) {
            String newPhone = pref.user;
            getPhone = false;
            if (!newPhone.equals(phone)) {
              pref.fullscreen = false;
              Bootstrap.saveSettings();
            } // end of if ()
            phone = newPhone;
          } // end of if ()
          else {
            Bootstrap.shutdown();
            return;
          }
        } // end of if ()
        PropertiesMessage cm = new PropertiesMessage();
        cm.setProperty("d",
                       ConfigManager.getString("Comm.domain"));
        cm.setProperty("l", pref.proxyPort);
        cm.setProperty("z", TextUtil.digitsOnly(phone));
        cm.setProperty("k", String.valueOf(lastUpdate));
        if (ic != null) {
          cm.setProperty("cid", ic.name);
          cm.setProperty("ccd", pref.lastVersion);
        } // end of if ()
        boolean needSmsCode = true;
        if (!pref.fullscreen) {
          Bootstrap.getScreenManager().setSplashStatus("RegisterScreen.Registering");
          Bootstrap.getScreenManager().showSplash();
          cm.setProperty("a", "preregister");
          needSmsCode = sendRegistrationRequest(cm, ms);
          pref.fullscreen = true;
          Bootstrap.saveSettings();
        } // end of if ()
        if (needSmsCode) {
          KeyedValue code = Bootstrap.getScreenManager().askActivationCode();
          if (code.code == 2)
          {
            getPhone = true;
            continue;
          }
          else if (code.code == 0)
          {
            pref.fullscreen = false;
            continue;
          }

          Bootstrap.getScreenManager().setSplashStatus("RegisterScreen.Registering");
          Bootstrap.getScreenManager().showSplash();
          cm.setProperty("a", "register");
          cm.setProperty("c", code.label);
          if (sendRegistrationRequest(cm, ms)) {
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
        getPhone = true;
      } // end of catch
    } // end of while ()
  } // end of register ()

  public void pauseApp() {
    Log.debug("pauseApp is called");
  }

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    Log.debug("destroyApp is called: "+unconditional);
    Bootstrap.runExitHandlers();
  }

}
