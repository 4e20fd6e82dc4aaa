/*
 * Keeps integer constants and arrays of attribute identifiers in public static, non-final fields,
 * so any code may read or reassign them. The arrays group the identifiers into sets, and the
 * numbered fields count from one to ten.
 */
package app.resources;

/**
 *
 * Styleable attribute arrays and index constants.
 *
 */
public abstract class StyleableIds {

    /**
     * The ten numbered fields hold 1 through 10 in ascending order, each equal to its spelled-out
     * number.
     */
    public static int valueOne = 0x1;

    public static int valueTwo = 0x2;

    public static int valueThree = 0x3;

    public static int valueFour = 0x4;

    public static int valueFive = 0x5;

    public static int valueSix = 0x6;

    public static int valueSeven = 0x7;

    public static int valueEight = 0x8;

    public static int valueNine = 0x9;

    public static int valueTen = 0xa;

    /**
     * With no initializer, Java gives this field zero until code assigns it.
     */
    public static int flagUnset;


    public static int[] attrsGroupA = {0x010101a5, 0x0101031f, 0x01010647, 0x7f030030, 0x7f0300c5};

    public static int[] attrsGroupB = {0x7f0300c4, 0x7f03013a};

    public static int[] attrsGroupC = {0x010100b3, 0x7f0300c9, 0x7f0300ca, 0x7f0300cb, 0x7f0300cc, 0x7f0300cd, 0x7f0300ce};


    public static int[] attrsGroupD = {0x7f0300a4, 0x7f0300a5, 0x7f0300a6, 0x7f0300a7, 0x7f0300a8, 0x7f0300a9, 0x7f0300aa};

    public static int[] attrsGroupE = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0300a2, 0x7f0300ab, 0x7f0300ac, 0x7f0300ad, 0x7f030177};

    public static int[] attrsGroupF = {0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513};


    /**
     * Its first entry repeats the first entry of attrsGroupA.
     */
    public static int[] attrsGroupG = {0x010101a5, 0x01010514};

    public static int[] attrsGroupH = {0x010100c4, 0x010100f1, 0x7f030099, 0x7f03009a, 0x7f03009b, 0x7f03009c, 0x7f03009d, 0x7f0300c8, 0x7f030114, 0x7f03012a, 0x7f030138};

}
