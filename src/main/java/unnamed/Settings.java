package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *  Settings singleton implementation
 */
public final class Settings extends SerialObject {

    // ---- Fields ----

    /** Version number */
    public long version;

    /** Server address */
    public String server;

    /** User name */
    public String username;

    /** Password */
    public String password;

    /** User domain */
    public String domain;

    /** API key */
    public String apiKey;

    /** Debug flag */
    public boolean debugMode;

    /** HTTP proxy */
    public String proxyHost;

    /** HTTP proxy user */
    public String proxyUser;

    /** HTTP timeout */
    public int timeout;

    /** Verbose flag */
    public boolean verbose;

    /** Notifications flag */
    public boolean notifications;

    /** Secure mode flag */
    public boolean secureMode;

    /** Automatic login flag */
    public boolean autoLogin;

    /** HTTP proxy secret */
    public String proxyPassword;

    /** Caching enabled */
    public boolean cacheEnabled;

    /** Session data */
    public StringMapItem session = new StringMapItem();


    // ---- Serialization ----


    /**
     * Return unique, fixed string identifying this object
     */
    public final String getTypeId() {
        return "SettingsSingletonID";
    }

    /**
     * Write object state to stream
     */
    public final void write(DataOutputStream out) throws IOException {
        // Field order here is the stream format and must match read() exactly. The booleans are
        // not written in declaration order: autoLogin and cacheEnabled come before proxyPassword,
        // and verbose, secureMode, notifications follow it.
        out.writeLong(version);
        writeString(out, server);
        writeString(out, username);
        writeString(out, password);
        writeString(out, domain);
        writeString(out, apiKey);
        out.writeBoolean(debugMode);
        writeString(out, proxyHost);
        writeString(out, proxyUser);
        out.writeInt(timeout);
        out.writeBoolean(autoLogin);
        out.writeBoolean(cacheEnabled);
        writeString(out, proxyPassword);
        out.writeBoolean(verbose);
        out.writeBoolean(secureMode);
        out.writeBoolean(notifications);

        // The session map comes last, after all the fixed fields.
        session.write(out);
    }


    /**
     * Read object state from stream
     */
    public final void read(DataInputStream in) throws IOException {
        // Mirrors write() field for field; reordering either side shifts every later value.
        version = in.readLong();
        server = readString(in);
        username = readString(in);
        password = readString(in);
        domain = readString(in);
        apiKey = readString(in);
        debugMode = in.readBoolean();
        proxyHost = readString(in);
        proxyUser = readString(in);
        timeout = in.readInt();
        autoLogin = in.readBoolean();
        cacheEnabled = in.readBoolean();
        proxyPassword = readString(in);
        verbose = in.readBoolean();
        secureMode = in.readBoolean();
        notifications = in.readBoolean();

        // A fresh map replaces the old one so earlier entries never mix with the ones just read.
        session = new StringMapItem();
        session.read(in);
    }

}
