/*
 * Holds every MessageItem in an in-memory vector, newest first, loaded from the store at
 * construction, and mirrors into an ObservableVector view those that match the current address
 * filter. setView must be called before any method that touches the view. State changes are saved
 * to the store and, for inbound messages that are already read, reported to the server through
 * sendStatus with a status byte. Outbound delivery updates can offer to resend or buzz by SMS
 * after asking the user. Store errors are logged, and the view is still updated afterwards.
 */
package unnamed;

import java.util.Vector;

public final class MessageManager {
	/**
	 * Every insert goes to index 0, so the newest message is always first.
	 */
	private Vector messages = new Vector(); // contains MessageItem  
	private RecordStoreManager store;
	private ObservableVector view;
    
	/**
	 * Null shows all messages; otherwise only those whose getAddress equals this value.
	 */
	public String filter = null;
	
	public MessageManager(RecordStoreManager store) throws ChainedException {
		this.store = store;
		PersistentRecord[] records = store.loadAll(new MessageItem());
		for (int i = 0; records != null && i < records.length; i++)
		{
            final MessageItem message = (MessageItem)records[i];			
			// Inserting at 0 reverses the store order: records A, B, C end up as C, B, A.
			messages.insertElementAt(message, 0);
		}
	}

	public final void setView(ObservableVector view) {
		this.view = view;		
		setFilter((String)null);
	}
	
