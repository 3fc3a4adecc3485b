/*
 * Holds a second set of fixed resource identifiers, laid out in the same nested classes as
 * AppResources; most values are equal, but some names are shifted. AttrIds, BoolIds and DimenIds
 * each hold extra numbers, so the same letter can carry a different number in the two classes,
 * while colors, layouts, drawables, mipmaps and strings match name for name. In StyleableIds, the
 * plain int constants index the arrays of the same class, and a few names that are index constants
 * in AppResources are arrays here. Code that moves between the two classes has to match members by
 * value, not by name.
 */
package app.res.compat;

/**
 * The int members are compile-time constants that javac copies into each reader, so callers must
 * be recompiled to see a changed number.
 */
public final class CompatResources {
    private CompatResources() {}

    /**
     * attrB (2130968947) and attrC (2130968957) have no equal in AppResources.AttrIds. From attrD
     * on, each name here carries the number AppResources gives to the letter two places earlier;
     * for example, attrD equals AppResources attrB, and attrN equals AppResources attrL.
     */
    public static final class AttrIds {
        public static final int attrA = 2130968626;
        public static final int attrB = 2130968947;
        /**
         * attrC is the single entry of styleableArrayG below, so that one-element array reads only
         * this attribute, at index 0.
         */
        public static final int attrC = 2130968957;
        public static final int attrD = 2130969045;
        public static final int attrE = 2130969047;
        public static final int attrF = 2130969048;
        public static final int attrG = 2130969049;
        public static final int attrH = 2130969050;
        public static final int attrI = 2130969051;
        public static final int attrJ = 2130969052;
        public static final int attrK = 2130969054;
        public static final int attrL = 2130969055;
        public static final int attrM = 2130969056;
        public static final int attrN = 2130969744;

        private AttrIds() {}
    }

    /**
     * boolA and boolB are numbers that AppResources lacks; boolC and boolD equal AppResources
     * boolA and boolB, so these letters are shifted by two.
     */
    public static final class BoolIds {

        public static final int boolA = 2131099763;
        public static final int boolB = 2131099764;
        public static final int boolC = 2131100374;
        public static final int boolD = 2131100375;

        private BoolIds() {}
    }

    /**
     * dimenH (2131165294) extends the first consecutive run to eight values. From dimenI on, each
     * name equals the AppResources dimension one letter earlier; for example, dimenW here is
     * 2131165826, which is AppResources dimenV.
     */
    public static final class DimenIds {

        public static final int dimenA = 2131165287;
        public static final int dimenB = 2131165288;
        public static final int dimenC = 2131165289;
        public static final int dimenD = 2131165290;
        public static final int dimenE = 2131165291;
        public static final int dimenF = 2131165292;
        public static final int dimenG = 2131165293;
        public static final int dimenH = 2131165294;
        public static final int dimenI = 2131165812;
        public static final int dimenJ = 2131165813;
        public static final int dimenK = 2131165814;
        public static final int dimenL = 2131165815;
        public static final int dimenM = 2131165816;
        public static final int dimenN = 2131165817;
        public static final int dimenO = 2131165818;
        public static final int dimenP = 2131165819;
        public static final int dimenQ = 2131165820;
        public static final int dimenR = 2131165821;
        public static final int dimenS = 2131165822;
        public static final int dimenT = 2131165823;
        public static final int dimenU = 2131165824;
        public static final int dimenV = 2131165825;
        public static final int dimenW = 2131165826;

        private DimenIds() {}
    }

    /**
     * Same twelve names and numbers as AppResources.ColorIds.
     */
    public static final class ColorIds {

        public static final int colorA = 2131231069;
        public static final int colorB = 2131231070;
        public static final int colorC = 2131231071;
        public static final int colorD = 2131231072;
        public static final int colorE = 2131231073;
        public static final int colorF = 2131231074;
        public static final int colorG = 2131231075;
        public static final int colorH = 2131231076;
        public static final int colorI = 2131231077;
        public static final int colorJ = 2131231078;
        public static final int colorK = 2131231079;
        public static final int colorL = 2131231080;

        private ColorIds() {}
    }

