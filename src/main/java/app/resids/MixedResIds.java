/*
 * Gathers int constants into two groups: hex literals fixed in this source, and values copied from
 * the generated R.id class. The literal group has no link to R, so if resources are regenerated
 * those numbers stay as written while the copied group follows R. Callers only read the static
 * fields, and there are no methods, no mutable state and no call order to keep.
 */
package app.resids;

import com.rensavex.psimage.R;

/**
 * Each literal field is static final with a constant initializer, so it is a compile-time constant
 * that javac copies into calling classes; editing one value means those callers must be recompiled
 * too.
 */
public final class MixedResIds {

    /**
     * Read in the order lowercase letters, uppercase letters, then the same again with suffix 0
     * and with suffix 1, the literal values rise strictly, so no two are equal; for example
     * resIdLowerZ is 0x7f09012d and resIdA is the next value, 0x7f09012e.
     */
    public static final int resIdA = 0x7f09012e;
    /**
     * resIdA0 at 0x7f090324 sits directly after resIdLowerZ0 at 0x7f090323, joining the lowercase
     * and uppercase halves of the suffix-0 series.
     */
    public static final int resIdA0 = 0x7f090324;
    /**
     * The uppercase suffix-1 part starts here at 0x7f09052c, four above resIdLowerZ1 at
     * 0x7f090528.
     */
    public static final int resIdA1 = 0x7f09052c;
    public static final int resIdB = 0x7f09012f;
    public static final int resIdB0 = 0x7f09034b;
    public static final int resIdB1 = 0x7f090532;
    public static final int resIdC = 0x7f090130;
    public static final int resIdC0 = 0x7f090352;
    public static final int resIdC1 = 0x7f09054c;
    public static final int resIdD = 0x7f090131;
    public static final int resIdD0 = 0x7f090357;
    public static final int resIdD1 = 0x7f09054e;
    public static final int resIdE = 0x7f090132;
    public static final int resIdE0 = 0x7f090369;
    public static final int resIdE1 = 0x7f090552;
    public static final int resIdF = 0x7f090133;
    public static final int resIdF0 = 0x7f090387;
    public static final int resIdF1 = 0x7f09057e;
    public static final int resIdG = 0x7f090134;
    public static final int resIdG0 = 0x7f0903ad;
    public static final int resIdG1 = 0x7f09059a;
    public static final int resIdH = 0x7f090135;
    public static final int resIdH0 = 0x7f0903af;
    public static final int resIdH1 = 0x7f090634;
    public static final int resIdI = 0x7f090136;
    public static final int resIdI0 = 0x7f0903b0;
    public static final int resIdI1 = 0x7f090643;
    public static final int resIdJ = 0x7f090137;
    public static final int resIdJ0 = 0x7f0903b5;
    public static final int resIdJ1 = 0x7f090644;
    /**
     * resIdA through resIdJ run without gaps from 0x7f09012e to 0x7f090137, and resIdK then jumps
     * five to 0x7f09013c, so the uppercase base values are ordered but not contiguous.
     */
    public static final int resIdK = 0x7f09013c;
    public static final int resIdK0 = 0x7f0903b6;
    public static final int resIdK1 = 0x7f09064d;
    public static final int resIdL = 0x7f090146;
    public static final int resIdL0 = 0x7f0903b8;
    public static final int resIdL1 = 0x7f090651;
    public static final int resIdM = 0x7f090154;
    public static final int resIdM0 = 0x7f0903bb;
    public static final int resIdM1 = 0x7f09066b;
    public static final int resIdN = 0x7f090164;
    public static final int resIdN0 = 0x7f0903bc;
    public static final int resIdN1 = 0x7f09066c;
    public static final int resIdO = 0x7f090167;
    public static final int resIdO0 = 0x7f0903c0;
    public static final int resIdO1 = 0x7f090674;
    public static final int resIdP = 0x7f090168;
    public static final int resIdP0 = 0x7f0903c4;
    public static final int resIdP1 = 0x7f090677;
    public static final int resIdQ = 0x7f09016e;
    public static final int resIdQ0 = 0x7f0903c8;
    public static final int resIdQ1 = 0x7f090698;
    public static final int resIdR = 0x7f090190;
    public static final int resIdR0 = 0x7f0903cd;
    public static final int resIdR1 = 0x7f0906d4;
    public static final int resIdS = 0x7f090192;
    public static final int resIdS0 = 0x7f0903d1;
    public static final int resIdS1 = 0x7f0906e1;
    /**
     * From resIdT on, the uppercase letters have only a base and a suffix-0 value; the suffix-1
     * series ends at resIdS1, 0x7f0906e1, the largest literal here.
     */
    public static final int resIdT = 0x7f090194;
    public static final int resIdT0 = 0x7f0903d2;
    public static final int resIdU = 0x7f09019b;
    public static final int resIdU0 = 0x7f0903d3;
    public static final int resIdV = 0x7f09019e;
    public static final int resIdV0 = 0x7f0903d4;
    public static final int resIdW = 0x7f0901a0;
    public static final int resIdW0 = 0x7f0903d5;
    public static final int resIdX = 0x7f0901a5;
    public static final int resIdX0 = 0x7f0903d6;
    public static final int resIdY = 0x7f0901a6;
    public static final int resIdY0 = 0x7f0903e4;
    public static final int resIdZ = 0x7f0901a8;
    /**
     * resIdZ0 at 0x7f0903e5 and resIdLowerA1 at 0x7f0903e6 are adjacent, so the suffix-0 and
     * suffix-1 ranges meet with no gap.
     */
    public static final int resIdZ0 = 0x7f0903e5;
    /**
     * resIdLowerA at 0x7f090083 is the smallest literal, so the whole literal set spans 0x7f090083
     * to 0x7f0906e1.
     */
    public static final int resIdLowerA = 0x7f090083;
    /**
     * The suffix-0 series opens here at 0x7f0901ea, 0x42 above resIdZ at 0x7f0901a8, the widest
     * step between any two series.
     */
    public static final int resIdLowerA0 = 0x7f0901ea;
    /**
     * After resIdLowerA1 comes a jump of 0xb0 to resIdLowerB1 at 0x7f090496, and from there
     * lowercase B1 to H1 are consecutive.
     */
    public static final int resIdLowerA1 = 0x7f0903e6;
    public static final int resIdLowerB = 0x7f090084;
    public static final int resIdLowerB0 = 0x7f0901ec;
    public static final int resIdLowerB1 = 0x7f090496;
    public static final int resIdLowerC = 0x7f090086;
    public static final int resIdLowerC0 = 0x7f090246;
    public static final int resIdLowerC1 = 0x7f090497;
    public static final int resIdLowerD = 0x7f090087;
    public static final int resIdLowerD0 = 0x7f090247;
    public static final int resIdLowerD1 = 0x7f090498;
    public static final int resIdLowerE = 0x7f090089;
    public static final int resIdLowerE0 = 0x7f090248;
    public static final int resIdLowerE1 = 0x7f090499;
    public static final int resIdLowerF = 0x7f09008a;
    public static final int resIdLowerF0 = 0x7f090249;
    public static final int resIdLowerF1 = 0x7f09049a;
    public static final int resIdLowerG = 0x7f09008c;
    public static final int resIdLowerG0 = 0x7f090263;
    public static final int resIdLowerG1 = 0x7f09049b;
    public static final int resIdLowerH = 0x7f0900b4;
    public static final int resIdLowerH0 = 0x7f09026b;
    public static final int resIdLowerH1 = 0x7f09049c;
    public static final int resIdLowerI = 0x7f0900b5;
    public static final int resIdLowerI0 = 0x7f09026f;
    public static final int resIdLowerI1 = 0x7f0904a6;
    public static final int resIdLowerJ = 0x7f0900b6;
    public static final int resIdLowerJ0 = 0x7f090270;
    public static final int resIdLowerJ1 = 0x7f0904a7;
    public static final int resIdLowerK = 0x7f0900b9;
    public static final int resIdLowerK0 = 0x7f090278;
    public static final int resIdLowerK1 = 0x7f0904a8;
    public static final int resIdLowerL = 0x7f0900bd;
    public static final int resIdLowerL0 = 0x7f090295;
    public static final int resIdLowerL1 = 0x7f0904ab;
    public static final int resIdLowerM = 0x7f0900cc;
    public static final int resIdLowerM0 = 0x7f090297;
    public static final int resIdLowerM1 = 0x7f0904bb;
    public static final int resIdLowerN = 0x7f0900d0;
    public static final int resIdLowerN0 = 0x7f0902c3;
    public static final int resIdLowerN1 = 0x7f0904bc;
    public static final int resIdLowerO = 0x7f0900d4;
    public static final int resIdLowerO0 = 0x7f0902c4;
    public static final int resIdLowerO1 = 0x7f0904bd;
    public static final int resIdLowerP = 0x7f0900e1;
    public static final int resIdLowerP0 = 0x7f0902c5;
    public static final int resIdLowerP1 = 0x7f0904be;
    public static final int resIdLowerQ = 0x7f0900ee;
    public static final int resIdLowerQ0 = 0x7f0902cb;
    public static final int resIdLowerQ1 = 0x7f0904bf;
    public static final int resIdLowerR = 0x7f0900f1;
    public static final int resIdLowerR0 = 0x7f0902cc;
    public static final int resIdLowerR1 = 0x7f0904c0;
    public static final int resIdLowerS = 0x7f090102;
    public static final int resIdLowerS0 = 0x7f0902ce;
    public static final int resIdLowerS1 = 0x7f0904d4;
    public static final int resIdLowerT = 0x7f090104;
    public static final int resIdLowerT0 = 0x7f0902d2;
    public static final int resIdLowerT1 = 0x7f0904d5;
    public static final int resIdLowerU = 0x7f09010b;
    public static final int resIdLowerU0 = 0x7f0902dd;
    public static final int resIdLowerU1 = 0x7f0904e4;
    public static final int resIdLowerV = 0x7f090116;
    public static final int resIdLowerV0 = 0x7f0902ea;
    public static final int resIdLowerV1 = 0x7f0904ea;
    public static final int resIdLowerW = 0x7f090123;
    public static final int resIdLowerW0 = 0x7f0902eb;
    public static final int resIdLowerW1 = 0x7f0904f3;
    public static final int resIdLowerX = 0x7f09012b;
    public static final int resIdLowerX0 = 0x7f0902ec;
    public static final int resIdLowerX1 = 0x7f0904f6;
    public static final int resIdLowerY = 0x7f09012c;
    public static final int resIdLowerY0 = 0x7f0902f1;
    public static final int resIdLowerY1 = 0x7f090504;
    /**
     * The three lowercase z values each sit just below the first uppercase value of their series
     * (0x7f09012e, 0x7f090324, 0x7f09052c), which keeps the chained ascending order intact.
     */
    public static final int resIdLowerZ = 0x7f09012d;
    public static final int resIdLowerZ0 = 0x7f090323;
    public static final int resIdLowerZ1 = 0x7f090528;

