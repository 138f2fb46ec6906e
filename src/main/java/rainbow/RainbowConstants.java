/*
 * Shared constants for a hardware key of 64 cells, with no methods or state, so any class that
 * implements the interface can use the names without qualifying them. They fall into six groups:
 * size limits, numeric status codes with a parallel list of message texts, a map of which cells
 * hold which field, data-type indexes with their display labels, access flags, and an empty-cell
 * marker. The arrays are public and final, so the references can't change, but their elements can
 * still be written.
 */
package rainbow;

/**
 * Global constants
 *
 */
public interface RainbowConstants {

    // key cell's index
    public static final int NUM_KEY_CELLS = 64;
    /**
     * Query lengths run from MIN_QUERY_SZ (8) to MAX_QUERY_SZ (56); these are only limits, so
     * callers must check lengths against them themselves.
     */
    public static final int MIN_QUERY_SZ = 8;
    public static final int MAX_QUERY_SZ = 56;
    /**
     * Declared as byte, so the int literal needs a cast, and the value widens back to int in
     * arithmetic.
     */
    public static final byte MAX_CELL_DATA_LEN = (byte)4 ;
    public static final byte MAX_CELL_ADD_LEN = (byte)2 ;
    /**
     * 16 equals the cell count of USER_NAME_CELL and of COMPANY_NAME_CELL.
     */
    public static final int MAX_DATA_BYTES_LENGTH = 16;
    public static final int ROW_LENGTH = 8;

    // Sentinel returned values and errors
    // Return values
    public static final int SP_SUCCESS          =0;
    /**
     * Every code after SP_SUCCESS is positive, so comparing a result with zero separates success
     * from all the listed errors.
     */
    public static final int SP_INVALID_FUNCTION_CODE = 1;
    public static final int SP_INVALID_PACKET = 2;
    public static final int SP_UNIT_NOT_FOUND = 3;
    public static final int SP_ACCESS_DENIED = 4;
    public static final int SP_INVALID_MEMORY_ADDRESS = 5;
    public static final int SP_INVALID_ACCESS_CODE = 6;
    public static final int SP_PORT_IS_BUSY = 7;
    public static final int SP_WRITE_NOT_READY = 8;
    public static final int SP_NO_PORT_FOUND   = 9;
    public static final int SP_ALREADY_ZERO    =10;
    public static final int SP_DRIVER_OPEN_ERROR        =11;
    public static final int SP_DRIVER_NOT_INSTALLED     =12;
    public static final int SP_IO_COMMUNICATIONS_ERROR  =13;
    /**
     * The codes are not contiguous: 14, 22 to 28, 33 to 38, 40, 41, 43 and 55 are skipped.
     */
    public static final int SP_PACKET_TOO_SMALL     = 15;
    public static final int SP_INVALID_PARAMETER    = 16;
    public static final int SP_MEM_ACCESS_ERROR = 17;
    public static final int SP_VERSION_NOT_SUPPORTED    = 18;
    public static final int SP_OS_NOT_SUPPORTED         = 19;
    public static final int SP_QUERY_TOO_LONG           = 20;
    public static final int SP_INVALID_COMMAND          = 21;

    public static final int SP_MEM_ALIGNMENT_ERROR  = 29;
    public static final int SP_DRIVER_IS_BUSY   = 30;
    public static final int SP_PORT_ALLOCATION_FAILURE  = 31;
    public static final int SP_PORT_RELEASE_FAILURE     = 32;
    public static final int SP_ACQUIRE_PORT_TIMEOUT = 39;

    public static final int SP_SIGNAL_NOT_SUPPORTED     = 42;


    public static final int SP_UNKNOWN_MACHINE          = 44;
    public static final int SP_SYS_API_ERROR            = 45;
    public static final int SP_UNIT_IS_BUSY             = 46;
    public static final int SP_INVALID_PORT_TYPE        = 47;
    public static final int SP_INVALID_MACH_TYPE        = 48;
    public static final int SP_INVALID_IRQ_MASK         = 49;
    public static final int SP_INVALID_CONT_METHOD      = 50;

    public static final int SP_INVALID_PORT_FLAGS       = 51;
    public static final int SP_INVALID_LOG_PORT_CFG     = 52;
    public static final int SP_INVALID_OS_TYPE          = 53;
    public static final int SP_INVALID_LOG_PORT_NUM     = 54;
    public static final int SP_INVALID_ROUTER_FLGS      = 56;
    public static final int SP_INIT_NOT_CALLED          = 57;
    public static final int SP_DRVR_TYPE_NOT_SUPPORTED  = 58;
    public static final int SP_FAIL_ON_DRIVER_COMM      = 59;
    public static final int SP_SERVER_PROBABLY_NOT_UP   = 60;
    public static final int SP_UNKNOWN_HOST             = 61;
    public static final int SP_SENDTO_FAILED            = 62;
    public static final int SP_SOCKET_CREATION_FAILED   = 63;
    public static final int SP_NORESOURCES               = 64;
    public static final int SP_BROADCAST_NOT_SUPPORTED      = 65;
    public static final int SP_BAD_SERVER_MESSAGE       = 66;
    public static final int SP_NO_SERVER_RUNNING        = 67;
    public static final int SP_NO_NETWORK               = 68;
    public static final int SP_NO_SERVER_RESPONSE       = 69;
    public static final int SP_NO_LICENSE_AVAILABLE     = 70;
    public static final int SP_INVALID_LICENSE          = 71;
    public static final int SP_INVALID_OPERATION        = 72;
    public static final int SP_BUFFER_TOO_SMALL         = 73;
    public static final int SP_INTERNAL_ERROR           = 74;
    public static final int SP_PACKET_ALREADY_INITIALIZED = 75;
    public static final int SP_PROTOCOL_NOT_INSTALLED      = 76;
    /**
     * Despite its different prefix, this continues the same numbering, one above
     * SP_PROTOCOL_NOT_INSTALLED.
     */
    public static final int TFC_DATA_TOO_LONG              = 77;

