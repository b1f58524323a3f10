package am.reblot.utils;

public class Constants {
    /**
     * Seat ids run 1 to 4: IM=1, LEFT=2, TOP=3, RIGHT=4. JsonTest messages use these in pos_id.
     */
    public static final int POS_ID_TOP = 3;
    public static final int POS_ID_LEFT = 2;
    public static final int POS_ID_RIGHT = 4;
    public static final int POS_ID_IM = 1;
    public static final int TYPE_QUANSH_LAVA_LAVA = 8;
    public static final int TYPE_QUANSH_LAVA_SUR = 9;
    public static final int TYPE_MAST = 5;
    public static final int TYPE_QUANSH_LAVA = 6;
    public static final int TYPE_QUANSH_SUR = 7;
    public static final int TYPE_QUANSH = 3;
    public static final int TYPE_LAVA = 2;
    public static final int MUTQ_HRAVEROV = 2;
    public static final int MUTQ_AZAT = 1;
    /**
     * Language ids double as indices into every Strings array: 0 HY, 1 RU, 2 EN.
     */
    public static final int LANG_RU = 1;
    public static final int LANG_EN = 2;
    public static final int LANG_HY = 0;
    public static final int STATUS_AZAT = 1;
    public static final int STATUS_SKSVAC = 3;
    public static final int STATUS_ZBAXVAC = 2;

    public static final int LOBBI_TYPE = 1;
    public static final int ROOM_TYPE = 2;

    /**
     * Base address of the game server, from the system property "reblot.server", so that a run can
     * point the game at a server on this machine.
     */
    public static String serverUrl() {
        return System.getProperty("reblot.server", "https://cardgame.example");
    }
}
