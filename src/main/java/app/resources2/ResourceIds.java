/*
 * Collects Android resource ids as int constants, one nested holder per resource type, plus
 * styleable int arrays paired with index constants giving each attribute's position. Nothing here
 * runs; callers look values up by name, and because the ints are compile-time constants javac
 * copies them into the code using them, so a changed value only takes effect once that code is
 * recompiled.
 */
package app.resources2;

// Constants are named after the resource id they hold.
public final class ResourceIds
{
  /**
   * Private so the holder is never instantiated; every member is static.
   */
  private ResourceIds() {}

  /**
   * Every constant here carries the 0x7f04 prefix; ids starting 0x7f belong to the app's own
   * package, ids starting 0x01 to the Android platform.
   */
  public static final class AttrIds
  {
    /**
     * Several of these reappear as elements of the StyleableIds arrays, where the same id is
     * addressed by position instead of by name.
     */
    public static final int ATTR_7F040032 = 0x7f040032;
    public static final int ATTR_7F040127 = 0x7f040127;
    public static final int ATTR_7F0401D5 = 0x7f0401d5;
    public static final int ATTR_7F0401D7 = 0x7f0401d7;
    public static final int ATTR_7F0401D8 = 0x7f0401d8;
    public static final int ATTR_7F0401D9 = 0x7f0401d9;
    public static final int ATTR_7F0401DA = 0x7f0401da;
    public static final int ATTR_7F0401DB = 0x7f0401db;
    public static final int ATTR_7F0401DC = 0x7f0401dc;
    public static final int ATTR_7F0401DE = 0x7f0401de;
    public static final int ATTR_7F0401DF = 0x7f0401df;
    public static final int ATTR_7F0401E0 = 0x7f0401e0;
    public static final int ATTR_7F04023F = 0x7f04023f;
    public static final int ATTR_7F04024A = 0x7f04024a;
    public static final int ATTR_7F04024B = 0x7f04024b;
    public static final int ATTR_7F04024C = 0x7f04024c;
    public static final int ATTR_7F04027D = 0x7f04027d;
    public static final int ATTR_7F040287 = 0x7f040287;
    public static final int ATTR_7F040288 = 0x7f040288;
    public static final int ATTR_7F0403D0 = 0x7f0403d0;
    public static final int ATTR_7F040490 = 0x7f040490;

    private AttrIds(){}
  }

  /**
   * All four flags share the 0x7f06 prefix; their low parts are not consecutive, so gaps are
   * expected.
   */
  public static final class BoolIds
  {
    public static final int BOOL_7F0602D6 = 0x7f0602d6;
    public static final int BOOL_7F0602D7 = 0x7f0602d7;
    public static final int BOOL_7F0602E9 = 0x7f0602e9;
    public static final int BOOL_7F0602F0 = 0x7f0602f0;

    private BoolIds(){}
  }

  /**
   * Every dimen id here has the 0x7f07 prefix and falls in one of two consecutive runs.
   */
  public static final class DimenIds
  {
    /**
     * First run: seven ids from 0x7f070067 to 0x7f07006d.
     */
    public static final int DIMEN_7F070067 = 0x7f070067;
    public static final int DIMEN_7F070068 = 0x7f070068;
    public static final int DIMEN_7F070069 = 0x7f070069;
    public static final int DIMEN_7F07006A = 0x7f07006a;
    public static final int DIMEN_7F07006B = 0x7f07006b;
    public static final int DIMEN_7F07006C = 0x7f07006c;
    public static final int DIMEN_7F07006D = 0x7f07006d;
    /**
     * Second run: fifteen ids from 0x7f070274 to 0x7f070282.
     */
    public static final int DIMEN_7F070274 = 0x7f070274;
    public static final int DIMEN_7F070275 = 0x7f070275;
    public static final int DIMEN_7F070276 = 0x7f070276;
    public static final int DIMEN_7F070277 = 0x7f070277;
    public static final int DIMEN_7F070278 = 0x7f070278;
    public static final int DIMEN_7F070279 = 0x7f070279;
    public static final int DIMEN_7F07027A = 0x7f07027a;
    public static final int DIMEN_7F07027B = 0x7f07027b;
    public static final int DIMEN_7F07027C = 0x7f07027c;
    public static final int DIMEN_7F07027D = 0x7f07027d;
    public static final int DIMEN_7F07027E = 0x7f07027e;
    public static final int DIMEN_7F07027F = 0x7f07027f;
    public static final int DIMEN_7F070280 = 0x7f070280;
    public static final int DIMEN_7F070281 = 0x7f070281;
    public static final int DIMEN_7F070282 = 0x7f070282;

