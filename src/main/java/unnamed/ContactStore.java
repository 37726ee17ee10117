package unnamed;

import java.util.Vector;

/**
 * The phone's contacts (read from the contact book through VCardContactBook) and, among them,
 * the friends who have the service. Friends are kept in the "QfrendDetail" record as
 * phone#name#1#new#/ entries; new is "1" until the friend's chat is first opened.
 */
public class ContactStore {

    public static Vector friends = new Vector();
    public static Vector contacts = new Vector();
    public static Vector unopenedFriends = new Vector();
    /** Friends found to have the service by the last check. */
    public static int friendCount = 0;

    private static ContactStore instance;
    private Vector listeners = new Vector();

    public static ContactStore getInstance() {
        if (instance == null) {
            instance = new ContactStore();
        }
        return instance;
    }

    /** A FriendListScreen (Refreshable) or a FriendSearchScreen (PttCallback). */
    public void addListener(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * Rebuilds contacts, friends, newCount and unopenedFriends in that order; unopenedFriends
     * needs the first two to be current.
     */
    public synchronized void load() {
        contacts.removeAllElements();
        try {
            Vector cards = new VCardContactBook().exportAllVCards();
            for (int i = 0; i < cards.size(); i++) {
                Vector props = new VCardParser((String) cards.elementAt(i)).getProperties();
                String name = null;
                String phone = null;
                for (int j = 0; j < props.size(); j++) {
                    VCardProperty p = (VCardProperty) props.elementAt(j);
                    // FN always wins. N is used only until a name is found, with its ';'
                    // separators turned into spaces.
                    if (p.getName().equalsIgnoreCase("FN") || (name == null && p.getName().equalsIgnoreCase("N"))) {
                        name = p.getValue().replace(';', ' ').trim();
                    } else if (phone == null && p.getName().equalsIgnoreCase("TEL")) {
                        phone = digits(p.getValue());
                    }
                }
                // Cards without a number are left out, so every contact has a non-empty phone.
                if (phone != null && phone.length() > 0) {
                    contacts.addElement(new FriendItem(name, phone));
                }
            }
        } catch (Throwable e) {
            // no contact book on this phone
            e.printStackTrace();
        }
        friends.removeAllElements();
        FriendItem.newCount = 0;
        Vector records = null;
        byte[] rec = RmsStorage.readRecord("QfrendDetail");
        try {
            // A missing record, or one that fails to parse, leaves the friend list empty.
            records = rec == null ? null : RecordParser.parseRecords(new String(rec, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; records != null && i < records.size(); i++) {
            ServerInfo r = (ServerInfo) records.elementAt(i);
            // The argument order is (name, phone), so r.address fills the name and r.name the
            // phone.
            FriendItem f = new FriendItem(r.address, r.name);
            f.isNew = "1".equals(r.region);
            if (f.isNew) {
                FriendItem.newCount++;
            }
            // index is the friend's position in friends.
            f.index = friends.size();
            friends.addElement(f);
        }
        collectNonFriends(unopenedFriends);
    }

    /** The phone's contact book changed (a sync wrote it): read it again. */
    public void reload() {
        load();
    }

    /** Fills list with the contacts that are not friends yet. */
    public void collectNonFriends(Vector list) {
        list.removeAllElements();
        for (int i = 0; i < contacts.size(); i++) {
            FriendItem c = (FriendItem) contacts.elementAt(i);
            if (find(friends, c.phone) == null) {
                list.addElement(c);
            }
        }
    }

    public Vector search(Vector src, String keyword) {
        Vector result = new Vector();
        for (int i = 0; i < src.size(); i++) {
            FriendItem f = (FriendItem) src.elementAt(i);
            // A case-sensitive substring match on name or number; an empty keyword matches every
            // entry.
            if (f.name.indexOf(keyword) >= 0 || f.phone.indexOf(keyword) >= 0) {
                result.addElement(f);
            }
        }
        return result;
    }

    /** Saves a number to the phone's contact book. */
    public boolean addContact(long phone) {
        // Uses the friend's name when the number is a friend; otherwise the number becomes the
        // name.
        FriendItem f = find(friends, String.valueOf(phone));
        return saveContact(f == null ? null : f.name, String.valueOf(phone));
    }

    /** Adds a friend found by number: to the friends, and to the contact book if missing. */
    public boolean addFriend(long phone) {
        String number = String.valueOf(phone);
        FriendItem c = find(contacts, number);
        if (c == null && !saveContact(null, number)) {
            return false;
        }
        // saveContact already reloaded. load runs again so that friends includes the entries
        // markFriends just wrote.
        markFriends(new String[] { number });
        load();
        return true;
    }

    /** Invites the numbers by SMS through the message service. */
    public void inviteNumbers(String[] phones) {
        MessageManager.getInstance().sendInvite(phones, new byte[0]);
    }

    /**
     * The numbers of a check that have the service. For a search by one number (searchPhone, from
     * MessageManager.findUser) the search listeners get the match or a failure; for a batch
     * check (matchContacts, searchPhone 0) those among the unopened contacts become new friends
     * and the list listeners are told.
     */
    public void onMatched(Vector ids, long searchPhone) {
        Vector numbers = new Vector();
        boolean found = false;
        // A null ids list counts as no matches.
        for (int i = 0; ids != null && i < ids.size(); i++) {
            String number = String.valueOf(((Long) ids.elementAt(i)).longValue());
            found |= ((Long) ids.elementAt(i)).longValue() == searchPhone;
            if (find(unopenedFriends, number) != null) {
                numbers.addElement(number);
            }
        }
        // A one-number search reports only to PttCallback listeners and changes no friends.
        if (searchPhone != 0) {
            String number = String.valueOf(searchPhone);
            FriendItem c = find(contacts, number);
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.elementAt(i) instanceof PttCallback && found) {
                    ((PttCallback) listeners.elementAt(i)).onResult(find(friends, number) != null, c == null ? null : c.name, searchPhone);
                } else if (listeners.elementAt(i) instanceof PttCallback) {
                    ((PttCallback) listeners.elementAt(i)).onFinish();
                }
            }
            return;
        }
        // Only numbers that are contacts and not yet friends are marked; friendCount is how many
        // were marked.
        String[] list = new String[numbers.size()];
        numbers.copyInto(list);
        // The record is written and reloaded before the list listeners refresh, so they see the
        // new friends.
        markFriends(list);
        load();
        friendCount = list.length;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.elementAt(i) instanceof Refreshable) {
                ((Refreshable) listeners.elementAt(i)).refresh();
            }
        }
    }

    private void markFriends(String[] numbers) {
        StringBuffer sb = new StringBuffer();
        byte[] rec = RmsStorage.readRecord("QfrendDetail");
        try {
            if (rec != null) {
                sb.append(new String(rec, "utf-8"));
            }
            for (int i = 0; i < numbers.length; i++) {
                FriendItem c = find(contacts, numbers[i]);
                // Each entry is marked new, and a number with no contact uses itself as the name.
                // Existing entries stay in front.
                sb.append(numbers[i]).append('#').append(c == null ? numbers[i] : c.name).append("#1#1#/");
            }
            RmsStorage.writeRecord("QfrendDetail", sb.toString().getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean saveContact(String name, String phone) {
        try {
            // A minimal vCard 2.1 with one name and one mobile number; the name falls back to the
            // number.
            new VCardContactBook().importVCard("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:" + (name == null ? phone : name)
                    + "\r\nTEL;CELL:" + phone + "\r\nEND:VCARD\r\n");
            load();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exact number match; returns the first matching entry, or null.
     */
    static FriendItem find(Vector list, String phone) {
        for (int i = 0; i < list.size(); i++) {
            if (((FriendItem) list.elementAt(i)).phone.equals(phone)) {
                return (FriendItem) list.elementAt(i);
            }
        }
        return null;
    }

    /** The number's digits, without a leading 86 country code. */
    private static String digits(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))) {
                sb.append(value.charAt(i));
            }
        }
        String s = sb.toString();
        // Example: "+86 139 1234 5678" gives 8613912345678 (13 digits), returned as 13912345678.
        // Other lengths keep a leading 86.
        return s.length() == 13 && s.startsWith("86") ? s.substring(2) : s;
    }
}
