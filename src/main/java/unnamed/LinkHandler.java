package unnamed;

import java.util.Hashtable;

public final class LinkHandler {

    public final void call(int type, String url) {
        // The task name includes the link text. The type and text are captured by the instance
        // initializer for run to use.
        Bootstrap.runTask(new NamedTask("LinkHandler.call():" + url) {

            public final void run() {
                LinkHandler.dispatch(this.owner, this.linkType, this.linkText);
            }
            private final int linkType;
            private final String linkText;
            private final LinkHandler owner;

            {
                owner = LinkHandler.this;
                linkType = type;
                linkText = url;
            }
        });
    }

    private static void handle(int type, String url) {
        switch (type) {
            case 0:
                // The test is case-insensitive and also accepts "https" addresses.
                if (!url.toLowerCase().startsWith("http"))
                    url = "http://" + url;
                Bootstrap.runTask(new RequestTask("ClickWebLink", url));
                break;

            case 1:
                // A link without a query part has no parameters.
                if (url.indexOf("?") == -1) url = url + "?";
                int queryStart;
                String action = url.substring("bot://".length(), queryStart = url.indexOf("?"));
                String[] pairs = TextUtil.splitByToken(url.substring(queryStart + 1), "&");
                Hashtable params = new Hashtable();
                int i = 0;
                for (int l = pairs.length; i < l; i++) {
                    String pair[] = TextUtil.splitByToken(pairs[i], "=");
                    // A key without "=" maps to an empty string, and a repeated key keeps its last
                    // value.
                    params.put(pair[0], pair.length > 1 ? pair[1] : "");
                }

                if ("send".equals(action)) {
                    String recipient = (String) params.get("to");
                    String text = (String) params.get("text");
                    ProfileItem contact;
                    // The record is starred only when the recipient is a known contact that is
                    // hidden.
                    boolean hiddenContact = (contact = Bootstrap.getContactManager().findContact(recipient)) != null && contact.isHidden();
                    boolean hidden = "true".equals(params.get("hidden"));
                    CallRecord record;
                    (record = new CallRecord(false, (MidletHolder.getIdSource().nextId()))).setName(recipient);
                    record.setText(text);
                    record.setStarred(hiddenContact);
                    // hidden=true skips saving the record to the chat history, but the message is
                    // still sent.
                    if (!hidden)
                        Bootstrap.getChatManager().saveMessage(record, true);
                    Bootstrap.sendMessage(record.entry);
                }
                break;

            case 2:
                CallManager.callNumber(TextUtil.digitsOnly(url), false);
                break;


        }
    }

    public static void dispatch(LinkHandler handler, int type, String url) {
        handle(type, url);
    }
}