    private DimenIds(){}
  }

  /**
   * Written in decimal, unlike the hex groups, while the name still spells the value in hex, e.g.
   * 2131231069 is 0x7f08015d.
   */
  public static final class DrawableIds
  {
    /**
     * Twelve consecutive ids, 0x7f08015d through 0x7f080168, each one greater than the last in
     * both notations.
     */
    public static final int DRAWABLE_7F08015D=2131231069;
    public static final int DRAWABLE_7F08015E=2131231070;
    public static final int DRAWABLE_7F08015F=2131231071;
    public static final int DRAWABLE_7F080160=2131231072;
    public static final int DRAWABLE_7F080161=2131231073;
    public static final int DRAWABLE_7F080162=2131231074;
    public static final int DRAWABLE_7F080163=2131231075;
    public static final int DRAWABLE_7F080164=2131231076;
    public static final int DRAWABLE_7F080165=2131231077;
    public static final int DRAWABLE_7F080166=2131231078;
    public static final int DRAWABLE_7F080167=2131231079;
    public static final int DRAWABLE_7F080168=2131231080;

    private DrawableIds(){}
  }

  /**
   * Declared out of numeric order, with low ids interleaved among the higher ones; order has no
   * effect on values, so search by name rather than position.
   */
  public static final class ViewIds
  {
    public static final int VIEW_7F0A002B = 0x7f0a002b;
    public static final int VIEW_7F0A002C = 0x7f0a002c;
    public static final int VIEW_7F0A002D = 0x7f0a002d;
    public static final int VIEW_7F0A002E = 0x7f0a002e;
    public static final int VIEW_7F0A002F = 0x7f0a002f;
    public static final int VIEW_7F0A0030 = 0x7f0a0030;
    public static final int VIEW_7F0A0031 = 0x7f0a0031;
    public static final int VIEW_7F0A003E = 0x7f0a003e;
    public static final int VIEW_7F0A0040 = 0x7f0a0040;
    public static final int VIEW_7F0A0041 = 0x7f0a0041;
    public static final int VIEW_7F0A0049 = 0x7f0a0049;
    public static final int VIEW_7F0A004A = 0x7f0a004a;
    public static final int VIEW_7F0A0064 = 0x7f0a0064;
    public static final int VIEW_7F0A0080 = 0x7f0a0080;
    public static final int VIEW_7F0A0081 = 0x7f0a0081;
    public static final int VIEW_7F0A00C2 = 0x7f0a00c2;
    public static final int VIEW_7F0A0103 = 0x7f0a0103;
    public static final int VIEW_7F0A012A = 0x7f0a012a;
    public static final int VIEW_7F0A0149 = 0x7f0a0149;
    public static final int VIEW_7F0A0168 = 0x7f0a0168;
    public static final int VIEW_7F0A0170 = 0x7f0a0170;
    public static final int VIEW_7F0A0185 = 0x7f0a0185;
    public static final int VIEW_7F0A018A = 0x7f0a018a;
    public static final int VIEW_7F0A01C1 = 0x7f0a01c1;
    public static final int VIEW_7F0A01C7 = 0x7f0a01c7;
    public static final int VIEW_7F0A01C8 = 0x7f0a01c8;
    /**
     * From here the low ids alternate with the high ones, one of each per pair of lines.
     */
    public static final int VIEW_7F0A0011 = 0x7f0a0011;
    public static final int VIEW_7F0A022B = 0x7f0a022b;
    public static final int VIEW_7F0A0012 = 0x7f0a0012;
    public static final int VIEW_7F0A022C = 0x7f0a022c;
    public static final int VIEW_7F0A0013 = 0x7f0a0013;
    public static final int VIEW_7F0A0232 = 0x7f0a0232;
    public static final int VIEW_7F0A0014 = 0x7f0a0014;
    public static final int VIEW_7F0A0233 = 0x7f0a0233;
    public static final int VIEW_7F0A0015 = 0x7f0a0015;
    public static final int VIEW_7F0A0234 = 0x7f0a0234;
    public static final int VIEW_7F0A0016 = 0x7f0a0016;
    public static final int VIEW_7F0A0272 = 0x7f0a0272;
    public static final int VIEW_7F0A0017 = 0x7f0a0017;
    public static final int VIEW_7F0A0274 = 0x7f0a0274;
    public static final int VIEW_7F0A0018 = 0x7f0a0018;
    public static final int VIEW_7F0A0276 = 0x7f0a0276;
    public static final int VIEW_7F0A0019 = 0x7f0a0019;
    public static final int VIEW_7F0A02D8 = 0x7f0a02d8;
    public static final int VIEW_7F0A001A = 0x7f0a001a;
    public static final int VIEW_7F0A02E9 = 0x7f0a02e9;
    public static final int VIEW_7F0A001B = 0x7f0a001b;
    public static final int VIEW_7F0A02EA = 0x7f0a02ea;
    public static final int VIEW_7F0A001C = 0x7f0a001c;
    public static final int VIEW_7F0A02EB = 0x7f0a02eb;
    public static final int VIEW_7F0A001D = 0x7f0a001d;
    public static final int VIEW_7F0A02EC = 0x7f0a02ec;
    public static final int VIEW_7F0A001E = 0x7f0a001e;
    public static final int VIEW_7F0A02F0 = 0x7f0a02f0;
    public static final int VIEW_7F0A001F = 0x7f0a001f;
    public static final int VIEW_7F0A02F2 = 0x7f0a02f2;
    public static final int VIEW_7F0A0020 = 0x7f0a0020;
    public static final int VIEW_7F0A02F3 = 0x7f0a02f3;
    public static final int VIEW_7F0A0021 = 0x7f0a0021;
    public static final int VIEW_7F0A02F4 = 0x7f0a02f4;
    public static final int VIEW_7F0A0022 = 0x7f0a0022;
    public static final int VIEW_7F0A0305 = 0x7f0a0305;
    public static final int VIEW_7F0A0023 = 0x7f0a0023;
    public static final int VIEW_7F0A0306 = 0x7f0a0306;
    public static final int VIEW_7F0A0024 = 0x7f0a0024;
    public static final int VIEW_7F0A0321 = 0x7f0a0321;
    public static final int VIEW_7F0A0025 = 0x7f0a0025;
    public static final int VIEW_7F0A0322 = 0x7f0a0322;
    public static final int VIEW_7F0A0026 = 0x7f0a0026;
    public static final int VIEW_7F0A0330 = 0x7f0a0330;
    public static final int VIEW_7F0A0027 = 0x7f0a0027;
    /**
     * Together with VIEW_7F0A002B to VIEW_7F0A0031 at the top, these complete an unbroken run from
     * 0x7f0a0011 to 0x7f0a0031.
     */
    public static final int VIEW_7F0A0028 = 0x7f0a0028;
    public static final int VIEW_7F0A0029 = 0x7f0a0029;
    public static final int VIEW_7F0A002A = 0x7f0a002a;

