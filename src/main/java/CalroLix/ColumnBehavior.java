/*
 * Turns a comma-separated list of mode names into one int of flags in three groups: read modes in
 * bits 16 to 23, update modes in bits 8 to 15 and insert modes in bits 0 to 7. parseNullMode and
 * parseEmptyMode add each named mode, then fill any empty group with their null or empty default.
 * A group with more than one mode set is rejected. The two tables map mode names and flag values
 * in both directions.
 */
package CalroLix;

import java.util.Hashtable;

/**
 * Parses and stores column behavior flags
 */
class ColumnBehavior
{
    /**
     * Keys are upper case; addMode upper-cases its input, so names match in any case.
     */
    private static final Hashtable<String, Integer> modeValues = new Hashtable<String, Integer>();
    private static final Hashtable<Integer, String> modeNames  = new Hashtable<Integer, String>();
    // READASNULL | UPDATETONULL | INSERTASNULL
    public static final ColumnBehavior NULL_MODE  = new ColumnBehavior(65793);
    // READASEMPTY | UPDATETOEMPTY | INSERTASEMPTY
    public static final ColumnBehavior EMPTY_MODE = new ColumnBehavior(131586);

    /**
     * Combined flag bits, set while parsing by addMode and by the defaults in parseMode.
     */
    int flags;
    static {
        modeValues.put("READASNULL", 65536);
        modeValues.put("READASEMPTY", 131072);

        modeValues.put("UPDATETONULL", 256);
        modeValues.put("UPDATETOEMPTY", 512);
        modeValues.put("IGNOREINUPDATE", 1024);

        modeValues.put("INSERTASNULL", 1);
        modeValues.put("INSERTASEMPTY", 2);
        modeValues.put("IGNOREININSERT", 4);

        modeNames.put(65536, "READASNULL");
        modeNames.put(131072, "READASEMPTY");
        modeNames.put(256, "UPDATETONULL");
        modeNames.put(512, "UPDATETOEMPTY");
        modeNames.put(1024, "IGNOREINUPDATE");
        modeNames.put(1, "INSERTASNULL");
        modeNames.put(2, "INSERTASEMPTY");
        modeNames.put(4, "IGNOREININSERT");
    }

    private ColumnBehavior(int flags)
    {
        this.flags = flags;
    }

    /**
     * Parses the modes, using the empty behaviors for groups that are not set
     * @return
     * @throws Exception
     */
    public static ColumnBehavior parseEmptyMode(String mode) throws Exception
    {
        // Null or empty input returns the shared EMPTY_MODE instance instead of a new object.
        if (mode == null || mode.length() <= 0) return EMPTY_MODE;

        return parseMode(mode, new int[]{modeValues.get("READASEMPTY"), modeValues.get("UPDATETOEMPTY"), modeValues.get("INSERTASEMPTY")});
    }

    /**
     * Parses the modes, using the null behaviors for groups that are not set
     * @return
     * @throws Exception
     */
    public static ColumnBehavior parseNullMode(String mode) throws Exception
    {
        if (mode == null || mode.length() <= 0) return NULL_MODE;

        return parseMode(mode, new int[]{modeValues.get("READASNULL"), modeValues.get("UPDATETONULL"), modeValues.get("INSERTASNULL")});
    }

    private static ColumnBehavior parseMode(String mode, int[] defaults) throws Exception
    {
        ColumnBehavior  result = new ColumnBehavior(0);
        int insertFlags, updateFlags, readFlags;

        // Example: parseEmptyMode("ReadAsNull,IgnoreInInsert") sets 65536 and 4; the update group
        // is empty, so 512 is added, giving 66052.
        result.addModes(mode);
        // generate error on multiple settings
        if ((readFlags = result.getReadFlags()) == 0)
        {
            result.flags |= defaults[0];
        }
        else if (countBits(readFlags) > 1)
        {
            // Two modes in one group, such as ReadAsNull with ReadAsEmpty, give read bits 3, which
            // has two set bits, and are rejected.
            throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are ReadAsNull and ReadAsEmpty.", new Object[0]);
        }
        if ((updateFlags = result.getUpdateFlags()) == 0)
        {
            result.flags |= defaults[1];
        }
        else if (countBits(updateFlags) > 1)
        {
            throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are UpdateToNull, UpdateToEmpty, and IgnoreInUpdate.", new Object[0]);
        }
        if ((insertFlags = result.getInsertFlags()) == 0)
        {
            result.flags |= defaults[2];
        }
        else if (countBits(insertFlags) > 1)
        {
            throw ErrorFactory.create("ConnectionException", "Only one value can be specified. Possible values are InsertAsNull, InsertAsEmpty, and IgnoreInInsert.", new Object[0]);
        }

        return result;
    }

    private static int countBits(int i)
    {
        int result = 0;
        while (i != 0)
        {
            // Each step clears the lowest set bit, so the loop runs once per set bit; for example
            // 3 becomes 2 then 0, giving 2.
            i = i & (i - 1);
            result++;
        }
        return result;
    }

    public void addModes(String modes) throws Exception {
      // Entries are added in order, and the first unknown name throws with flags already partly
      // set.
      String[] flags = StringUtils.split(modes, true, ',');
      for (String flag : flags) {
        addMode(flag);
      }
    }

    private void addMode(String mode) throws Exception
    {
        String upperMode = mode.toUpperCase();
        if (!modeValues.containsKey(upperMode))
        {
            throw ErrorFactory.create("ConnectionException", "Unknown mode encountered: [{0}]", new Object[] { mode });
        }
        // Flags are ORed, so naming the same mode twice sets one bit and is not an error.
        flags |= modeValues.get(upperMode);
    }

    private int getUpdateFlags()
    {
        // Shifting down makes each group a small value; for example UPDATETOEMPTY, 512, gives 2.
        return (flags>>8) & 255;
    }

    private int getInsertFlags()
    {
        return flags & 255;
    }

    private int getReadFlags()
    {
        return (flags>>16) & 255;
    }

    public String getUpdateName()
    {
        // Mask 65280 keeps the update bits unshifted so they match a modeNames key, for example
        // 512 gives UPDATETOEMPTY; a combination with no single name gives null.
        return modeNames.get(flags & 65280);
    }

    public String getInsertName()
    {
        // Insert bits already sit in the low byte, so 4 gives IGNOREININSERT.
        return modeNames.get(flags & 255);
    }
}
