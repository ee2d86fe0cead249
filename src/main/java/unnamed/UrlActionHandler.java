/*
 * Acts on links activated in formatted text. Type 0 opens a web address through a ClickWebLink
 * RequestTask, type 1 runs a command link, and type 2 dials a number. A command link's query
 * parameters are kept in params, which onDialogResult reads later, so a confirmation dialog acts
 * on the most recently parsed link. Only the send action is handled; it sends a message either at
 * once or after the user confirms.
 */
package unnamed;

import java.util.Hashtable;

public final class UrlActionHandler implements DialogListener {
    private Hashtable params;

    public final void handleAction(int type, String url) {
        switch (type) {
            case 0:
                if (!url.toLowerCase().startsWith("http")) {
                    url = (new StringBuffer()).append("http://").append(url).toString();
                }

                if (url.toLowerCase().startsWith("https://")) {
                    url = (new StringBuffer()).append("https://").append(url.substring("https://".length())).toString();
                } else {
                    url = (new StringBuffer()).append("http://").append(url.substring("http://".length())).toString();
                }

                Bootstrap.runTask(new RequestTask("ClickWebLink", url));
                break;
            case 1:
                // A link without a query part has no parameters.
                if (url.indexOf("?") == -1) url = url + "?";
                int queryStart = url.indexOf("?");
                String action = url.substring("bot://".length(), queryStart);
                String[] pairs = TextUtil.splitByToken(url.substring(queryStart + 1), "&");

                this.params = new Hashtable();

                for (int i = 0; i < pairs.length; ++i) {
                    String[] pair = TextUtil.splitByToken(pairs[i], "=");
                    this.params.put(pair[0], pair.length > 1 ? pair[1] : "");
                }

                if ("send".equals(action)) {
                    String confirmText;
                    if ((confirmText = (String) this.params.get("confirm")) != null) {
                        ScreenManager.showConfirm("Confirm", LocalizedText.ofLiteral(confirmText), -2, this, null, null);
                    } else {
                        // Without a confirm parameter the message goes out as if OK had been
                        // chosen.
                        this.onDialogResult("OK", null);
                    }
                }
                break;
            case 2:
                String number = TextUtil.digitsOnly(url);
                CallManager.callNumber(number, false);
        }

    }

    public final void onDialogResult(String commandId, Object source) {
        if (commandId == "OK") {
            String recipient = (String) this.params.get("to");
            String text = (String) this.params.get("text");
            ProfileItem profile = Bootstrap.getContactManager().findContact(recipient);
            // hidden=true skips saveMessage but the message is still sent; close=true then leaves
            // the screen.
            boolean hidden = "true".equals(this.params.get("hidden"));
            boolean closeAfter = "true".equals(this.params.get("close"));
            CallRecord record;
            (record = new CallRecord(false, MidletHolder.getIdSource().nextId())).setName(recipient);
            record.setText(text);
            record.setStarred(profile != null && profile.isHidden());
            if (!hidden) {
                Bootstrap.getChatManager().saveMessage(record, true);
            }

            Bootstrap.sendMessage(record.entry);
            if (closeAfter) {
                Bootstrap.getScreenManager().goBack();
            }
        }

    }
}