    private ViewIds(){}
  }

  /**
   * A single layout id, prefix 0x7f0b.
   */
  public static final class LayoutIds
  {
    public static final int LAYOUT_7F0B0037 = 0x7f0b0037;

    private LayoutIds(){}
  }

  /**
   * Decimal like DrawableIds: 2131558468 is 0x7f0d0044, and the other six run 0x7f0d00c0 through
   * 0x7f0d00c5.
   */
  public static final class MenuIds
  {
    public static final int MENU_7F0D0044=2131558468;
    public static final int MENU_7F0D00C0=2131558592;
    public static final int MENU_7F0D00C1=2131558593;
    public static final int MENU_7F0D00C2=2131558594;
    public static final int MENU_7F0D00C3=2131558595;
    public static final int MENU_7F0D00C4=2131558596;
    public static final int MENU_7F0D00C5=2131558597;

    private MenuIds(){}
  }

  public static final class StringIds
  {
    /**
     * 2131887046 is 0x7f1203c6, the only string id kept here.
     */
    public static final int STRING_7F1203C6=2131887046;

    private StringIds(){}
  }

  /**
   * Prefix 0x7f13 for all eight; five consecutive ids 0x7f1301f0 to 0x7f1301f4, then three
   * scattered ones.
   */
  public static final class StyleIds
  {
    public static final int STYLE_7F1301F0 = 0x7f1301f0;
    public static final int STYLE_7F1301F1 = 0x7f1301f1;
    public static final int STYLE_7F1301F2 = 0x7f1301f2;
    public static final int STYLE_7F1301F3 = 0x7f1301f3;
    public static final int STYLE_7F1301F4 = 0x7f1301f4;
    public static final int STYLE_7F130355 = 0x7f130355;
    public static final int STYLE_7F130356 = 0x7f130356;
    public static final int STYLE_7F130467 = 0x7f130467;

