package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Settings singleton implementation
 * The user's settings, kept as one record.
 */
public final class SettingsRecord extends StorableRecord {

    // ---- Fields ----

    /** Registration key; 0 until registered. */
    public long lastUpdate;

    /** Connection type: "socket" or "http"; null until a connection test passed. */
    public String theme;

    /** Mobile number. */
    public String user;

    /** Callback number. */
    public String password;

    /** Language. */
    public String proxyPort;

    /** CAPTCHA answer. */
    public String lastVersion;

    /** Initialized: the first connection has loaded the messages. */
    public boolean debug;

    /** E-mail. */
    public String proxyHost;

    /** User name. */
    public String url;

    /** Alert volume in percent. */
    public int timeout = 100;

    /** Phone book loading disabled. */
    public boolean autoLogin;

    /** SMS code requested. */
    public boolean fullscreen;

    public String countryCode;

    /** SMS enabled. */
    public boolean vibrate;

    /** Callback (prepaid) enabled. */
    public boolean sound;

    public String accountId;

    public String photoResolution;

    /** Server overrides of the configuration. */
    public PropertyStore settings = new PropertyStore();


    // ---- Serialization ----


    /**
     * Return unique, fixed string identifying this object
     */
    public final String getRecordId() {
        return "SettingsSingletonID";
    }

    /**
     * Write object state to stream
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        // Field order here is the stream format and must match readFrom exactly.
        out.writeLong(lastUpdate);
        writeString(out, theme);
        writeString(out, user);
        writeString(out, password);
        writeString(out, proxyPort);
        writeString(out, lastVersion);
        out.writeBoolean(debug);
        writeString(out, proxyHost);
        writeString(out, url);
        out.writeInt(timeout);
        out.writeBoolean(autoLogin);
        out.writeBoolean(fullscreen);
        writeString(out, countryCode);
        out.writeBoolean(vibrate);
        out.writeBoolean(sound);
        writeString(out, accountId);
        writeString(out, photoResolution);

        // The session map comes last, after all the fixed fields.
        settings.write(out);
    }

    /**
     * Read object state from stream
     */
    public final void readFrom(DataInputStream in) throws IOException {
        lastUpdate = in.readLong();
        theme = readString(in);
        user = readString(in);
        password = readString(in);
        proxyPort = readString(in);
        lastVersion = readString(in);
        debug = in.readBoolean();
        proxyHost = readString(in);
        url = readString(in);
        timeout = in.readInt();
        autoLogin = in.readBoolean();
        fullscreen = in.readBoolean();
        countryCode = readString(in);
        vibrate = in.readBoolean();
        sound = in.readBoolean();
        accountId = readString(in);
        photoResolution = readString(in);

        // A fresh map replaces the old one so earlier entries never mix with the ones just read.
        settings = new PropertyStore();
        settings.readFrom(in);
    }
}
