package com.bribeza.bean;

import java.util.HashMap;

/**
 * Maps two-letter country short names, plus a few alias keys, to the int values returned as flag
 * resources. An unknown key, including null since no null key is put here, gets the fallback value
 * instead of an exception.
 */
public class CountryCommon {

    /**
     * Keys are matched exactly and case-sensitively, so "us" or "Us" is not found and gets the
     * fallback. The static block fills the map once, when the class loads.
     */
    public static HashMap<String, Integer> countryNameFlagImgMap = new HashMap<>();

    static {
        countryNameFlagImgMap.put("AF", 2131558402);
        countryNameFlagImgMap.put("AL", 2131558405);
        countryNameFlagImgMap.put("DZ", 2131558473);
        countryNameFlagImgMap.put("AS", 2131558414);
        countryNameFlagImgMap.put("AD", 2131558400);
        countryNameFlagImgMap.put("AO", 2131558408);
        countryNameFlagImgMap.put("AI", 2131558404);
        countryNameFlagImgMap.put("AQ", 2131558411);
        countryNameFlagImgMap.put("AG", 2131558403);
        countryNameFlagImgMap.put("AR", 2131558412);
        countryNameFlagImgMap.put("AM", 2131558406);
        countryNameFlagImgMap.put("AW", 2131558417);
        countryNameFlagImgMap.put("AU", 2131558416);
        countryNameFlagImgMap.put("AT", 2131558415);
        countryNameFlagImgMap.put("AZ", 2131558418);
        countryNameFlagImgMap.put("BS", 2131558438);
        countryNameFlagImgMap.put("BH", 2131558427);
        countryNameFlagImgMap.put("BD", 2131558423);
        countryNameFlagImgMap.put("BB", 2131558422);
        countryNameFlagImgMap.put("BY", 2131558441);
        countryNameFlagImgMap.put("BE", 2131558424);
        countryNameFlagImgMap.put("BZ", 2131558442);
        countryNameFlagImgMap.put("BJ", 2131558429);
        countryNameFlagImgMap.put("BM", 2131558434);
        countryNameFlagImgMap.put("BT", 2131558439);
        countryNameFlagImgMap.put("BO", 2131558436);
        countryNameFlagImgMap.put("BA", 2131558419);
        countryNameFlagImgMap.put("BW", 2131558440);
        countryNameFlagImgMap.put("BR", 2131558437);
        countryNameFlagImgMap.put("VG", 2131558806);

        countryNameFlagImgMap.put("BN", 2131558435);
        countryNameFlagImgMap.put("BG", 2131558426);
        countryNameFlagImgMap.put("BF", 2131558425);

        countryNameFlagImgMap.put("MM", 2131558709);
        countryNameFlagImgMap.put("BI", 2131558428);
        countryNameFlagImgMap.put("KH", 2131558677);
        countryNameFlagImgMap.put("CM", 2131558457);
        countryNameFlagImgMap.put("CA", 2131558444);
        countryNameFlagImgMap.put("CV", 2131558464);
        countryNameFlagImgMap.put("KY", 2131558685);
        countryNameFlagImgMap.put("CF", 2131558449);
        countryNameFlagImgMap.put("TD", 2131558780);
        countryNameFlagImgMap.put("CL", 2131558456);
        countryNameFlagImgMap.put("CN", 2131558458);
        countryNameFlagImgMap.put("CX", 2131558465);
        countryNameFlagImgMap.put("CC", 2131558447);
        countryNameFlagImgMap.put("CO", 2131558459);
        countryNameFlagImgMap.put("KM", 2131558679);
        countryNameFlagImgMap.put("CK", 2131558455);
        countryNameFlagImgMap.put("CR", 2131558462);
        countryNameFlagImgMap.put("HR", 2131558509);
        countryNameFlagImgMap.put("CU", 2131558463);
        countryNameFlagImgMap.put("CY", 2131558466);
        countryNameFlagImgMap.put("CZ", 2131558467);
        countryNameFlagImgMap.put("DK", 2131558470);
        countryNameFlagImgMap.put("DJ", 2131558469);
        countryNameFlagImgMap.put("DM", 2131558471);
        countryNameFlagImgMap.put("DO", 2131558691);
        // "DO1" and "DO2" are extra keys that map to the same value as "DO", so any of the three
        // returns the same flag.
        countryNameFlagImgMap.put("DO1", 2131558691);
        countryNameFlagImgMap.put("DO2", 2131558691);
        countryNameFlagImgMap.put("CD", 2131558448);
        countryNameFlagImgMap.put("EC", 2131558474);
        countryNameFlagImgMap.put("EG", 2131558476);
        countryNameFlagImgMap.put("SV", 2131558776);
        countryNameFlagImgMap.put("GQ", 2131558501);
        countryNameFlagImgMap.put("ER", 2131558482);
        countryNameFlagImgMap.put("EE", 2131558475);
        countryNameFlagImgMap.put("ET", 2131558484);
        countryNameFlagImgMap.put("FK", 2131558487);
        countryNameFlagImgMap.put("FO", 2131558489);
        countryNameFlagImgMap.put("FJ", 2131558486);
        countryNameFlagImgMap.put("FI", 2131558485);
        countryNameFlagImgMap.put("FR", 2131558490);

        countryNameFlagImgMap.put("PF", 2131558736);
        countryNameFlagImgMap.put("GA", 2131558491);

        countryNameFlagImgMap.put("GM", 2131558498);
        countryNameFlagImgMap.put("GE", 2131558494);
        countryNameFlagImgMap.put("DE", 2131558468);
        countryNameFlagImgMap.put("GH", 2131558495);
        countryNameFlagImgMap.put("GI", 2131558496);
        countryNameFlagImgMap.put("GR", 2131558502);
        countryNameFlagImgMap.put("GL", 2131558497);
        countryNameFlagImgMap.put("GD", 2131558493);

        countryNameFlagImgMap.put("GU", 2131558504);
        countryNameFlagImgMap.put("GT", 2131558503);
        countryNameFlagImgMap.put("GN", 2131558499);
        countryNameFlagImgMap.put("GW", 2131558505);
        countryNameFlagImgMap.put("GY", 2131558506);
        countryNameFlagImgMap.put("HT", 2131558510);

        countryNameFlagImgMap.put("VA", 2131558803);

        countryNameFlagImgMap.put("HN", 2131558508);
        countryNameFlagImgMap.put("HK", 2131558507);
        countryNameFlagImgMap.put("HU", 2131558511);
        countryNameFlagImgMap.put("IS", 2131558670);
        countryNameFlagImgMap.put("IN", 2131558667);
        countryNameFlagImgMap.put("ID", 2131558661);
        countryNameFlagImgMap.put("IR", 2131558669);
        countryNameFlagImgMap.put("IQ", 2131558668);
        countryNameFlagImgMap.put("IE", 2131558662);
        countryNameFlagImgMap.put("IM", 2131558665);
        countryNameFlagImgMap.put("IL", 2131558664);
        countryNameFlagImgMap.put("IT", 2131558671);
        countryNameFlagImgMap.put("CI", 2131558454);
        countryNameFlagImgMap.put("JM", 2131558672);
        countryNameFlagImgMap.put("JP", 2131558674);
        countryNameFlagImgMap.put("JO", 2131558673);
        countryNameFlagImgMap.put("KZ", 2131558686);
        countryNameFlagImgMap.put("KE", 2131558675);
        countryNameFlagImgMap.put("KI", 2131558678);

        countryNameFlagImgMap.put("KW", 2131558684);
        countryNameFlagImgMap.put("KS", 2131558683);
        countryNameFlagImgMap.put("KG", 2131558676);
        countryNameFlagImgMap.put("LA", 2131558687);
        countryNameFlagImgMap.put("LV", 2131558698);
        countryNameFlagImgMap.put("LB", 2131558689);

        countryNameFlagImgMap.put("LS", 2131558695);
        countryNameFlagImgMap.put("LR", 2131558694);
        countryNameFlagImgMap.put("LY", 2131558699);
        countryNameFlagImgMap.put("LI", 2131558692);
        countryNameFlagImgMap.put("LT", 2131558696);
        countryNameFlagImgMap.put("LU", 2131558697);

        countryNameFlagImgMap.put("MO", 2131558711);
        countryNameFlagImgMap.put("MK", 2131558707);

        countryNameFlagImgMap.put("MG", 2131558705);
        countryNameFlagImgMap.put("MW", 2131558718);
        countryNameFlagImgMap.put("MY", 2131558720);
        countryNameFlagImgMap.put("MV", 2131558717);
        countryNameFlagImgMap.put("ML", 2131558708);
        countryNameFlagImgMap.put("MT", 2131558715);
        countryNameFlagImgMap.put("MH", 2131558706);
        countryNameFlagImgMap.put("MR", 2131558713);
        countryNameFlagImgMap.put("MU", 2131558716);

        countryNameFlagImgMap.put("YT", 2131558813);

        countryNameFlagImgMap.put("MX", 2131558719);
        countryNameFlagImgMap.put("FM", 2131558488);

        countryNameFlagImgMap.put("MD", 2131558702);
        countryNameFlagImgMap.put("MC", 2131558701);
        countryNameFlagImgMap.put("MN", 2131558710);
        countryNameFlagImgMap.put("ME", 2131558703);

        countryNameFlagImgMap.put("MS", 2131558714);
        countryNameFlagImgMap.put("MA", 2131558700);

        countryNameFlagImgMap.put("MZ", 2131558721);
        countryNameFlagImgMap.put("NA", 2131558722);
        countryNameFlagImgMap.put("NR", 2131558730);
        countryNameFlagImgMap.put("NP", 2131558729);
        countryNameFlagImgMap.put("NL", 2131558727);
        countryNameFlagImgMap.put("AN", 2131558407);
        countryNameFlagImgMap.put("NC", 2131558723);
        countryNameFlagImgMap.put("NZ", 2131558732);
        countryNameFlagImgMap.put("NI", 2131558726);
        countryNameFlagImgMap.put("NE", 2131558724);
        countryNameFlagImgMap.put("NG", 2131558725);

        countryNameFlagImgMap.put("NU", 2131558731);


        countryNameFlagImgMap.put("MP", 2131558712);
        countryNameFlagImgMap.put("KP", 2131558681);

        countryNameFlagImgMap.put("NO", 2131558728);
        countryNameFlagImgMap.put("OM", 2131558733);
        countryNameFlagImgMap.put("PK", 2131558740);
        countryNameFlagImgMap.put("PW", 2131558747);
        countryNameFlagImgMap.put("PS", 2131558745);
        countryNameFlagImgMap.put("PA", 2131558734);

        countryNameFlagImgMap.put("PG", 2131558737);
        countryNameFlagImgMap.put("PY", 2131558748);
        countryNameFlagImgMap.put("PE", 2131558735);
        countryNameFlagImgMap.put("PH", 2131558738);
        countryNameFlagImgMap.put("PN", 2131558743);
        countryNameFlagImgMap.put("PL", 2131558741);
        countryNameFlagImgMap.put("PT", 2131558746);
        countryNameFlagImgMap.put("PR", 2131558744);
        countryNameFlagImgMap.put("QA", 2131558749);

        countryNameFlagImgMap.put("CG", 2131558450);
        countryNameFlagImgMap.put("RO", 2131558752);
        countryNameFlagImgMap.put("RU", 2131558754);
        countryNameFlagImgMap.put("RW", 2131558755);

        countryNameFlagImgMap.put("BL", 2131558430);

        countryNameFlagImgMap.put("WS", 2131558811);
        countryNameFlagImgMap.put("SM", 2131558770);

        countryNameFlagImgMap.put("ST", 2131558775);
        countryNameFlagImgMap.put("SA", 2131558756);
        countryNameFlagImgMap.put("SN", 2131558771);
        countryNameFlagImgMap.put("RS", 2131558753);
        countryNameFlagImgMap.put("SC", 2131558758);
        countryNameFlagImgMap.put("SL", 2131558769);
        countryNameFlagImgMap.put("SG", 2131558764);
        countryNameFlagImgMap.put("SK", 2131558768);
        countryNameFlagImgMap.put("SI", 2131558766);
        countryNameFlagImgMap.put("SB", 2131558757);
        countryNameFlagImgMap.put("SO", 2131558772);
        countryNameFlagImgMap.put("ZA", 2131558814);

        countryNameFlagImgMap.put("KR", 2131558682);
        countryNameFlagImgMap.put("ES", 2131558482);
        countryNameFlagImgMap.put("LK", 2131558693);
        countryNameFlagImgMap.put("SH", 2131558765);

        countryNameFlagImgMap.put("KN", 2131558680);
        countryNameFlagImgMap.put("LC", 2131558690);

        countryNameFlagImgMap.put("MF", 2131558704);
        countryNameFlagImgMap.put("PM", 2131558742);
        countryNameFlagImgMap.put("VC", 2131558804);
        countryNameFlagImgMap.put("SD", 2131558759);
        countryNameFlagImgMap.put("SR", 2131558773);
        countryNameFlagImgMap.put("SZ", 2131558778);
        countryNameFlagImgMap.put("SE", 2131558760);
        countryNameFlagImgMap.put("CH", 2131558451);
        countryNameFlagImgMap.put("SY", 2131558777);

        countryNameFlagImgMap.put("TW", 2131558794);
        countryNameFlagImgMap.put("TJ", 2131558785);
        countryNameFlagImgMap.put("TZ", 2131558795);
        countryNameFlagImgMap.put("TH", 2131558784);
        countryNameFlagImgMap.put("TL", 2131558787);
        countryNameFlagImgMap.put("TG", 2131558783);
        countryNameFlagImgMap.put("TK", 2131558786);
        countryNameFlagImgMap.put("TO", 2131558790);
        countryNameFlagImgMap.put("TT", 2131558792);
        countryNameFlagImgMap.put("TN", 2131558789);
        countryNameFlagImgMap.put("TR", 2131558791);
        countryNameFlagImgMap.put("TM", 2131558788);

        countryNameFlagImgMap.put("TC", 2131558779);
        countryNameFlagImgMap.put("TV", 2131558793);
        countryNameFlagImgMap.put("AE", 2131558401);

        countryNameFlagImgMap.put("UG", 2131558797);
        countryNameFlagImgMap.put("GB", 2131558492);
        countryNameFlagImgMap.put("UA", 2131558796);
        countryNameFlagImgMap.put("UY", 2131558801);
        countryNameFlagImgMap.put("US", 2131558800);
        countryNameFlagImgMap.put("VI", 2131558807);
        countryNameFlagImgMap.put("UZ", 2131558802);
        countryNameFlagImgMap.put("VU", 2131558809);
        countryNameFlagImgMap.put("VE", 2131558805);
        countryNameFlagImgMap.put("VN", 2131558808);
        countryNameFlagImgMap.put("WF", 2131558810);
        countryNameFlagImgMap.put("YE", 2131558812);

        countryNameFlagImgMap.put("ZM", 2131558815);
        countryNameFlagImgMap.put("ZW", 2131558816);
    }

    /**
     * The fallback literal is the same value stored under "US", so if one changes the other must
     * change too.
     */
    public static int getNationFlagRes(String shortName) {
        if (countryNameFlagImgMap.containsKey(shortName)) {
            // The containsKey check keeps get from returning null, which would throw here when
            // unboxed to int.
            return countryNameFlagImgMap.get(shortName);
        }
        // Unknown codes fall back to the "US" flag
        return 2131558800;
    }
}