    /**
     * The 60 entries follow the declaration order of the 60 codes above, not their values. Up to
     * SP_IO_COMMUNICATIONS_ERROR (13) the position equals the code, but SP_PACKET_TOO_SMALL (15)
     * sits at position 14 and TFC_DATA_TOO_LONG (77) at 59. To find a code's text, count its
     * declaration position.
     */
    public static final String[] ERROR_MESSAGE =
        {
        "NO_ERROR",
        "INVALID_FUNCTION_CODE",
        "INVALID_PACKET",
        "KEY_NOT_FOUND",
        "ACCESS_DENIED",
        "INVALID_MEMORY_ADDRESS",
        "INVALID_ACCESS_CODE",
        "PORT_IS_BUSY",
        "WRITE_NOT_READY",
        "NO_PORT_FOUND",
        "ALREADY_ZERO",
        "DRIVER_OPEN_ERROR",
        "DRIVER_NOT_INSTALLED",
        "IO_COMMUNICATIONS_ERROR",
        "PACKET_TOO_SMALL",
        "INVALID_PARAMETER",
        "MEM_ACCESS_ERROR",
        "VERSION_NOT_SUPPORTED",
        "OS_NOT_SUPPORTED",
        "QUERY_TOO_LONG",
        "INVALID_COMMAND",
        "MEM_ALIGNMENT_ERROR",
        "DRIVER_IS_BUSY",
        "PORT_ALLOCATION_FAILURE",
        "PORT_RELEASE_FAILURE",
        "ACQUIRE_PORT_TIMEOUT",
        "SIGNAL_NOT_SUPPORTED",
        "UNKNOWN_MACHINE",
        "SYS_API_ERROR",
        "UNIT_IS_BUSY",
        "INVALID_PORT_TYPE",
        "INVALID_MACH_TYPE",
        "INVALID_IRQ_MASK",
        "INVALID_CONT_METHOD",
        "INVALID_PORT_FLAGS",
        "INVALID_LOG_PORT_CFG",
        "INVALID_OS_TYPE",
        "INVALID_LOG_PORT_NUM",
        "INVALID_ROUTER_FLGS",
        "INIT_NOT_CALLED",
        "DRVR_TYPE_NOT_SUPPORTED",
        "FAIL_ON_DRIVER_COMM",
        "SERVER_PROBABLY_NOT_UP",
        "UNKNOWN_HOST",
        "SENDTO_FAILED",
        "SOCKET_CREATION_FAILED",
        "NORESOURCES",
        "BROADCAST_NOT_SUPPORTED",
        "BAD_SERVER_MESSAGE",
        "NO_SERVER_RUNNING",
        "NO_NETWORK",
        "NO_SERVER_RESPONSE",
        "NO_LICENSE_AVAILABLE",
        "INVALID_LICENSE",
        "INVALID_OPERATION",
        "BUFFER_TOO_SMALL",
        "INTERNAL_ERROR",
        "PACKET_ALREADY_INITIALIZED",
        "PROTOCOL_NOT_INSTALLED",
        "DATA_STRING_IT_TOO_LONG"};


    // key's physical structure
    public static final int VERSION_CELL = 8;
    /**
     * Cells 8 to 11 each hold one value; no constant here names cells 0 to 7.
     */
    public static final int LEVEL_CELL = 9;
    public static final int PASSWORD_STATUS_CELL = 10;
    public static final int IS_ACTIVED_STATUS_CELL = 11;
    /**
     * The arrays list consecutive cells with no overlap. PASSWORD and HINT take 8 each (16 to 31),
     * and USER_NAME and COMPANY_NAME take 16 each (32 to 63), so COMPANY_NAME ends at the last of
     * the NUM_KEY_CELLS cells. DATE (12 to 15) lies between the single cells and PASSWORD.
     */
    public static final int[] PASSWORD_CELL = {16,17,18,19,20,21,22,23};
    public static final int[] HINT_CELL = {24,25,26,27,28,29,30,31};
    public static final int[] USER_NAME_CELL = {32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47};
    public static final int[] COMPANY_NAME_CELL = {48,49,50,51,52,53,54,55,56,57,58,59,60,61,62,63};
    public static final int[] DATE_CELL  = {12,13,14,15};


    // data type indexes into DATA_TYPES
    public static final int VERSION = 0;
    /**
     * The indexes 0 to 8 select the label at the same position in DATA_TYPES; for example, USER
     * (6) gives "User Name".
     */
    public static final int LEVEL = 1;
    public static final int PASSWORD_STATUS = 2;
    public static final int ACTIVE_STATUS = 3;
    public static final int PASSWORD = 4;
    public static final int HINT = 5;
    public static final int USER = 6;
    public static final int COMPANY = 7;
    public static final int DATE = 8;

    /**
     * The nine labels must stay in the same order as the index constants above. Adding a type
     * means adding a constant and a label at the same position.
     */
    public static final String[] DATA_TYPES = {
        "Software Version Type",
        "Software Level Type",
        "Password Status",
        "Key Initialization Status",
        "Password",
        "Hint",
        "User Name",
        "Company Name",
        "Update Password"
        };

    // Key Operator
    public static final byte READ_ONLY = 1;
    /**
     * READ_WRITE is 0 and READ_ONLY is 1; both are bytes, so they pass to byte parameters without
     * a cast.
     */
    public static final byte READ_WRITE = 0;

    // Empty Cell for program
    public static final int EMPTY_CELL = 65535;



}
