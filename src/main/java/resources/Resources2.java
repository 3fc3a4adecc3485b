/*
 * Collects int constants in nested holder classes grouped by kind. Styleable also pairs int arrays
 * with index constants that point into them. None of the classes can be instantiated. The int
 * fields are compile-time constants, so code reading them embeds the values and must be recompiled
 * if one changes, while the arrays are read at run time.
 */
package resources;

public final class Resources2 {

    /**
     * Do not allow instance creation for this class
     */
    private Resources2() {
    }

    /**
     * Each value here also appears in one of Styleable's ATTRS_GROUP arrays. ATTRS_GROUP_1 and
     * ATTRS_GROUP_2 each hold one 0x7f04 value that has no constant here.
     */
    public static final class AttrIds {

        public static final int ATTR_1 = 0x7f040032;

        public static final int ATTR_2 = 0x7f0401d5;

        /**
         * ATTR_3 to ATTR_8 are consecutive, from 0x7f0401d7 to 0x7f0401dc.
         */
        public static final int ATTR_3 = 0x7f0401d7;

        public static final int ATTR_4 = 0x7f0401d8;

        public static final int ATTR_5 = 0x7f0401d9;

        public static final int ATTR_6 = 0x7f0401da;

        public static final int ATTR_7 = 0x7f0401db;

        public static final int ATTR_8 = 0x7f0401dc;

        /**
         * ATTR_9 to ATTR_11 are consecutive, while ATTR_12 lies far above them at 0x7f040490.
         */
        public static final int ATTR_9 = 0x7f0401de;

        public static final int ATTR_10 = 0x7f0401df;

        public static final int ATTR_11 = 0x7f0401e0;

        public static final int ATTR_12 = 0x7f040490;


        /**
         * Do not allow instance creation for this class
         */
        private AttrIds() {
        }
    }

    /**
     * Four values sharing the 0x7f06 high half; they are not all consecutive, so none can be
     * derived from another by offset.
     */
    public static final class ColorIds {

        /**
         * COLOR_1 and COLOR_2 are adjacent, while COLOR_3 and COLOR_4 stand apart.
         */
        public static final int COLOR_1 = 0x7f0602d6;

        public static final int COLOR_2 = 0x7f0602d7;

        public static final int COLOR_3 = 0x7f0602e9;

        public static final int COLOR_4 = 0x7f0602f0;


        /**
         * Do not allow instance creation for this class
         */
        private ColorIds() {
        }
    }

    /**
     * Two consecutive runs: DIMEN_1 to DIMEN_7 at 0x7f070067 to 0x7f07006d, and DIMEN_8 to
     * DIMEN_22 at 0x7f070274 to 0x7f070282.
     */
    public static final class DimenIds {

        public static final int DIMEN_1 = 0x7f070067;

        public static final int DIMEN_2 = 0x7f070068;

        public static final int DIMEN_3 = 0x7f070069;

        public static final int DIMEN_4 = 0x7f07006a;

        public static final int DIMEN_5 = 0x7f07006b;

        public static final int DIMEN_6 = 0x7f07006c;

        public static final int DIMEN_7 = 0x7f07006d;

        public static final int DIMEN_8 = 0x7f070274;

        public static final int DIMEN_9 = 0x7f070275;

        public static final int DIMEN_10 = 0x7f070276;

        public static final int DIMEN_11 = 0x7f070277;

        public static final int DIMEN_12 = 0x7f070278;

        public static final int DIMEN_13 = 0x7f070279;

        public static final int DIMEN_14 = 0x7f07027a;

        public static final int DIMEN_15 = 0x7f07027b;

        public static final int DIMEN_16 = 0x7f07027c;

        public static final int DIMEN_17 = 0x7f07027d;

        public static final int DIMEN_18 = 0x7f07027e;

        public static final int DIMEN_19 = 0x7f07027f;

        public static final int DIMEN_20 = 0x7f070280;

        public static final int DIMEN_21 = 0x7f070281;

        public static final int DIMEN_22 = 0x7f070282;


        /**
         * Do not allow instance creation for this class
         */
        private DimenIds() {
        }
    }

    /**
     * Twelve consecutive values, so DRAWABLE_n is DRAWABLE_1 plus n minus 1; for example,
     * DRAWABLE_12 has low bits 0x15d + 11 = 0x168.
     */
    public static final class DrawableIds {

        public static final int DRAWABLE_1 = 0x7f08015d;

        public static final int DRAWABLE_2 = 0x7f08015e;

        public static final int DRAWABLE_3 = 0x7f08015f;

        public static final int DRAWABLE_4 = 0x7f080160;

        public static final int DRAWABLE_5 = 0x7f080161;