	private boolean matchesFilter(MessageItem message) {
		if (filter == null || filter.equals(message.getAddress())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rebuilds the view from the in-memory list rather than the store, with one notifyReset at the
	 * end.
	 */
	public final void setFilter(String contact) {
		this.filter = contact;

		view.setNotifying(false);
		view.removeAllElements();
		
		for (int i = 0, size = messages.size();i < size;i++) {
			MessageItem message = (MessageItem)messages.elementAt(i);
			if (matchesFilter(message)) {
				view.addElement(message);
			}
		}
		

		view.setNotifying(true);
		view.notifyReset();		
	}

	
	/**
	 * Returns true only when the message was newly put into the view; a message already in the
	 * view gets notifyChanged instead. With saveOnly the kind is set to 1 before saving. The view
	 * step runs even if the save failed.
	 */
	public final boolean saveMessage(MessageItem message, boolean saveOnly) {

		boolean inserted = false;		
		try {

			if (!messages.contains(message)) {
				messages.insertElementAt(message, 0);				
			}
			
			if (saveOnly) {
				message.kind = 1;								
			}			
			
			store.save(message);
		}	
		catch (ChainedException cex) {
			AppLog.logException("error saving message", cex);
		}
		
		if (matchesFilter(message)) {
			final int index;
			if ((index = view.indexOf(message)) == -1) {
				view.insertElementAt(message, 0);
				inserted = true;
			}
			else {
				view.notifyChanged(index);
			}
		}
		
		return inserted;
	}
	
	public final void deleteMessage(MessageItem m) {
		try {
			// The status 2 report is sent before the message leaves memory and store.
			sendStatus(m, (byte) 2);									
			
			messages.removeElement(m);			
			store.update(m);
		}
		catch (ChainedException cex) {
			AppLog.logException("error deleting message", cex);
		}		
		
		int index;
		if ((index = view.indexOf(m)) >= 0) {
			view.removeElementAt(index);
			
			// When a filtered view becomes empty, the filter is cleared so all messages show
			// again.
			if (filter != null && view.isEmpty()) {
				setFilter((String)null);
			}
		}
	}	

	/**
	 * Nothing is sent for outbound or unread messages. The correlationId ties the status to the
	 * original packet.
	 */
	private static void sendStatus(MessageItem message, byte status) {
		if (!message.isOutbound() && !message.isUnread()) {
			MessageStatusRecord read = new MessageStatusRecord();
			read.value = status;
			read.inbound = message.isInbound();
			read.correlationId = message.packet.correlationId;			
			
			App.send(read);
		}
	}
	
	public final void markRead(MessageItem m) {		
		// Only messages where isDraft holds are changed: kind becomes -2, status 1 is sent and the
		// item is saved.
		if (m.isDraft()) {
			m.kind = -2;
			sendStatus(m, (byte) 1);
			
			try {
				store.save(m);				
			}
			catch (ChainedException cex) {
				AppLog.logException("Unable to mark message as read", cex);				
			}	

			final int index;
			if ((index = view.indexOf(m)) >= 0) {
				view.notifyChanged(index);
			}
		}		
	}
	
	public final void toggleRead(MessageItem m) {
		try {
			// Sends 4 when the message is currently marked and 3 when not, then flips the mark and
			// saves.
			boolean delivered = m.isMarked();						
			sendStatus(m, delivered ? (byte) 4 : (byte) 3); 			
			m.setMarked(!delivered);
			store.save(m);
		}
		catch (ChainedException cex) {
			AppLog.logException("Unable to mark message as read", cex);
		}		
		
		final int index;
		if ((index = view.indexOf(m)) >= 0) {
			view.notifyChanged(index);
		}
	}
	
	public final void addIncoming(MmsMessage subject) {
        MessageItem message = new MessageItem(subject);     
		
		
		// The kind is set before the lookup, so the stored copy carries -1.
		message.kind = -1;
		
		try {
			
			// skip messages that are already stored
			if (store.load(message) != null) {
				return;
			}			
			
			store.save(message);
			
			messages.insertElementAt(message, 0);			
			
		}	
		catch (ChainedException cex) {
			AppLog.logException("error saving new message", cex);
		}		
		
		// This runs after a store error too; only the duplicate case returns early.
		if (matchesFilter(message)) {
			view.insertElementAt(message, 0);
		}
		
		App.display().refresh();
	}
	
	public final void updateOutboundStatus(DeliveryStatusMessage message) {
		// The key is built from the correlationId; an unknown id returns without any change.
		MessageItem key = new MessageItem(true, message.correlationId);
		try {
			MessageItem item = null;
			if ((item = (MessageItem)store.load(key)) == null) {
				return;
			}
			
			byte kind = message.value;
			// For kind 8, if SMS is enabled and the user confirms, the buzz goes out by SMS (which
			// sets kind 6 on success) instead of storing 8; otherwise 8 is stored. The item is
			// saved again below either way.
			if (kind == 8) {				
				if (App.smsEnabled() && App.display().confirm(Messages.get("Confirm"), Messages.format("Confirm.BuzzViaSms", new Object[] { item.getAddress() }))) {
					buzzViaSms(item);
				}
				else {
					item.kind = kind;
				}
			}
			else {
				item.kind = kind;
			}

			store.save(item);								
			
			int index;			
			if ((index = view.indexOf(item)) >= 0) {
				view.notifyChanged(index);
			}
			
			// Kind 4 offers to resend the text by SMS, after the new status has been saved and
			// shown.
			if (kind == 4) {
				if (App.smsEnabled() && App.display().confirm(Messages.get("Confirm"), Messages.format("Confirm.SendViaSms", new Object[] { item.getAddress() }))) {
					sendSms(item);
				}				
			}
			
			if (kind == 7) {
				AlertPlayer.playAlert("onBuzz");
			}
		}	
		catch (ChainedException cex) {
			AppLog.logException("error updating outbound message status", cex);
		}
	}
	
	private static String buildFooter(String url) {
		return Messages.format("MessageFooter", 
				new Object[] {Config.getString("MessageFooter.URL"), url});
	}   
    
	private static String buildBuzzText(String contact) {
    	String name = App.resolver().resolve(contact);
		String fn = App.settings().userLabel;        
		return Messages.format("Buzz", new Object[] { name, fn });
	}
	
	public final void sendSms(MessageItem message) {
		try {
			// The SMS text is the label plus a footer built from the configured URL and the
			// address. If sending fails the method returns at once, leaving kind, store and view
			// untouched.
			if (!sendSmsText(message.getAddress(), message.getLabel() + buildFooter(message.getAddress()))) {
				return;
			}
			message.kind = 6;
			sendStatus(message, (byte) 5);								
			
			store.save(message);
		}
		catch (ChainedException cex) {
			AppLog.logException("error updating outbound sms message status", cex);
		}			

		int index;
		if ((index = view.indexOf(message)) >= 0) {
			view.notifyChanged(index);
		}		
	}
	
	public final void notifyBuzz(MessageItem message) {
		try {
            // The buzz goes out as an MmsMessage with flag 8 set and the original correlationId,
            // then the item is stored with kind 7.
            MmsMessage response = new MmsMessage();
            response.setFlag((short) 8, true);
            response.address = message.getAddress();
            response.subject = buildBuzzText(message.getAddress());
            response.correlationId = message.packet.correlationId;
            App.send(response);

			message.kind = 7;
			store.save(message);            
		}
		catch (ChainedException cex) {
			AppLog.logException("error updating outbound sms notify status", cex);
		}			
		
		int index;
		if ((index = view.indexOf(message)) >= 0) {
			view.notifyChanged(index);
		}		
	}
	
	private void buzzViaSms(MessageItem message) {
		try {
			if (!sendSmsText(message.getAddress(), buildBuzzText(message.getAddress()))) {
				return;
			}
			message.kind = 6;
			sendStatus(message, (byte) 5);								
			
			store.save(message);
			AlertPlayer.playAlert("onBuzz");
		}
		catch (ChainedException cex) {
			AppLog.logException("error updating outbound sms notify status", cex);
		}			

		int index;
		if ((index = view.indexOf(message)) >= 0) {
			view.notifyChanged(index);
		}		
	}
	
	/**
	 * Returns true only when send completes without throwing; close runs in finally either way. A
	 * SecurityException only logs a warning, while any other Throwable also turns SMS off in the
	 * saved settings.
	 */
	private static boolean sendSmsText(String destination, String text) {
        boolean sent = false;
        try {
            SmsSender sender = new SmsSender(destination);
            try {
                sender.send(text);
            }
            finally {
                sender.close();
            }
            sent = true;
        }
        catch (SecurityException sx) {
            AppLog.warn("Permission error sending SMS: " + sx);
        }
        catch (Throwable t) {
            AppLog.logException("Unknown SMS error. SMS is disabled!", t);
            App.settings().smsDisabled = true;
			App.saveSettings();
        }
        return sent;
	}


	/**
	 * Each view item that is neither marked, draft nor outbound gets status 2 and is dropped from
	 * memory and store. The view itself is not changed inside the loop, which keeps the indexes
	 * valid; setFilter rebuilds it afterwards.
	 */
	public final void reload() {
		for (int i = 0, size = view.size();i < size;i++) {
			MessageItem item = (MessageItem)view.elementAt(i);
			if (!item.isMarked() && !item.isDraft() && !item.isOutbound()) {
				try {
					sendStatus(item, (byte) 2);									
					
					messages.removeElement(item);
					
					store.update(item);
				}
				catch (ChainedException cex) {
					AppLog.logException("error deleting message", cex);
				}				
			}
		}		
		setFilter((String)null);
	}
	
	/**
	 * Replaces all messages: memory and store are cleared, then each list entry is saved with its
	 * status as kind. Inserting at 0 puts the last list entry first.
	 */
	public final void loadMessages(StatusMessageList list) {
		
		try {
			messages.removeAllElements();
			store.delete(new MessageItem());
		}
		catch (ChainedException cex) {
			AppLog.logException("error removing messages", cex);
		}
		
		for (int i = 0, size = list.size();i < size;i++) {			
			byte status = list.getStatus(i);
            MmsMessage m = list.getMessage(i);
            
			MessageItem message = new MessageItem(m);
			message.kind = status;
	
			try {
				store.save(message);
				messages.insertElementAt(message, 0);			
			}	
			catch (ChainedException cex) {
				AppLog.logException("error saving message", cex);
			}
		}
		
		setFilter((String)null);
		
		App.display().setLoaded(true);
	}            
}
