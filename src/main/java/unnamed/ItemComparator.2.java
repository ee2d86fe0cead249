package unnamed;

public final class ItemComparator implements ItemOrder {
    private static String buildSortKey(ProfileItem item) {
        int priority;
        if (item.isHidden()) {
            priority = 0;
        } else if (item.isReadOnly()) {
            priority = 1;
        } else if (item.dirty) {
            priority = 4;
        } else {
            priority = item.isEnabled() ? 3 : 2;
        }

        MessageStore messageStore = Bootstrap.getMessageStore();
        String loginName = item.getTitle();
        MessageEntry entry = messageStore.findMessage(loginName);
        String priorityStr = "0";
        if (entry != null && entry.headers.containsKey("priority")) {
            priorityStr = (String) entry.headers.get("priority");
        }

        String resultString = (new StringBuffer()).append(priority).append(" ").append(1000 + Integer.parseInt(priorityStr)).append(" ").append(item.getLabel()).append(" ").append(item.getRecordId()).toString();
        return resultString.toLowerCase();
    }

    public final int compare(Object first, Object second) {
        return buildSortKey((ProfileItem) first).compareTo(buildSortKey((ProfileItem) second));
    }
}
