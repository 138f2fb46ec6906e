package rainbow;

import org.apache.log4j.Category;

import lordano.utils.LordaNoException;

/**
 * Reads and writes the registration fields kept in the cells of the hardware key. A field is one
 * cell holding a number, or several cells holding text, two characters a cell.
 */
public class HardwareKeyConnector extends SentinelSuperpro implements RainbowConstants
{
    private static Category m_cat = Category.getInstance("rainbow.HardwareKeyConnector");

    /**
     * The cells of each field, indexed by the data types VERSION to DATE.
     */
    private static final int[][] FIELD_CELLS =
        {
        {VERSION_CELL},
        {LEVEL_CELL},
        {PASSWORD_STATUS_CELL},
        {IS_ACTIVED_STATUS_CELL},
        PASSWORD_CELL,
        HINT_CELL,
        USER_NAME_CELL,
        COMPANY_NAME_CELL,
        DATE_CELL};

    /**
     * The assigned status codes in order. ERROR_MESSAGE skips the unassigned numbers, so the name
     * of a code sits at the code's position here, not at the code itself.
     */
    private static final int[] ERROR_CODES =
        {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13,
        15, 16, 17, 18, 19, 20, 21,
        29, 30, 31, 32,
        39,
        42,
        44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54,
        56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76,
        TFC_DATA_TOO_LONG};

    /**
     * Developer id handed to RNBOsproFindFirstUnit as the unit type. The stand-in key answers any
     * id; a real key answers only the id its vendor assigned.
     */
    private static final int DEVELOPER_ID = 0;

    /**
     * initSpecificData takes no passwords, so it uses the key's write and overwrite passwords,
     * the words patchHdwLicenseKey passes to writeData.
     */
    private static final String[] INIT_PASSWORDS = {"847C","F466","0544"};

    /**
     * One packet for the whole connection; the constructor formats it and ties it to the found
     * key, and every read and write passes it.
     */
    private byte[] m_packet = new byte[API_PACKET_SZ];

    /**
     * Loads the library and finds the key. A failing step throws a LordaNoException with the
     * status as id, its name as message and the failing call as info.
     */
    public HardwareKeyConnector()
    {
        if (!loadLibrary())
        {
            // the natives are not there: calling one would throw an UnsatisfiedLinkError
            throw new LordaNoException(String.valueOf(SP_DRIVER_NOT_INSTALLED),
                                       getErrorName(SP_DRIVER_NOT_INSTALLED),"loadLibrary");
        }
        // Each step needs the one before: format, initialize, then bind to the first key found. A
        // failure stops construction.
        check(RNBOsproFormatPacket(m_packet,API_PACKET_SZ),"RNBOsproFormatPacket");
        check(RNBOsproInitialize(m_packet),"RNBOsproInitialize");
        check(RNBOsproFindFirstUnit(m_packet,DEVELOPER_ID),"RNBOsproFindFirstUnit");
    }

    private static void check(int status, String call)
    {
        if (status != SP_SUCCESS)
        {
            m_cat.error(call+" failed: "+getErrorName(status)+" ("+status+")");
            throw new LordaNoException(String.valueOf(status),getErrorName(status),call);
        }
    }

    private static String getErrorName(int status)
    {
        // Search by value, since codes and positions differ: code 15 sits at position 14, so its
        // name is ERROR_MESSAGE[14].
        for (int i = 0; i < ERROR_CODES.length; i++)
        {
            if (ERROR_CODES[i] == status)
            {
                return ERROR_MESSAGE[i];
            }
        }
        return "UNKNOWN_ERROR";
    }

    /**
     * The cells of field type, or null when a cell can not be read.
     */
    public int[] readData(int type)
    {
        // type must be a data type from VERSION to DATE; any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] cells = FIELD_CELLS[type];
        int[] data = new int[cells.length];
        // One-element array that receives the value of the native read.
        int[] cell = new int[1];
        for (int i = 0; i < cells.length; i++)
        {
            int status = RNBOsproRead(m_packet,cells[i],cell);
            if (status != SP_SUCCESS)
            {
                m_cat.error("Reading cell "+cells[i]+" of "+DATA_TYPES[type]+" failed: "
                            +getErrorName(status));
                // One failed cell discards the cells read before it.
                return null;
            }
            data[i] = cell[0];
        }
        return data;
    }