    /**
     * Same names and numbers as AppResources.ViewIds, except that idSmallP0, idSmallQ0 and
     * idSmallR0 are absent. idSmallP, idSmallQ and idSmallR, without the trailing 0, are still
     * present with equal values.
     */
    public static final class ViewIds {

        public static final int idA = 2131361835;
        public static final int idB = 2131361836;
        public static final int idC = 2131361837;
        public static final int idD = 2131361838;
        public static final int idE = 2131361839;
        public static final int idF = 2131361840;
        public static final int idG = 2131361841;
        public static final int idH = 2131361854;
        public static final int idI = 2131361856;
        public static final int idJ = 2131361857;
        public static final int idK = 2131361865;
        public static final int idL = 2131361866;
        public static final int idM = 2131361892;
        public static final int idN = 2131361920;
        public static final int idO = 2131361986;
        public static final int idP = 2131362051;
        public static final int idQ = 2131362121;
        public static final int idR = 2131362152;
        public static final int idS = 2131362160;
        public static final int idT = 2131362181;
        public static final int idU = 2131362186;
        public static final int idV = 2131362247;
        public static final int idW = 2131362248;
        public static final int idX = 2131362348;
        public static final int idY = 2131362354;
        public static final int idZ = 2131362355;
        /**
         * As in AppResources, idSmallA to idSmallZ run consecutively from 2131361809, and idA
         * follows idSmallZ directly.
         */
        public static final int idSmallA = 2131361809;
        public static final int idSmallA0 = 2131362356;
        public static final int idSmallB = 2131361810;
        public static final int idSmallB0 = 2131362420;
        public static final int idSmallC = 2131361811;
        public static final int idSmallC0 = 2131362422;
        public static final int idSmallD = 2131361812;
        public static final int idSmallD0 = 2131362537;
        public static final int idSmallE = 2131361813;
        public static final int idSmallE0 = 2131362538;
        public static final int idSmallF = 2131361814;
        public static final int idSmallF0 = 2131362539;
        public static final int idSmallG = 2131361815;
        public static final int idSmallG0 = 2131362540;
        public static final int idSmallH = 2131361816;
        public static final int idSmallH0 = 2131362544;
        public static final int idSmallI = 2131361817;
        public static final int idSmallI0 = 2131362546;
        public static final int idSmallJ = 2131361818;
        public static final int idSmallJ0 = 2131362547;
        public static final int idSmallK = 2131361819;
        public static final int idSmallK0 = 2131362548;
        public static final int idSmallL = 2131361820;
        public static final int idSmallL0 = 2131362565;
        public static final int idSmallM = 2131361821;
        public static final int idSmallM0 = 2131362566;
        public static final int idSmallN = 2131361822;
        public static final int idSmallN0 = 2131362593;
        public static final int idSmallO = 2131361823;
        public static final int idSmallO0 = 2131362594;
        public static final int idSmallP = 2131361824;
        public static final int idSmallQ = 2131361825;
        public static final int idSmallR = 2131361826;
        public static final int idSmallS = 2131361827;
        public static final int idSmallT = 2131361828;
        public static final int idSmallU = 2131361829;
        public static final int idSmallV = 2131361830;
        public static final int idSmallW = 2131361831;
        public static final int idSmallX = 2131361832;
        public static final int idSmallY = 2131361833;
        public static final int idSmallZ = 2131361834;

        private ViewIds() {}
    }

    /**
     * Layouts, drawables, mipmaps and strings below repeat the AppResources values name for name.
     */
    public static final class LayoutIds {

        public static final int layoutA = 2131427383;

        private LayoutIds() {}
    }

    public static final class DrawableIds {

        public static final int drawableA = 2131558468;
        public static final int drawableB = 2131558592;
        public static final int drawableC = 2131558593;
        public static final int drawableD = 2131558594;
        public static final int drawableE = 2131558595;
        public static final int drawableF = 2131558596;
        public static final int drawableG = 2131558597;

        private DrawableIds() {}
    }

    public static final class MipmapIds {

        public static final int mipmapA = 2131887046;

        private MipmapIds() {}
    }

    public static final class StringIds {

