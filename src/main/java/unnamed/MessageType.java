/*
 * Maps message type indexes to their names, from NONE at index 0 to CAPTCHA at index 26.
 */
package unnamed;

public final class MessageType {
    public static final String[] typeNames = {"NONE", "LOGIN_REQ", "LOGIN_RES", "PING", "ACK", "TEXT", "DELIVERY_STATUS", "FWD_CALL", "COMMAND", "FWD_CALLS", "DIAL_EVENT", "CELLID", "CONTACT", "SETTINGS", "CONTACTS", "ADVERT_STATUS", "FRAGMENT", "PIMCONTACTS", "LOOPBACK", "UPDATE_STATUS", "MESSAGE_ARCHIVE", "REGISTER_REQ", "REGISTER_RES", "INIT_CALL", "CALL_STATUS", "PROFILES", "CAPTCHA"};
}
