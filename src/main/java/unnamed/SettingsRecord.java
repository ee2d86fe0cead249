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
    public long registrationKey;

    /** Connection type: "socket" or "http"; null until a connection test passed. */
    public String connectionType;

    /** Mobile number. */
    public String mobileNumber;

    /** Callback number. */
    public String callbackNumber;

    /** Language. */
    public String language;

    /** CAPTCHA answer. */
    public String captchaAnswer;

    /** Initialized: the first connection has loaded the messages. */
    public boolean initialized;

    /** E-mail. */
    public String email;

    /** User name. */
    public String userName;

    /** Alert volume in percent. */
    public int alertVolume = 100;

    /** Phone book loading disabled. */
    public boolean pimDisabled;

    /** SMS code requested. */
    public boolean smsCodeRequested;

    public String countryCode;

    /** SMS enabled. */
    public boolean smsEnabled;

    /** Callback (prepaid) enabled. */
    public boolean callbackEnabled;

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
        out.writeLong(registrationKey);
        writeString(out, connectionType);
        writeString(out, mobileNumber);
        writeString(out, callbackNumber);
        writeString(out, language);
        writeString(out, captchaAnswer);
        out.writeBoolean(initialized);
        writeString(out, email);
        writeString(out, userName);
        out.writeInt(alertVolume);
        out.writeBoolean(pimDisabled);
        out.writeBoolean(smsCodeRequested);
        writeString(out, countryCode);
        out.writeBoolean(smsEnabled);
        out.writeBoolean(callbackEnabled);
        writeString(out, accountId);
        writeString(out, photoResolution);

        // The session map comes last, after all the fixed fields.
        settings.write(out);
    }

    /**
     * Read object state from stream
     */
    public final void readFrom(DataInputStream in) throws IOException {
        registrationKey = in.readLong();
        connectionType = readString(in);
        mobileNumber = readString(in);
        callbackNumber = readString(in);
        language = readString(in);
        captchaAnswer = readString(in);
        initialized = in.readBoolean();
        email = readString(in);
        userName = readString(in);
        alertVolume = in.readInt();
        pimDisabled = in.readBoolean();
        smsCodeRequested = in.readBoolean();
        countryCode = readString(in);
        smsEnabled = in.readBoolean();
        callbackEnabled = in.readBoolean();
        accountId = readString(in);
        photoResolution = readString(in);

        // A fresh map replaces the old one so earlier entries never mix with the ones just read.
        settings = new PropertyStore();
        settings.readFrom(in);
    }
}
