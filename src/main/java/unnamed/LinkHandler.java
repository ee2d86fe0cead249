package unnamed;

import java.util.Hashtable;

public final class LinkHandler {

    public final void call(int type, String url) {
        App.execute("LinkHandler.call():" + url, new Runnable() {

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
                if (!url.toLowerCase().startsWith("http"))
                    url = "http://" + url;
                App.execute("ClickWebLink", new CallRequest(url));
                break;

            case 1:
                int k;
                String s = url.substring("bot://".length(), k = url.indexOf("?"));
                String[] as = Formatter.split(url.substring(k + 1), "&");
                Hashtable hashtable = new Hashtable();
                String as1[] = as;
                int i = 0;
                for (int l = as.length; i < l; i++) {
                    String s2[] = Formatter.split(as1[i], "=");
                    hashtable.put(s2[0], s2[1]);
                }

                if ("send".equals(s)) {
                    String s1 = (String) hashtable.get("to");
                    String s3 = (String) hashtable.get("text");
                    Contact contact;
                    boolean flag = (contact = App.getContacts().findByAddress(s1)) != null && contact.isActive();
                    boolean flag1 = "true".equals(hashtable.get("hidden"));
                    MessageItem mms;
                    (mms = new MessageItem(false, (MidletHolder.getMidlet().nextMessageId()))).setAddress(s1);
                    mms.setLabel(s3);
                    mms.setUnread(flag);
                    if (!flag1)
                        App.getMessageStore().save(mms, true);
                    App.send(mms.mms);
                }
                break;

            case 2:
                CallHelper.callContact(Formatter.digitsOnly(url));
                break;


        }
    }

    public static void dispatch(LinkHandler linkhandler, int i, String s) {
        handle(i, s);
    }
}