    private StyleIds(){}
  }

  // Each array is followed by the positions of its attributes.
  public static final class StyleableIds
  {
    /**
     * Each array lists attribute ids in ascending numeric order and is named after its lowest 0x7f
     * entry, or its lowest entry when none starts with 0x7f; here 0x7f040032 is at index 3, after
     * three platform attributes.
     */
    public static final int[] STYLEABLE_7F040032=new int[] {
      0x010101a5,
      0x0101031f,
      0x01010647,
      0x7f040032,
      0x7f040240,
    };

    /**
     * INDEX_n always equals n and is a position in this one array; inserting an attribute shifts
     * every later index, so renumber these with it.
     */
    public static final int STYLEABLE_7F040032_INDEX_0 = 0;
    public static final int STYLEABLE_7F040032_INDEX_1 = 1;
    public static final int STYLEABLE_7F040032_INDEX_2 = 2;
    public static final int STYLEABLE_7F040032_INDEX_3 = 3;
    public static final int STYLEABLE_7F040032_INDEX_4 = 4;

    /**
     * Two app attributes, both also in AttrIds, so INDEX_0 reads 0x7f04023f and INDEX_1 reads
     * 0x7f0403d0.
     */
    public static final int[] STYLEABLE_7F04023F=new int[] {
      0x7f04023f,
      0x7f0403d0,
    };

    public static final int STYLEABLE_7F04023F_INDEX_0 = 0;
    public static final int STYLEABLE_7F04023F_INDEX_1 = 1;

    /**
     * One platform attribute sorts first, so the attribute the array is named after sits at
     * INDEX_1, not INDEX_0.
     */
    public static final int[] STYLEABLE_7F04024A=new int[] {
      0x010100b3,
      0x7f04024a,
      0x7f04024b,
      0x7f04024c,
      0x7f04027d,
      0x7f040287,
      0x7f040288,
    };

    /**
     * INDEX_0 is the platform attribute 0x010100b3; INDEX_1 to INDEX_6 are the six app attributes
     * in ascending order.
     */
    public static final int STYLEABLE_7F04024A_INDEX_0 = 0;
    public static final int STYLEABLE_7F04024A_INDEX_1 = 1;
    public static final int STYLEABLE_7F04024A_INDEX_2 = 2;
    public static final int STYLEABLE_7F04024A_INDEX_3 = 3;
    public static final int STYLEABLE_7F04024A_INDEX_4 = 4;
    public static final int STYLEABLE_7F04024A_INDEX_5 = 5;
    public static final int STYLEABLE_7F04024A_INDEX_6 = 6;

    /**
     * Seven consecutive app attributes 0x7f0401d7 to 0x7f0401dd; the last has no AttrIds constant,
     * so not every element is named there.
     */
    public static final int[] STYLEABLE_7F0401D7=new int[] {
      0x7f0401d7,
      0x7f0401d8,
      0x7f0401d9,
      0x7f0401da,
      0x7f0401db,
      0x7f0401dc,
      0x7f0401dd,
    };