        public static final int stringA = 2131952112;
        public static final int stringB = 2131952113;
        public static final int stringC = 2131952114;
        public static final int stringD = 2131952115;
        public static final int stringE = 2131952116;
        public static final int stringF = 2131952469;
        public static final int stringG = 2131952470;

        private StringIds() {}
    }

    /**
     * Index groups restart at 0: styleableC to styleableN cover 0 to 11, the length of
     * styleableArrayB; styleableP and styleableQ cover 0 to 1, the length of styleableArrayO;
     * styleableSmallB to styleableSmallF cover 0 to 4, the length of styleableArrayA;
     * styleableSmallH alone is 0 for the single-entry styleableArrayG; and styleableSmallJ to
     * styleableSmallP cover 0 to 6, the length of styleableSmallI.
     */
    public static final class StyleableIds {

        /**
         * styleableA holds 9, the same value as styleableL, so both names read position 9 of
         * whatever array they are used with; styleableA is not part of the run that starts at
         * styleableC.
         */
        public static final int styleableA = 9;
        public static final int styleableC = 0;
        public static final int styleableD = 1;
        public static final int styleableE = 2;
        public static final int styleableF = 3;
        public static final int styleableG = 4;
        public static final int styleableH = 5;
        public static final int styleableI = 6;
        public static final int styleableJ = 7;
        public static final int styleableK = 8;
        public static final int styleableL = 9;
        public static final int styleableM = 10;
        public static final int styleableN = 11;
        public static final int styleableP = 0;
        public static final int styleableQ = 1;
        public static final int styleableSmallB = 0;
        public static final int styleableSmallC = 1;
        public static final int styleableSmallD = 2;
        public static final int styleableSmallE = 3;
        public static final int styleableSmallF = 4;
        public static final int styleableSmallH = 0;
        /**
         * styleableSmallJ restarts at 0 right after styleableSmallH, because the name
         * styleableSmallI between them is an array here rather than an index.
         */
        public static final int styleableSmallJ = 0;
        public static final int styleableSmallK = 1;
        public static final int styleableSmallL = 2;
        public static final int styleableSmallM = 3;
        public static final int styleableSmallN = 4;
        public static final int styleableSmallO = 5;
        public static final int styleableSmallP = 6;
        /**
         * styleableSmallR to styleableSmallZ cover positions 0 to 8. Used with the ten-entry
         * styleableSmallQ, styleableSmallZ (8) reads 2130969056, which is AttrIds.attrM, and
         * position 9 is reached by none of these names.
         */
        public static final int styleableSmallR = 0;
        public static final int styleableSmallS = 1;
        public static final int styleableSmallT = 2;
        public static final int styleableSmallU = 3;
        public static final int styleableSmallV = 4;
        public static final int styleableSmallW = 5;
        public static final int styleableSmallX = 6;
        public static final int styleableSmallY = 7;
        public static final int styleableSmallZ = 8;
        /**
         * Entry for entry the same as AppResources styleableArrayA; its fourth value, 2130968626,
         * is AttrIds.attrA here too.
         */
        public static final int[] styleableArrayA = new int[] { 16843173, 16843551, 16844359, 2130968626, 2130969152 };
        public static final int[] styleableArrayG = new int[] { 2130968957 };
        /**
         * styleableSmallI and styleableSmallQ are int arrays here, while AppResources.StyleableIds
         * uses those names for plain index constants. Their contents equal AppResources
         * styleableArrayG and styleableArrayO entry for entry.
         */
        public static final int[] styleableSmallI = new int[] { 2130969047, 2130969048, 2130969049, 2130969050, 2130969051,
                2130969052, 2130969053 };
        public static final int[] styleableSmallQ = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144,
                2130969045, 2130969054, 2130969055, 2130969056, 2130969744 };
        /**
         * Holds the same twelve entries as AppResources styleableArrayZ, and styleableArrayO below
         * matches AppResources styleableArrayM, so array names also differ between the two
         * classes.
         */
        public static final int[] styleableArrayB = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171,
                16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        public static final int[] styleableArrayO = new int[] { 16843173, 16844052 };

        private StyleableIds() {}
    }
}