    /**
     * One cell gives its number as a decimal string. Several cells give text, two characters a
     * cell with the first in the high byte; empty cells and zero bytes are skipped.
     */
    public String decodeIntArray(int[] cells)
    {
        if (cells.length == 1)
        {
            // A one-cell field gives its number even when it holds EMPTY_CELL, which is skipped
            // only in text.
            return String.valueOf(cells[0]);
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < cells.length; i++)
        {
            if (cells[i] == EMPTY_CELL)
            {
                continue;
            }
            // Example: cell 0x4142 gives "A" then "B".
            char high = (char)((cells[i] >> 8) & 0xFF);
            char low = (char)(cells[i] & 0xFF);
            // A zero byte is the padding writeData leaves in the low byte of the last cell of an
            // odd-length text.
            if (high != 0)
            {
                text.append(high);
            }
            if (low != 0)
            {
                text.append(low);
            }
        }
        return text.toString();
    }

    /**
     * Writes data to field type: a number to a one-cell field, text to the others with the unused
     * cells emptied. Data that does not fit gives TFC_DATA_TOO_LONG and nothing is written. One
     * password (hexadecimal) writes; three, the write and two overwrite passwords, overwrite.
     * Returns 0 or the first failing status.
     */
    public int writeData(int type, String data, String[] passwords)
    {
        int[] cells = FIELD_CELLS[type];
        int[] values = new int[cells.length];
        if (cells.length == 1)
        {
            // Text that is not a number, or null, throws here before any cell is written.
            values[0] = Integer.parseInt(data.trim());
            if (values[0] < 0 || values[0] > EMPTY_CELL)
            {
                m_cat.error(DATA_TYPES[type]+": "+data+" does not fit in a cell");
                return TFC_DATA_TOO_LONG;
            }
        }
        else
        {
            // Example: 4 cells hold up to 8 characters; a ninth gives TFC_DATA_TOO_LONG.
            if (data.length() > 2 * cells.length)
            {
                m_cat.error(DATA_TYPES[type]+": "+data.length()+" characters, room for "
                            +2 * cells.length);
                return TFC_DATA_TOO_LONG;
            }
            for (int i = 0; i < cells.length; i++)
            {
                // Cells past the text are emptied, so a shorter value leaves nothing of an older,
                // longer one.
                values[i] = EMPTY_CELL;
                if (2 * i < data.length())
                {
                    // Only the low byte of each character is kept.
                    values[i] = (data.charAt(2 * i) & 0xFF) << 8;
                    if (2 * i + 1 < data.length())
                    {
                        values[i] |= data.charAt(2 * i + 1) & 0xFF;
                    }
                }
            }
        }
        return writeCells(type,values,passwords);
    }

    /**
     * Empties every cell of field type. Returns 0 or the first failing status.
     */
    public int initSpecificData(int type)
    {
        int[] values = new int[FIELD_CELLS[type].length];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = EMPTY_CELL;
        }
        // Three passwords, so the cells are overwritten rather than written.
        return writeCells(type,values,INIT_PASSWORDS);
    }

    private int writeCells(int type, int[] values, String[] passwords)
    {
        int[] cells = FIELD_CELLS[type];
        // Passwords are hexadecimal text; a non-hex one throws NumberFormatException before any
        // cell is written.
        int writePassword = Integer.parseInt(passwords[0],16);
        int overwrite1 = 0;
        int overwrite2 = 0;
        // Three or more passwords overwrite, using the first three; fewer write with the first
        // alone.
        boolean overwrite = passwords.length >= 3;
        if (overwrite)
        {
            overwrite1 = Integer.parseInt(passwords[1],16);
            overwrite2 = Integer.parseInt(passwords[2],16);
        }
        for (int i = 0; i < cells.length; i++)
        {
            int status;
            if (overwrite)
            {
                status = RNBOsproOverwrite(m_packet,cells[i],values[i],writePassword,
                                           overwrite1,overwrite2,READ_WRITE);
            }
            else
            {
                // the write password goes where the signature says checksum
                status = RNBOsproWrite(m_packet,cells[i],values[i],writePassword,READ_WRITE);
            }
            // Stops at the first failing cell; cells already written keep their new values, so a
            // field may be partly written.
            if (status != SP_SUCCESS)
            {
                m_cat.error("Writing cell "+cells[i]+" of "+DATA_TYPES[type]+" failed: "
                            +getErrorName(status));
                return status;
            }
        }
        return SP_SUCCESS;
    }
}
