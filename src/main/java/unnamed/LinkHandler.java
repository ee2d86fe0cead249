package unnamed;

import java.util.Hashtable;

public final class LinkHandler {

    public final void call(int type, String url) {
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
                if (!url.toLowerCase().startsWith("http"))
                    url = "http://" + url;
                Bootstrap.runTask(new RequestTask("ClickWebLink", url));
                break;

            case 1:
                // A link without a query part has no parameters.
                if (url.indexOf("?") == -1) url = url + "?";
                int k;
                String s = url.substring("bot://".length(), k = url.indexOf("?"));
                String[] as = TextUtil.splitByToken(url.substring(k + 1), "&");
                Hashtable hashtable = new Hashtable();
                String as1[] = as;
                int i = 0;
                for (int l = as.length; i < l; i++) {
                    String s2[] = TextUtil.splitByToken(as1[i], "=");
                    hashtable.put(s2[0], s2.length > 1 ? s2[1] : "");
                }

                if ("send".equals(s)) {
                    String s1 = (String) hashtable.get("to");
                    String s3 = (String) hashtable.get("text");
                    ProfileItem contact;
                    boolean flag = (contact = Bootstrap.getMessageStore().findContact(s1)) != null && contact.isHidden();
                    boolean flag1 = "true".equals(hashtable.get("hidden"));
                    CallRecord mms;
                    (mms = new CallRecord(false, (MidletHolder.getMidlet().nextId()))).setName(s1);
                    mms.setText(s3);
                    mms.setStarred(flag);
                    if (!flag1)
                        Bootstrap.getChatManager().saveMessage(mms, true);
                    Bootstrap.sendMessage(mms.entry);
                }
                break;

            case 2:
                CallManager.callNumber(TextUtil.digitsOnly(url), false);
                break;


        }
    }

    public static void dispatch(LinkHandler linkhandler, int i, String s) {
        handle(i, s);
    }
}