    /**
     * Positions line up with the ids, e.g. INDEX_4 addresses 0x7f0401db.
     */
    public static final int STYLEABLE_7F0401D7_INDEX_0 = 0;
    public static final int STYLEABLE_7F0401D7_INDEX_1 = 1;
    public static final int STYLEABLE_7F0401D7_INDEX_2 = 2;
    public static final int STYLEABLE_7F0401D7_INDEX_3 = 3;
    public static final int STYLEABLE_7F0401D7_INDEX_4 = 4;
    public static final int STYLEABLE_7F0401D7_INDEX_5 = 5;
    public static final int STYLEABLE_7F0401D7_INDEX_6 = 6;

    /**
     * Five platform attributes come first, so the named attribute 0x7f0401d5 is INDEX_5 and
     * 0x7f040490 closes the array at INDEX_9.
     */
    public static final int[] STYLEABLE_7F0401D5=new int[] {
      0x01010532,
      0x01010533,
      0x0101053f,
      0x0101056f,
      0x01010570,
      0x7f0401d5,
      0x7f0401de,
      0x7f0401df,
      0x7f0401e0,
      0x7f040490,
    };

    /**
     * INDEX_0 to INDEX_4 read the platform attributes, INDEX_5 to INDEX_9 the app ones.
     */
    public static final int STYLEABLE_7F0401D5_INDEX_0 = 0;
    public static final int STYLEABLE_7F0401D5_INDEX_1 = 1;
    public static final int STYLEABLE_7F0401D5_INDEX_2 = 2;
    public static final int STYLEABLE_7F0401D5_INDEX_3 = 3;
    public static final int STYLEABLE_7F0401D5_INDEX_4 = 4;
    public static final int STYLEABLE_7F0401D5_INDEX_5 = 5;
    public static final int STYLEABLE_7F0401D5_INDEX_6 = 6;
    public static final int STYLEABLE_7F0401D5_INDEX_7 = 7;
    public static final int STYLEABLE_7F0401D5_INDEX_8 = 8;
    public static final int STYLEABLE_7F0401D5_INDEX_9 = 9;

    /**
     * Holds platform attributes only, so it takes its name from its first entry; twelve elements
     * give indexes 0 through 11.
     */
    public static final int[] STYLEABLE_0101019D=new int[] {
      0x0101019d,
      0x0101019e,
      0x010101a1,
      0x010101a2,
      0x010101a3,
      0x010101a4,
      0x01010201,
      0x0101020b,
      0x01010510,
      0x01010511,
      0x01010512,
      0x01010513,
    };

    /**
     * Each INDEX_n is n; INDEX_11 reads 0x01010513, the last element.
     */
    public static final int STYLEABLE_0101019D_INDEX_0 = 0;
    public static final int STYLEABLE_0101019D_INDEX_1 = 1;
    public static final int STYLEABLE_0101019D_INDEX_2 = 2;
    public static final int STYLEABLE_0101019D_INDEX_3 = 3;
    public static final int STYLEABLE_0101019D_INDEX_4 = 4;
    public static final int STYLEABLE_0101019D_INDEX_5 = 5;
    public static final int STYLEABLE_0101019D_INDEX_6 = 6;
    public static final int STYLEABLE_0101019D_INDEX_7 = 7;
    public static final int STYLEABLE_0101019D_INDEX_8 = 8;
    public static final int STYLEABLE_0101019D_INDEX_9 = 9;
    public static final int STYLEABLE_0101019D_INDEX_10 = 10;
    public static final int STYLEABLE_0101019D_INDEX_11 = 11;

    /**
     * 0x010101a5 is also element 0 of STYLEABLE_7F040032; index constants belong to one array each
     * even when their numbers match, so always pair an index with its own array.
     */
    public static final int[] STYLEABLE_010101A5=new int[] {
      0x010101a5,
      0x01010514,
    };

    /**
     * Local to this two-element array: INDEX_1 reads 0x01010514.
     */
    public static final int STYLEABLE_010101A5_INDEX_0 = 0;
    public static final int STYLEABLE_010101A5_INDEX_1 = 1;

    private StyleableIds(){}
  }
}