        public static final int DRAWABLE_6 = 0x7f080162;

        public static final int DRAWABLE_7 = 0x7f080163;

        public static final int DRAWABLE_8 = 0x7f080164;

        public static final int DRAWABLE_9 = 0x7f080165;

        public static final int DRAWABLE_10 = 0x7f080166;

        public static final int DRAWABLE_11 = 0x7f080167;

        public static final int DRAWABLE_12 = 0x7f080168;


        /**
         * Do not allow instance creation for this class
         */
        private DrawableIds() {
        }
    }

    /**
     * 28 values in ascending order with gaps. They share the 0x7f0a high half with
     * ViewIds.ButtonIds, but none equals either button value.
     */
    public static final class IdIds {

        public static final int ID_1 = 0x7f0a003e;

        public static final int ID_2 = 0x7f0a0040;

        public static final int ID_3 = 0x7f0a0041;

        public static final int ID_4 = 0x7f0a0049;

        public static final int ID_5 = 0x7f0a004a;

        public static final int ID_6 = 0x7f0a0064;

        public static final int ID_7 = 0x7f0a0080;

        public static final int ID_8 = 0x7f0a00c2;

        public static final int ID_9 = 0x7f0a0149;

        public static final int ID_10 = 0x7f0a0168;

        public static final int ID_11 = 0x7f0a0170;

        public static final int ID_12 = 0x7f0a0185;

        public static final int ID_13 = 0x7f0a018a;

        public static final int ID_14 = 0x7f0a01c7;

        public static final int ID_15 = 0x7f0a01c8;

        public static final int ID_16 = 0x7f0a022c;

        public static final int ID_17 = 0x7f0a0232;

        public static final int ID_18 = 0x7f0a0233;

        public static final int ID_19 = 0x7f0a0234;

        public static final int ID_20 = 0x7f0a0274;

        public static final int ID_21 = 0x7f0a0276;

        public static final int ID_22 = 0x7f0a02f2;

        public static final int ID_23 = 0x7f0a02f3;

        public static final int ID_24 = 0x7f0a02f4;

        public static final int ID_25 = 0x7f0a0305;

        public static final int ID_26 = 0x7f0a0306;

        public static final int ID_27 = 0x7f0a0321;

        public static final int ID_28 = 0x7f0a0322;


        /**
         * Do not allow instance creation for this class
         */
        private IdIds() {
        }
    }

    /**
     * Holds a single constant, like StringIds below.
     */
    public static final class IntegerIds {

        public static final int INTEGER_1 = 0x7f0b0037;


        /**
         * Do not allow instance creation for this class
         */
        private IntegerIds() {
        }
    }

    /**
     * Six consecutive values, from 0x7f0d00c0 to 0x7f0d00c5.
     */
    public static final class LayoutIds {

        public static final int LAYOUT_1 = 0x7f0d00c0;

        public static final int LAYOUT_2 = 0x7f0d00c1;

        public static final int LAYOUT_3 = 0x7f0d00c2;

        public static final int LAYOUT_4 = 0x7f0d00c3;

        public static final int LAYOUT_5 = 0x7f0d00c4;

        public static final int LAYOUT_6 = 0x7f0d00c5;


        /**
         * Do not allow instance creation for this class
         */
        private LayoutIds() {
        }
    }

    public static final class StringIds {

        public static final int STRING_1 = 0x7f1203c6;


        /**
         * Do not allow instance creation for this class
         */
        private StringIds() {
        }
    }

    /**
     * Two consecutive runs: STYLE_1 to STYLE_5 at 0x7f1301f0 to 0x7f1301f4, then STYLE_6 and
     * STYLE_7 at 0x7f130355 and 0x7f130356.
     */
    public static final class StyleIds {

        public static final int STYLE_1 = 0x7f1301f0;

        public static final int STYLE_2 = 0x7f1301f1;

        public static final int STYLE_3 = 0x7f1301f2;

        public static final int STYLE_4 = 0x7f1301f3;

        public static final int STYLE_5 = 0x7f1301f4;

        public static final int STYLE_6 = 0x7f130355;

        public static final int STYLE_7 = 0x7f130356;


        /**
         * Do not allow instance creation for this class
         */
        private StyleIds() {
        }
    }

    /**
     * Each ATTRS_GROUP_n array has a run of GROUP_n_INDEX_k constants whose value is k, covering
     * every position. For example, GROUP_2_INDEX_6 (6) selects ATTRS_GROUP_2[6], which is
     * 0x7f0401dd. The groups reuse the same small numbers, so an index is only meaningful with its
     * own group's array.
     */
    public static final class Styleable {

