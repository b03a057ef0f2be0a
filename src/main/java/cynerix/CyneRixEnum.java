/*
 * Integer constants shared by the SDK layer: result codes passed to CyneRixListener.callBack, plus
 * toolbar position and submit step values.
 */
package cynerix;

public class CyneRixEnum {

    /**
     * Result codes come in blocks of ten per operation. PAY shares the 12x block with LOGOUT, so
     * compare exact values, not ranges.
     */
    public static final int INIT_SUCCESS = 101;
    public static final int INIT_FAILED = 102;
    public static final int LOGIN_SUCCESS = 111;
    public static final int LOGIN_FAILED = 112;
    public static final int LOGIN_TIMEOUT = 113;
    public static final int LOGIN_CANCEL = 114;
    public static final int LOGOUT_SUCCESS = 121;
    public static final int LOGOUT_FAILED = 122;
    public static final int PAY_SUCCESS = 123;
    public static final int PAY_FAILED= 124;
    public static final int ACCOUNTSWITCH_SUCCESS = 131;
    public static final int ACCOUNTSWITCH_FAILED= 132;
    public static final int EXIT_CHANNEL_SUCCESS = 141;
    public static final int EXIT_GAME_SUCCESS = 142;
    public static final int PLATFORM_ENTER = 151;
    public static final int PLATFORM_BACK = 152;
    public static final int ANTIADDICTIONQUERY = 161;
    public static final int REALNAMEREGISTER= 162;

    /**
     * Values 1 to 9 overlap numerically with the submit steps below, so a value's meaning depends
     * on which call receives it.
     */
    public static final int TOOLBAR_POS_1 = 1;
    public static final int TOOLBAR_POS_2 = 2;
    public static final int TOOLBAR_POS_3 = 3;
    public static final int TOOLBAR_POS_4 = 4;
    public static final int TOOLBAR_POS_5 = 5;
    public static final int TOOLBAR_POS_6 = 6;
    public static final int TOOLBAR_POS_7 = 7;
    public static final int TOOLBAR_POS_8 = 8;
    public static final int TOOLBAR_POS_9 = 9;

    public static final int SUBMIT_STEP_ENTER = 1;
    public static final int SUBMIT_STEP_CREATE = 2;
    public static final int SUBMIT_STEP_LEVELUP = 3;
    public static final int SUBMIT_STEP_EXIT = 4;


}
