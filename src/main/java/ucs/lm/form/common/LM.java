package ucs.lm.form.common;

/**
 * This class defines mode types
 */
public class LM {
    /**
     * This constant defines selected object mode 
     */
    public final static int OBJECT_MODE                    = 0;
    /**
     * This constant defines selected corporation mode
     */
    public final static int CORPORATION_MODE               = 1;
    /**
     * This constant defines request operations mode
     */
    public final static int REQUEST_MODE                   = 2;
    /**
     * This constant defines dealer operations mode
     */
    public final static int DEALER_MODE                    = 3;
    /**
     * This constant defines key operation mode
     */
    public final static int LICENSE_MODE                   = 4;
    /**
     * This constant defines request generate operation mode
     */
    public final static int GENERATE_MODE                  = 5;
    /**
     * This constant defines request approve operation mode
     */
    public final static int APPROVE_MODE                   = 6;
    /**
     * This constant defines request refuse operation mode
     */
    public final static int REFUSE_MODE                    = 7;
    /**
     * This constant defines object employ operation mode
     */
    public final static int EMPLOY_MODE                    = 8;
    /**
     * This constant defines set employ permission operation mode
     */
    public final static int EMPLOY_PERMISSION_MODE         = 9;
    /**
     * This constant defines add object to corporation operation mode
     */
    public final static int ADD_OBJECT_TO_CORPORATION_MODE = 10;
    /**
     * This constant defines guardant key operation mode
     */
    public final static int MASTER_LICENSE_MODE            = 11;
    /**
     * This constant defines key properties operation mode
     */
    public final static int LICENSE_DETAIL_MODE            = 12;
    /**
     * This constant defines global sos activation mode
     */
    public final static int ALL_SOS_CODE                   = 13;

    /**
     * This constant defines none option for remove() method
     */
    public final static int REMOVE_NONE_OPTION             = 0;
    /**
     * This constant defines regenerate all sos activation codes option for remove() method
     */
    public final static int REMOVE_SOS_CODE_OPTION         = 1;
    /**
     * This constant defines anulate all sos activation codes option for remove() method
     */
    public final static int REMOVE_ANULATE_OPTION          = 1 << 1;
    /**
     * This constant disables showing any confirmation dialogs for remove() method
     */
    public final static int REMOVE_NODIALOG_OPTION         = 1 << 2;

    /**
     * Each pair holds a plain character and its entity. Encoding applies the pairs in order, and
     * decoding applies them in reverse order.
     */
    private static final String[][] specialChars = {
            {"<", "&lt;"},
            {">", "&gt;"},
            {"\"", "&quot;"},
            {"'", "&apos;"}};
    
    public static String encodeSpecialChars(String s) {
        return encodeSpecialChars(s, true);
    }
    
    public static String encodeSpecialChars(String s, boolean b) {
        // With b true, null stays null. With b false, null becomes an empty string.
        if (s == null) return b ? null : "";
        for (int i=0; i<specialChars.length; i++) {
            // The ampersand itself is not escaped. Text that already contains one of these
            // entities therefore decodes to the plain character, not back to the entity.
            s = s.replaceAll(specialChars[i][0], specialChars[i][1]);
        }
        return s;
    }
    
    public static String decodeSpecialChars(String s) {
        // A null input always returns null, whatever the encode flag was.
        if (s == null) return null;
        for (int i=specialChars.length-1; i>=0; i--) {
            s = s.replaceAll(specialChars[i][1], specialChars[i][0]);
        }
        return s;
    }

}
