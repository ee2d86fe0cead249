// Service stand-in (stubs/, not the real service): what ServiceServer answers to each message.
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.imageio.ImageIO;

import unnamed.AdItem;
import unnamed.ForwardCallMessage;
import unnamed.Attachment;
import unnamed.RegisterResponseMessage;
import unnamed.LoginResponseMessage;
import unnamed.DeliveryStatusMessage;
import unnamed.LoopbackMessage;
import unnamed.CallbackMessage;
import unnamed.UpdateStatusMessage;
import unnamed.AcknowledgementMessage;
import unnamed.PingMessage;
import unnamed.ContactsMessage;
import unnamed.TextMessage;
import unnamed.ContactMessage;
import unnamed.LoginRequestMessage;
import unnamed.IdSource;
import unnamed.ProtocolMessage;
import unnamed.MessageCodec;
import unnamed.MessageFragment;
import unnamed.MessageFragmenter;
import unnamed.MessageList;
import unnamed.MessageAd;
import unnamed.ForwardCallsMessage;
import unnamed.ProfilesMessage;
import unnamed.ContactProfile;
import unnamed.PayloadMessage;
import unnamed.Persistable;
import unnamed.RegisterRequestMessage;
import unnamed.PropertyStore;
import unnamed.ServerRequest;
import unnamed.ServerRequestEntry;
import unnamed.DialEventMessage;
import unnamed.CallStatusMessage;
import unnamed.AdStatusMessage;

/**
 * What the service stand-in (see ServiceServer) does with each message, and its state: users by
 * phone, CAPTCHA answers, uploaded attachments, the id counter. Every method runs under this
 * object's lock. The state goes to the state file a moment after it changes.
 */
final class Service implements IdSource {

    static final int CALL_PRICE = 1;   // credits per started minute
    static final int SMS_PRICE = 1;    // credits per SMS part
    static final int CALL_STATUS_DELAY = 5000;
    // With the country code: the app puts "+" before the access number, and dials the others
    // (profile call items, forward numbers) as they are.
    static final String ACCESS_NUMBER = "44800100200";
    static final String FWD_POOL = "+442010001";   // forward numbers +44201000100 .. +44201000119
    static final int FWD_POOL_SIZE = 20;
    static final long UPLOAD_LIFETIME = 7L * 24 * 3600 * 1000;

    private final MessageCodec codec = MessageCodec.getDefault();
    private final MessageFragmenter fragmenter;
    private final File stateFile;
    private final String domain;
    private final String serviceNumber;
    private final String helpWord;
    private final String creditsWord;
    private final String fwdHelpWord;
    private final int fragmentSize;

    private long lastId;
    private boolean dirty;
    private final Map<String, ServiceUser> users = new LinkedHashMap<String, ServiceUser>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    private final Map<String, Long> uploadTimes = new HashMap<String, Long>();
    private final Random random = new Random();
    private final Timer timer = new Timer("CallStatus", true);

    Service(Properties config, File stateFile) {
        this.stateFile = stateFile;
        domain = config.getProperty("Comm.domain", "default");
        serviceNumber = config.getProperty("SysMsg.To", "100");
        helpWord = firstWord(config.getProperty("SysMsg.Help", "HELP"));
        creditsWord = firstWord(config.getProperty("SysMsg.AddCredits", "CREDITS"));
        fwdHelpWord = firstWord(config.getProperty("SysMsg.CallFwdHelp", "FWDHELP"));
        fragmentSize = Integer.parseInt(config.getProperty("Comm.fragmentSize", "8192"));
        fragmenter = new MessageFragmenter(fragmentSize, codec);
        lastId = System.currentTimeMillis();
    }

