package unnamed;

import java.util.Vector;

/* Parse '/'-terminated records of four '#'-terminated fields.
   Return a Vector of ServerInfos whose third field is positive.
*/
public class RecordParser {

    public static Vector parseRecords(String response) {
        if (response == null) {
            return null;
        }

        Vector vector = splitPath(response);
        return toRecords(vector);
    }

    /**
     * Each element needs four '#' terminators. A missing one makes indexOf return -1 and substring
     * throw. A non-numeric third field makes parseInt throw.
     */
    public static Vector toRecords(Vector vector) {
        Vector records = new Vector();

        for (int i = 0; i < vector.size(); i++) {
            String temp = (String)vector.elementAt(i);
            String[] vars = new String[4];
            for (int j = 0; j < vars.length; j++) {
                int start = 0; // index of start of this segment
                int end = temp.indexOf("#"); // index of end of this segment

                String segment = temp.substring(start, end);
                vars[j] = segment;

                int lenToEnd = "#".length();
                start = end + lenToEnd;   // new start of string being parsed

                temp = temp.substring(start);
            }

            boolean keepRecord = Integer.parseInt(vars[2]) > 0;
            ServerInfo record = null;

            if (keepRecord) {
                record = new ServerInfo();

                record.name = vars[0];
                record.address = vars[1];
                record.token = vars[2];
                record.region = vars[3];

                records.addElement(record);
            }
        }

        return records;
    }

    /**
     * Text after the last '/' is dropped. An empty record between two slashes becomes an empty
     * string, which later fails in toRecords.
     */
    public static Vector splitPath(String string) {
        Vector v = new Vector();

        while (true) {
            if (string.indexOf("/") == -1) {
                break;
            }

            int start = 0; // index of start of this segment
            int end = string.indexOf("/"); // index of end of this segment

            String segment = string.substring(start, end);
            v.addElement(segment);

            int lenToEnd = "/".length();
            start = end + lenToEnd;   // new start of string being parsed

            string = string.substring(start);
        }

        return v;
    }
}