        /**
         * Indices 0 to 11 cover the twelve entries of ATTRS_GROUP_4.
         */
        public static final int GROUP_4_INDEX_0 = 0x00000000;

        public static final int GROUP_4_INDEX_1 = 0x00000001;

        public static final int GROUP_4_INDEX_2 = 0x00000002;

        public static final int GROUP_4_INDEX_3 = 0x00000003;

        public static final int GROUP_4_INDEX_4 = 0x00000004;

        public static final int GROUP_4_INDEX_5 = 0x00000005;

        public static final int GROUP_4_INDEX_6 = 0x00000006;

        public static final int GROUP_4_INDEX_7 = 0x00000007;

        public static final int GROUP_4_INDEX_8 = 0x00000008;

        public static final int GROUP_4_INDEX_9 = 0x00000009;

        public static final int GROUP_4_INDEX_10 = 0x0000000a;

        public static final int GROUP_4_INDEX_11 = 0x0000000b;

        /**
         * Indices 0 and 1 cover the two entries of ATTRS_GROUP_5.
         */
        public static final int GROUP_5_INDEX_0 = 0x00000000;

        public static final int GROUP_5_INDEX_1 = 0x00000001;

        /**
         * Indices 0 to 4 cover the five entries of ATTRS_GROUP_1.
         */
        public static final int GROUP_1_INDEX_0 = 0x00000000;

        public static final int GROUP_1_INDEX_1 = 0x00000001;

        public static final int GROUP_1_INDEX_2 = 0x00000002;

        public static final int GROUP_1_INDEX_3 = 0x00000003;

        public static final int GROUP_1_INDEX_4 = 0x00000004;

        /**
         * Indices 0 to 6 cover the seven entries of ATTRS_GROUP_2.
         */
        public static final int GROUP_2_INDEX_0 = 0x00000000;

        public static final int GROUP_2_INDEX_1 = 0x00000001;

        public static final int GROUP_2_INDEX_2 = 0x00000002;

        public static final int GROUP_2_INDEX_3 = 0x00000003;

        public static final int GROUP_2_INDEX_4 = 0x00000004;

        public static final int GROUP_2_INDEX_5 = 0x00000005;

        public static final int GROUP_2_INDEX_6 = 0x00000006;

        /**
         * Indices 0 to 9 cover the ten entries of ATTRS_GROUP_3.
         */
        public static final int GROUP_3_INDEX_0 = 0x00000000;

        public static final int GROUP_3_INDEX_1 = 0x00000001;

        public static final int GROUP_3_INDEX_2 = 0x00000002;

        public static final int GROUP_3_INDEX_3 = 0x00000003;

        public static final int GROUP_3_INDEX_4 = 0x00000004;

        public static final int GROUP_3_INDEX_5 = 0x00000005;

        public static final int GROUP_3_INDEX_6 = 0x00000006;

        public static final int GROUP_3_INDEX_7 = 0x00000007;

        public static final int GROUP_3_INDEX_8 = 0x00000008;

        public static final int GROUP_3_INDEX_9 = 0x00000009;

        /**
         * Values ascend, as in every ATTRS_GROUP array. Entry 3 is ATTR_1, while 0x7f040240 has no
         * AttrIds constant.
         */
        public static final int[] ATTRS_GROUP_1 = new int[]{
                0x010101a5, 0x0101031f, 0x01010647, 0x7f040032, 0x7f040240
        };

        /**
         * Entries 0 to 5 are ATTR_3 to ATTR_8; the last entry, 0x7f0401dd, has no AttrIds
         * constant.
         */
        public static final int[] ATTRS_GROUP_2 = new int[]{
                0x7f0401d7, 0x7f0401d8, 0x7f0401d9, 0x7f0401da, 0x7f0401db, 0x7f0401dc,
                0x7f0401dd
        };

        /**
         * Entry 5 is ATTR_2, and entries 6 to 9 are ATTR_9 to ATTR_12, after five values in the
         * 0x0101 range.
         */
        public static final int[] ATTRS_GROUP_3 = new int[]{
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0401d5, 0x7f0401de,
                0x7f0401df, 0x7f0401e0, 0x7f040490
        };

        /**
         * Holds only values with the 0x0101 high half, none of which has a named constant in this
         * class.
         */
        public static final int[] ATTRS_GROUP_4 = new int[]{
                0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
                0x01010510, 0x01010511, 0x01010512, 0x01010513
        };

        /**
         * Its first entry, 0x010101a5, is also ATTRS_GROUP_1[0].
         */
        public static final int[] ATTRS_GROUP_5 = new int[]{
                0x010101a5, 0x01010514
        };

        /**
         * Do not allow instance creation for this class
         */
        private Styleable() {
        }
    }
}