    /** Ids of messages to the phones: rising, also across restarts. */
    public synchronized long nextId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        dirty = true;
        return lastId;
    }

    // ---- messages from a link ----

    synchronized void handle(ServiceServer.Link link, ProtocolMessage m) throws IOException {
        ServiceUser user = link.user;
        if (!(m instanceof PingMessage) && !(m instanceof AcknowledgementMessage)) {
            log(user == null ? "?" : user.phone, "<", m);
        }
        if (m instanceof LoopbackMessage) {
            link.send(m);
            link.closeAfterFlush();
        } else if (m instanceof PayloadMessage) {
            link.send(captcha());
            link.closeAfterFlush();
        } else if (m instanceof RegisterRequestMessage) {
            RegisterResponseMessage answer = new RegisterResponseMessage();
            answer.value = register(((RegisterRequestMessage) m).properties);
            log("?", ">", "REGISTER_RES " + answer.value);
            link.send(answer);
            link.closeAfterFlush();
        } else if (m instanceof LoginRequestMessage) {
            login(link, ((LoginRequestMessage) m).value);
        } else if (m instanceof PingMessage) {
            link.send(new PingMessage());
        } else if (user == null) {
            System.out.println("Not logged in, dropped: " + m);
        } else if (m instanceof AcknowledgementMessage) {
            acked(user, m.corrId);
        } else if (m instanceof Persistable || m instanceof MessageFragment) {
            AcknowledgementMessage ack = new AcknowledgementMessage();
            ack.corrId = m.id;
            link.send(ack);
            if (!user.firstSeen(m.id)) {
                System.out.println("[" + user.phone + "] repeat of " + m.id + " dropped");
                return;
            }
            dirty = true;
            if (m instanceof MessageFragment) {
                if (user.fragments == null) {
                    user.fragments = new MessageFragmenter(fragmentSize, codec);
                }
                try {
                    m = user.fragments.reassemble(m);
                } catch (IOException e) {
                    System.out.println("[" + user.phone + "] bad fragment: " + e.getMessage());
                    user.fragments.discard(m.corrId);
                    return;
                }
                if (m == null) {
                    return;
                }
                user.fragments.discard(m.id);
                log(user.phone, "<", m);
            }
            dispatch(user, m);
        }
        // CELLID and anything else not persistent: printed above, nothing to do.
    }

    private void dispatch(ServiceUser user, ProtocolMessage m) throws IOException {
        if (m instanceof TextMessage) {
            text(user, (TextMessage) m);
        } else if (m instanceof ServerRequest) {
            command(user, (ServerRequest) m);
        } else if (m instanceof ContactMessage) {
            contact(user, (ContactMessage) m);
        } else if (m instanceof PropertyStore) {
            user.profile.putAll(((PropertyStore) m).properties);
            System.out.println("[" + user.phone + "] profile " + user.profile);
        } else if (m instanceof CallbackMessage) {
            initCall(user, (CallbackMessage) m);
        } else if (m instanceof UpdateStatusMessage) {
            updateStatus(user, (UpdateStatusMessage) m);
        } else if (m instanceof DialEventMessage) {
            DialEventMessage e = (DialEventMessage) m;
            System.out.println("[" + user.phone + "] dial event " + e.value + " status " + e.status);
        } else if (m instanceof AdStatusMessage) {
            AdStatusMessage a = (AdStatusMessage) m;
            System.out.println("[" + user.phone + "] ad " + a.corrId + " status " + a.kind + " " + a.text);
        }
    }

    synchronized void detach(ServiceServer.Link link) {
        ServiceUser user = link.user;
        if (user != null && user.link == link) {
            user.link = null;
            System.out.println("[" + user.phone + "] offline");
        }
    }

    // ---- one-shot requests ----

    private PayloadMessage captcha() throws IOException {
        String answer = String.valueOf(1000 + random.nextInt(9000));
        String token = Long.toString(Math.abs(random.nextLong()), 36);
        if (captchas.size() > 1000) {
            captchas.clear();
        }
        captchas.put(token, answer);
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.LIGHT_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(random.nextInt(120), random.nextInt(40), random.nextInt(120), random.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < answer.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(answer.substring(i, i + 1), 14 + i * 25, 28 + random.nextInt(8) - 4);
        }
        g.dispose();
        PayloadMessage m = new PayloadMessage();
        m.payload = image(token, image);
        System.out.println("CAPTCHA " + token + ": " + answer);
        return m;
    }

    private byte register(Hashtable p) {
        String action = (String) p.get("a");
        String phone = digits((String) p.get("z"));
        if (phone.length() < 6 || phone.length() > 15) {
            return -1;
        }
        if (!domain.equals(p.get("d"))) {
            return -2;
        }
        long key;
        try {
            key = Long.parseLong((String) p.get("k"));
        } catch (RuntimeException e) {
            return -3;
        }
        if (key <= 0) {
            return -3;
        }
        if ("preregister".equals(action)) {
            String token = (String) p.get("cid");
            if (token != null) {
                String answer = captchas.get(token);
                if (answer == null || !answer.equals(p.get("ccd"))) {
                    return -5;
                }
                captchas.remove(token);
            }
            ServiceUser user = user(phone, true);
            user.code = String.valueOf(1000 + random.nextInt(9000));
            dirty = true;
            System.out.println("SMS code for " + phone + ": " + user.code);
            return 2;
        }
        if ("register".equals(action)) {
            ServiceUser user = user(phone, false);
            if (user == null || user.code == null || !user.code.equals(p.get("c"))) {
                return -4;
            }
            for (ServiceUser other : users.values()) {
                if (other.key == key) {
                    other.key = 0;
                }
            }
            user.key = key;
            user.code = null;
            dirty = true;
            System.out.println("Registered " + phone);
            return 1;
        }
        return 0;
    }

    // ---- session ----

    private void login(ServiceServer.Link link, long key) throws IOException {
        ServiceUser user = null;
        for (ServiceUser u : users.values()) {
            if (key != 0 && u.key == key) {
                user = u;
            }
        }
        LoginResponseMessage answer = new LoginResponseMessage();
        if (user == null) {
            System.out.println("Login refused for key " + key);
            link.send(answer);
            link.closeAfterFlush();
            return;
        }
        if (user.link != null && user.link != link) {
            user.link.close();
        }
        user.link = link;
        link.user = user;
        answer.value = 1;
        link.send(answer);
        System.out.println("[" + user.phone + "] online (" + (link.sid == null ? "socket" : "http") + "), "
            + user.pending.size() + " message(s) to resend");
        for (ServiceUser.Pending p : user.pending) {
            for (ProtocolMessage frame : p.frames) {
                link.send(frame);
            }
        }
        // No configuration overrides: the phone keeps its own config.
        send(user, new PropertyStore(), null, 0);
    }

    /** Sends a persistent message, in fragments when big, and keeps it until ACKed. */
    private void send(ServiceUser user, ProtocolMessage m, String notifyPhone, long notifyId) throws IOException {
        ProtocolMessage[] frames = fragmenter.fragment(m);
        ServiceUser.Pending p = new ServiceUser.Pending();
        for (int i = 0; i < frames.length; i++) {
            p.frames.add(frames[i]);
        }
        p.notifyPhone = notifyPhone;
        p.notifyId = notifyId;
        user.pending.add(p);
        dirty = true;
        log(user.phone, user.link == null ? "> (offline)" : ">", m);
        if (user.link != null) {
            for (int i = 0; i < frames.length; i++) {
                user.link.send(frames[i]);
            }
        }
    }

    private void acked(ServiceUser user, long id) throws IOException {
        for (Iterator<ServiceUser.Pending> it = user.pending.iterator(); it.hasNext();) {
            ServiceUser.Pending p = it.next();
            for (Iterator<ProtocolMessage> f = p.frames.iterator(); f.hasNext();) {
                if (f.next().id == id) {
                    f.remove();
                    dirty = true;
                    if (p.frames.isEmpty()) {
                        it.remove();
                        if (p.notifyPhone != null) {
                            ServiceUser sender = users.get(p.notifyPhone);
                            if (sender != null) {
                                status(sender, p.notifyId, (byte) 3);
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    // ---- texts ----

    private void text(ServiceUser from, TextMessage t) throws IOException {
        if ("LOGGER".equals(t.name)) {
            System.out.println("LOG from " + from.phone + ": " + t.text);
            return;
        }
        if (t.hasFlag((short) 32)) {
            sms(from, t);
            return;
        }
        String to = digits(t.name);
        if (to.equals(serviceNumber)) {
            // A request to the service (the app does not list these): answered, not stored.
            status(from, t.id, (byte) 2);
            status(from, t.id, (byte) 3);
            serviceText(from, serviceAnswer(from, t.text == null ? "" : t.text));
            return;
        }
        from.store(t, (byte) 2);
        status(from, t.id, (byte) 2);
        ServiceUser recipient = user(to, false);
        if (recipient != null && recipient.blocks(from.phone)) {
            status(from, t.id, (byte) 5);
            return;
        }
        if (recipient == null) {
            // Not registered yet: the text waits until that phone registers and logs in.
            recipient = user(to, true);
        }
        TextMessage copy = new TextMessage();
        copy.name = from.phone;
        copy.text = t.text;
        copy.attachments = t.attachments;
        copy.timestamp = t.timestamp;
        copy.corrId = t.id;
        copy.setFlag((short) 16, t.hasFlag((short) 16));
        copy.setFlag((short) 256, t.hasFlag((short) 256));
        copy.setHeader(t.header);
        send(recipient, copy, from.phone, t.id);
        recipient.store(copy, (byte) -1);
    }

    /** A text to send as an SMS (flag 32): charged; the phone gets its cost (COMMAND 7). */
    private void sms(ServiceUser from, TextMessage t) throws IOException {
        long ref = t.corrId != 0 ? t.corrId : t.id;
        int parts = t.attachments.length + (t.text == null ? 1 : (t.text.length() + 140) / 140);
        int amount = parts * SMS_PRICE;
        if (from.sent(ref) == null) {
            from.store(t, (byte) 1);
        }
        if (from.credits < amount) {
            status(from, ref, (byte) 4);
            return;
        }
        from.credits -= amount;
        System.out.println("SMS from " + from.phone + " to " + t.name + ": " + t.text + " (" + parts
            + " part(s), " + from.credits + " credits left)");
        ServerRequest cost = new ServerRequest();
        cost.requestId = ref;
        Hashtable params = new Hashtable();
        params.put("amount", String.valueOf(amount));
        params.put("parts", String.valueOf(parts));
        cost.add(7, params);
        send(from, cost, null, 0);
        status(from, ref, (byte) 6);
    }

    /** DELIVERY_STATUS for a text the phone sent; the stored copy takes the status too. */
    private void status(ServiceUser user, long textId, byte value) throws IOException {
        ServiceUser.Stored s = user.sent(textId);
        if (s != null) {
            s.status = value;
        }
        DeliveryStatusMessage m = new DeliveryStatusMessage();
        m.corrId = textId;
        m.value = value;
        send(user, m, null, 0);
    }

    /** A text from the service number to the phone. */
    private void serviceText(ServiceUser user, String text) throws IOException {
        TextMessage e = new TextMessage();
        e.id = nextId();
        e.corrId = e.id;
        e.name = serviceNumber;
        e.text = text;
        send(user, e, null, 0);
        user.store(e, (byte) -1);
    }

    private String serviceAnswer(ServiceUser user, String text) {
        String[] words = text.trim().split("\\s+");
        String word = words[0].toUpperCase();
        if (word.equals(helpWord)) {
            return "Calls cost "
                + CALL_PRICE + " credit a minute, an SMS " + SMS_PRICE + " credit. Your credits: " + user.credits + ".";
        }
        if (word.equals(creditsWord)) {
            return "No payment can be taken here. Your credits: " + user.credits + ".";
        }
        if (word.equals(fwdHelpWord) && words.length >= 3) {
            return "Calls to " + words[2] + " reach " + words[1] + (words.length > 4 ? " (" + words[4] + ")" : "")
                + "; when " + words[1] + " calls " + words[2] + ", you are called.";
        }
        return "Unknown request \"" + text + "\". Send " + helpWord + " to " + serviceNumber + ".";
    }

    private void updateStatus(ServiceUser user, UpdateStatusMessage d) {
        ServiceUser.Stored s = d.acknowledged ? user.received(d.corrId) : user.sent(d.corrId);
        System.out.println("[" + user.phone + "] text " + d.corrId + " status " + d.type + (s == null ? " (unknown)" : ""));
        if (s == null) {
            return;
        }
        if (d.type == 1) {
            s.status = -2;
        } else if (d.type == 2) {
            user.stored.remove(s);
        } else if (d.type == 3 || d.type == 4) {
            s.text.setFlag((short) 4, d.type == 3);
        }
    }

    // ---- commands, contacts, calls ----

    private void command(ServiceUser user, ServerRequest r) throws IOException {
        for (int i = 0; i < r.entries.size(); i++) {
            ServerRequestEntry e = (ServerRequestEntry) r.entries.elementAt(i);
            Hashtable p = e.params;
            switch (e.type) {
                case 1:
                    sendForwards(user);
                    break;
                case 2: {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeInt(user.stored.size());
                    for (ServiceUser.Stored s : user.stored) {
                        out.writeByte(s.status);
                        codec.writeMessage(s.text, out);
                    }
                    MessageList list = new MessageList();
                    list.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
                    send(user, list, null, 0);
                    break;
                }
                case 3: {
                    ContactsMessage list = new ContactsMessage();
                    list.items = user.contacts.values().toArray(new ContactMessage[0]);
                    send(user, list, null, 0);
                    sendProfiles(user, user.contacts.values());
                    break;
                }
                case 4:
                    if (assign(user, (String) p.get("name"), (String) p.get("realNumber")) == null) {
                        serviceText(user, "No free forward number left.");
                    }
                    sendForwards(user);
                    break;
                case 5:
                    if (user.forwards.remove(p.get("phone")) == null) {
                        for (Iterator<ForwardCallMessage> it = user.forwards.values().iterator(); it.hasNext();) {
                            if (digits((String) p.get("realNumber")).equals(digits(it.next().content))) {
                                it.remove();
                            }
                        }
                    }
                    sendForwards(user);
                    break;
                case 6:
                    transfer(user, (String) p.get("to"), (String) p.get("credits"));
                    break;
                default:
                    System.out.println("[" + user.phone + "] unknown command " + e.type + " " + p);
            }
        }
    }

    private void sendForwards(ServiceUser user) throws IOException {
        ForwardCallsMessage list = new ForwardCallsMessage();
        list.calls = user.forwards.values().toArray(new ForwardCallMessage[0]);
        send(user, list, null, 0);
    }

    /** The user's forward number for this real number (a new one from the pool), or null. */
    private ForwardCallMessage assign(ServiceUser user, String name, String realNumber) {
        for (ForwardCallMessage a : user.forwards.values()) {
            if (digits(realNumber).equals(digits(a.content))) {
                a.address = name;
                return a;
            }
        }
        for (int i = 0; i < FWD_POOL_SIZE; i++) {
            String number = FWD_POOL + (i < 10 ? "0" : "") + i;
            if (!user.forwards.containsKey(number)) {
                ForwardCallMessage a = new ForwardCallMessage();
                a.type = 0;
                a.address = name;
                a.label = number;
                a.content = realNumber;
                user.forwards.put(number, a);
                dirty = true;
                return a;
            }
        }
        return null;
    }

    private void transfer(ServiceUser user, String to, String amount) throws IOException {
        ServiceUser target = user(digits(to), false);
        int credits;
        try {
            credits = Integer.parseInt(amount.trim());
        } catch (RuntimeException e) {
            credits = 0;
        }
        String failure = null;
        if (credits <= 0) {
            failure = "no credits given";
        } else if (target == null || !target.registered() || target == user) {
            failure = to + " is not a user of the service";
        } else if (credits > user.credits) {
            failure = "not enough credits (you have " + user.credits + ")";
        }
        if (failure != null) {
            serviceText(user, "Credit transfer to " + to + " failed: " + failure + ".");
            return;
        }
        user.credits -= credits;
        target.credits += credits;
        serviceText(user, credits + " credits sent to " + to + ". Your credits: " + user.credits + ".");
        serviceText(target, user.name() + " (" + user.phone + ") sent you " + credits
            + " credits. Your credits: " + target.credits + ".");
    }

    private void contact(ServiceUser user, ContactMessage c) throws IOException {
        if (c.mode == 3) {
            user.contacts.remove(c.description);
            return;
        }
        ContactMessage copy = c.copy();
        user.contacts.put(copy.description, copy);
        ArrayList<ContactMessage> one = new ArrayList<ContactMessage>();
        one.add(copy);
        sendProfiles(user, one);
    }

    /** PROFILES of those contacts that are registered users, if any. */
    private void sendProfiles(ServiceUser user, Iterable<ContactMessage> contacts) throws IOException {
        ArrayList<ContactProfile> profiles = new ArrayList<ContactProfile>();
        for (ContactMessage c : contacts) {
            ServiceUser other = user(digits(c.description), false);
            if (other == null || !other.registered()) {
                continue;
            }
            ContactProfile p = new ContactProfile();
            p.phone = c.description;
            p.name = other.name();
            p.avatar = p.icon = image("avatar.png", avatar(other.name()));
            AdItem call = new AdItem();
            call.kind = 2;
            call.label = "Call";
            call.url = "+" + other.phone;
            AdItem sms = new AdItem();
            sms.kind = 3;
            sms.label = "SMS";
            sms.url = other.phone;
            p.attachments = new AdItem[] {call, sms};
            profiles.add(p);
        }
        if (!profiles.isEmpty()) {
            ProfilesMessage m = new ProfilesMessage();
            m.contacts = profiles.toArray(new ContactProfile[0]);
            send(user, m, null, 0);
        }
    }

    private void initCall(final ServiceUser user, CallbackMessage c) throws IOException {
        CallbackMessage answer = new CallbackMessage();
        answer.showAlert = false;
        answer.display = "";
        answer.extra = ACCESS_NUMBER;
        answer.user = user.phone;
        answer.addresses = c.addresses;
        answer.corrId = c.id;
        send(user, answer, null, 0);
        final long callId = c.id;
        final Vector numbers = c.addresses;
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (Service.this) {
                    try {
                        callStatus(user, callId, numbers);
                    } catch (IOException e) {
                        System.out.println("CALL_STATUS failed: " + e);
                    }
                }
            }
        }, CALL_STATUS_DELAY);
    }

    private void callStatus(ServiceUser user, long callId, Vector numbers) throws IOException {
        CallStatusMessage s = new CallStatusMessage();
        s.corrId = callId;
        s.entries = numbers;
        if (user.credits < CALL_PRICE) {
            s.kind = 4;
        } else {
            s.count = 20 + random.nextInt(160);
            s.total = Math.min((s.count + 59) / 60 * CALL_PRICE, user.credits);
            user.credits -= s.total;
        }
        System.out.println("[" + user.phone + "] call to " + numbers + ": " + s.count + " s, cost " + s.total
            + ", " + user.credits + " credits left");
        send(user, s, null, 0);
    }

    // ---- console ----

    synchronized void console(String line) throws IOException {
        String[] w = line.trim().split("\\s+", 3);
        if (w[0].length() == 0) {
            return;
        }
        ServiceUser user = w.length > 1 ? user(digits(w[1]), false) : null;
        if ((w[0].equals("call") || w[0].equals("ad")) && w.length == 3) {
            if (user == null || !user.registered()) {
                System.out.println("No registered user " + w[1]);
            } else if (w[0].equals("call")) {
                incomingCall(user, w[2]);
            } else {
                String[] ad = w[2].split("\\s+", 3);
                ad(user, ad[0], ad.length > 1 ? ad[1] : "", ad.length > 2 ? ad[2] : "");
            }
        } else {
            System.out.println("Commands: call <phone> <from-number> | ad <phone> <url> <ad-phone> <text> | quit");
        }
    }

    /** FWD_CALL: a call from outside through the forward number that the user keeps for it. */
    private void incomingCall(ServiceUser user, String from) throws IOException {
        ForwardCallMessage fwd = null;
        for (ForwardCallMessage a : user.forwards.values()) {
            if (digits(from).equals(digits(a.content)) || from.equals(a.label)) {
                fwd = a;
            }
        }
        if (fwd == null) {
            fwd = assign(user, from, digits(from));
        }
        ForwardCallMessage call = new ForwardCallMessage();
        call.type = 0;
        call.address = fwd == null ? from : fwd.address;
        call.label = fwd == null ? from : fwd.label;
        call.content = fwd == null ? from : fwd.content;
        call.urgent = false;
        send(user, call, null, 0);
    }

    /** A text with an ad (header, flag 2): an item for the URL and one for the ad's phone number. */
    private void ad(ServiceUser user, String adUrl, String adPhone, String text) throws IOException {
        TextMessage e = new TextMessage();
        e.id = nextId();
        e.corrId = e.id;
        e.name = serviceNumber;
        e.text = text;
        MessageAd header = new MessageAd();
        header.timestamp = e.id;
        header.text = text;
        header.icon = image("ad.png", avatar("AD"));
        AdItem url = new AdItem();
        url.kind = 1;
        url.label = "Open";
        url.url = adUrl;
        AdItem phone = new AdItem();
        phone.kind = 2;
        phone.label = "Call";
        phone.url = adPhone;
        header.attachments = new AdItem[] {url, phone};
        e.setHeader(header);
        send(user, e, null, 0);
        user.store(e, (byte) -1);
    }

    // ---- HTTP attachments ----

    synchronized String upload(byte[] data) {
        String ref = Long.toString(Math.abs(random.nextLong()), 36);
        uploads.put(ref, data);
        uploadTimes.put(ref, Long.valueOf(System.currentTimeMillis()));
        dirty = true;
        return ref;
    }

    /** Whether the phone is a registered user. */
    synchronized boolean isUser(String phone) {
        ServiceUser user = users.get(phone);
        return user != null && user.key != 0;
    }

    /** The bytes, or null when unknown or expired. */
    synchronized byte[] download(String ref) {
        Long time = uploadTimes.get(ref);
        if (time == null || System.currentTimeMillis() - time.longValue() > UPLOAD_LIFETIME) {
            return null;
        }
        return uploads.get(ref);
    }

    // ---- state ----

    private ServiceUser user(String phone, boolean create) {
        ServiceUser user = users.get(phone);
        if (user == null && create) {
            user = new ServiceUser(phone, 0);
            users.put(phone, user);
            dirty = true;
        }
        return user;
    }

    synchronized void load() throws IOException {
        if (!stateFile.exists()) {
            return;
        }
        DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(stateFile)));
        try {
            lastId = Math.max(lastId, in.readLong());
            for (int i = in.readInt(); i > 0; i--) {
                ServiceUser u = ServiceUser.read(in, codec);
                users.put(u.phone, u);
            }
            for (int i = in.readInt(); i > 0; i--) {
                String ref = in.readUTF();
                long time = in.readLong();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (System.currentTimeMillis() - time <= UPLOAD_LIFETIME) {
                    uploads.put(ref, data);
                    uploadTimes.put(ref, Long.valueOf(time));
                }
            }
        } finally {
            in.close();
        }
        System.out.println("Loaded " + users.size() + " user(s), " + uploads.size() + " attachment(s) from " + stateFile);
    }

    synchronized void saveIfChanged() throws IOException {
        if (!dirty) {
            return;
        }
        File tmp = new File(stateFile.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(new FileOutputStream(tmp)));
        try {
            out.writeLong(lastId);
            out.writeInt(users.size());
            for (ServiceUser u : users.values()) {
                u.write(out, codec);
            }
            out.writeInt(uploads.size());
            for (Map.Entry<String, byte[]> e : uploads.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeLong(uploadTimes.get(e.getKey()).longValue());
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(stateFile)) {
            stateFile.delete();
            if (!tmp.renameTo(stateFile)) {
                throw new IOException("Cannot write " + stateFile);
            }
        }
        dirty = false;
    }

    // ---- helpers ----

    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; s != null && i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }

    private static String firstWord(String s) {
        return s.trim().split("\\s+")[0].toUpperCase();
    }

    private static BufferedImage avatar(String name) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Math.abs(name.hashCode()) % 0xFFFFFF).darker());
        g.fillRect(0, 0, 32, 32);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        String initials = name.length() > 2 ? name.substring(0, 1).toUpperCase() : name;
        g.drawString(initials, 16 - g.getFontMetrics().stringWidth(initials) / 2, 21);
        g.dispose();
        return image;
    }

    /** A PNG image attachment (type 1). */
    private static Attachment image(String name, BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Attachment a = new Attachment();
        a.type = 1;
        a.name = name;
        a.data = png.toByteArray();
        a.size = a.data.length;
        return a;
    }

    private static void log(String phone, String direction, Object m) {
        String text = String.valueOf(m);
        if (m instanceof TextMessage) {
            TextMessage e = (TextMessage) m;
            String body = e.text == null || e.text.length() <= 80 ? e.text : e.text.substring(0, 80) + "...(" + e.text.length() + ")";
            text += ", name=" + e.name + ", text=" + body + ", attachments=" + e.attachments.length;
        } else if (m instanceof DeliveryStatusMessage) {
            text += ", value=" + ((DeliveryStatusMessage) m).value;
        } else if (m instanceof ServerRequest) {
            ServerRequest r = (ServerRequest) m;
            for (int i = 0; i < r.entries.size(); i++) {
                ServerRequestEntry e = (ServerRequestEntry) r.entries.elementAt(i);
                text += ", " + e.type + e.params;
            }
        } else if (m instanceof MessageFragment) {
            MessageFragment f = (MessageFragment) m;
            text += ", " + (f.index + 1) + "/" + f.count;
        }
        System.out.println("[" + phone + "] " + direction + " " + text);
    }
}