    /**
     * The view ids that the lite camera's menu and popups look up, from the generated R.
     */
    public static final int btnBorderLine = R.id.btnBorderLine;
    /**
     * Unlike the literals above, each field from here down copies its value from the generated
     * R.id class, so it changes whenever R is regenerated, and this class compiles only where that
     * R declares every id named.
     */
    public static final int btnMode = R.id.btnMode;
    public static final int btnProportion = R.id.btnProportion;
    public static final int btnRecord = R.id.btnRecord;
    public static final int btnTone = R.id.btnTone;
    /**
     * Each field has the same name as the R.id field it copies, so filterOption2 here is
     * R.id.filterOption2 and no offset is applied to the numbering.
     */
    public static final int filterGroup = R.id.filterGroup;
    public static final int filterOption2 = R.id.filterOption2;
    public static final int filterOption3 = R.id.filterOption3;
    public static final int filterOption4 = R.id.filterOption4;
    public static final int filterOption5 = R.id.filterOption5;
    public static final int filterOption6 = R.id.filterOption6;
    public static final int firstIcon = R.id.firstIcon;
    public static final int firstItem = R.id.firstItem;
    public static final int groupMenu = R.id.groupMenu;
    public static final int ivAlbumCover = R.id.ivAlbumCover;
    public static final int ivCancel = R.id.ivCancel;
    /**
     * menu_beauty and menu_flash keep the underscore style of their R fields while the other menu
     * ids are camel case, so a search in one style misses the other.
     */
    public static final int menuDefaultBeauty = R.id.menuDefaultBeauty;
    public static final int menuHide = R.id.menuHide;
    public static final int menu_beauty = R.id.menu_beauty;
    public static final int menu_flash = R.id.menu_flash;
    /**
     * The R-derived fields are listed in plain character order, so the order optionHigh,
     * optionLow, optionNormal implies no ranking between them.
     */
    public static final int optionHigh = R.id.optionHigh;
    public static final int optionLow = R.id.optionLow;
    public static final int optionNormal = R.id.optionNormal;
    /**
     * The radio options are numbered from 0 to 5, while the filter options start at 2.
     */
    public static final int radioGroup = R.id.radioGroup;
    public static final int radioOption0 = R.id.radioOption0;
    public static final int radioOption1 = R.id.radioOption1;
    public static final int radioOption2 = R.id.radioOption2;
    public static final int radioOption3 = R.id.radioOption3;
    public static final int radioOption4 = R.id.radioOption4;
    public static final int radioOption5 = R.id.radioOption5;
    public static final int secondIcon = R.id.secondIcon;
    public static final int secondItem = R.id.secondItem;
    /**
     * Being static final, toneGroup and the other R copies are set once when this class
     * initializes and can never be reassigned afterwards.
     */
    public static final int toneGroup = R.id.toneGroup;
}
