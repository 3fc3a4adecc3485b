package app.resources;

/**
 * R文件的辅助类
 */
public final class ResourceIds {

    // private construct, never for instance to this class.
    private ResourceIds() {

    }

    /**
     * Ids listed here also appear in styleableAttrs; changing one means changing the array too.
     */
    public static final class AttrIds {

        public static final int attrId0 = 0x7f04008b;

        public static final int attrId1 = 0x7f04008c;

        public static final int attrId2 = 0x7f04008d;

        public static final int attrId3 = 0x7f04008f;

        public static final int attrId4 = 0x7f040090;

        public static final int attrId5 = 0x7f040091;

        public static final int attrId6 = 0x7f040092;

        public static final int attrId7 = 0x7f04011d;

        public static final int attrId8 = 0x7f04011e;

        public static final int attrId9 = 0x7f040120;

        public static final int attrId10 = 0x7f040121;

        public static final int attrId11 = 0x7f040123;

        // private construct, never for instance to this class.
        private AttrIds() {

        }

    }

    public static final class StringIds {

        public static final int stringId0 = 0x7f130010;

        public static final int stringId1 = 0x7f13011c;

        public static final int stringId2 = 0x7f13011d;

        public static final int stringId3 = 0x7f13011e;

        // private construct, never for instance to this class.
        private StringIds() {

        }

    }

    /**
     * Indices into styleableAttrs; each must stay equal to the position of its Id in that array.
     */
    public static final class StyleableIds {

        /**
         * Index 0 and 1 select the two leading 0x0101 entries of styleableAttrs, not an AttrIds
         * value.
         */
        public static final int styleableIndex0 = 0;

        public static final int styleableIndex1 = 1;

        public static final int styleableIndex2 = 2;

        public static final int styleableIndex3 = 3;

        public static final int styleableIndex4 = 4;

        public static final int styleableIndex5 = 5;

        public static final int styleableIndex6 = 6;

        /**
         * Index 7 selects 0x7f04011d, because attrId6 (0x7f040092) is not in styleableAttrs; from
         * here on, index k holds attrId(k-1) rather than attrId(k-2).
         */
        public static final int styleableIndex7 = 7;

        public static final int styleableIndex8 = 8;

        public static final int styleableIndex9 = 9;

        public static final int styleableIndex10 = 10;

        public static final int styleableIndex11 = 11;

        public static final int styleableIndex12 = 12;

        // value of this field is Id array, not a single Id.
        public static final int[] styleableAttrs = new int[]{
                0x0101013f, 0x01010140, 0x7f04008b, 0x7f04008c, 0x7f04008d,
                0x7f04008f, 0x7f040090, 0x7f040091, 0x7f04011d, 0x7f04011e,
                0x7f040120, 0x7f040121, 0x7f040123
        };

        // private construct, never for instance to this class.
        private StyleableIds() {

        }

    }

    public static final class ColorIds {

        public static final int colorId0 = 0x7f060081;

        public static final int colorId1 = 0x7f060082;

        public static final int colorId2 = 0x7f060083;

        public static final int colorId3 = 0x7f060084;

        // private construct, never for instance to this class.
        private ColorIds() {

        }

    }
    public static final class DimenIds {

        public static final int dimenId0 = 0x7f070063;

        public static final int dimenId1 = 0x7f070064;

        public static final int dimenId2 = 0x7f070065;

        // private construct, never for instance to this class.
        private DimenIds() {

        }

    }

}
