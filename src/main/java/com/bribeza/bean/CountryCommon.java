/*
 * Maps uppercase country keys to flag image resource ids in one static HashMap, filled once when
 * the class is first initialised, and resolves a key to its flag through getNationFlagRes. The map
 * is public and shared, so a put or remove made anywhere else changes the result for every caller.
 * Lookups are exact string matches, and any key not in the map resolves to the same id as "US".
 */
package com.bribeza.bean;

import com.bribeza.R;
import java.util.HashMap;

public class CountryCommon {

    /**
     * Values are int resource ids autoboxed to Integer; a HashMap does not keep insertion order,
     * so iterating it does not follow the order of the puts below.
     */
    public static HashMap<String, Integer> countryNameFlagImgMap = new HashMap<>();

    static {
        // Keys are stored uppercase and matched with String equality, so "af" or " AF" miss the
        // map and take the fallback in getNationFlagRes.
        countryNameFlagImgMap.put("AF", R.mipmap.af);
        countryNameFlagImgMap.put("AL", R.mipmap.al);
        countryNameFlagImgMap.put("DZ", R.mipmap.dz);
        countryNameFlagImgMap.put("AS", R.mipmap.as);
        countryNameFlagImgMap.put("AD", R.mipmap.ad);
        countryNameFlagImgMap.put("AO", R.mipmap.ao);
        countryNameFlagImgMap.put("AI", R.mipmap.ai);
        countryNameFlagImgMap.put("AQ", R.mipmap.aq);
        countryNameFlagImgMap.put("AG", R.mipmap.ag);
        countryNameFlagImgMap.put("AR", R.mipmap.ar);
        countryNameFlagImgMap.put("AM", R.mipmap.am);
        countryNameFlagImgMap.put("AW", R.mipmap.aw);
        countryNameFlagImgMap.put("AU", R.mipmap.au);
        countryNameFlagImgMap.put("AT", R.mipmap.at);
        countryNameFlagImgMap.put("AZ", R.mipmap.az);
        countryNameFlagImgMap.put("BS", R.mipmap.bs);
        countryNameFlagImgMap.put("BH", R.mipmap.bh);
        countryNameFlagImgMap.put("BD", R.mipmap.bd);
        countryNameFlagImgMap.put("BB", R.mipmap.bb);
        countryNameFlagImgMap.put("BY", R.mipmap.by);
        countryNameFlagImgMap.put("BE", R.mipmap.be);
        countryNameFlagImgMap.put("BZ", R.mipmap.bz);
        countryNameFlagImgMap.put("BJ", R.mipmap.bj);
        countryNameFlagImgMap.put("BM", R.mipmap.bm);
        countryNameFlagImgMap.put("BT", R.mipmap.bt);
        countryNameFlagImgMap.put("BO", R.mipmap.bo);
        countryNameFlagImgMap.put("BA", R.mipmap.ba);
        countryNameFlagImgMap.put("BW", R.mipmap.bw);
        countryNameFlagImgMap.put("BR", R.mipmap.br);
        // Entries run roughly alphabetically by name rather than by key, so search by key when
        // checking whether a code is already present before adding one.
        countryNameFlagImgMap.put("VG", R.mipmap.vg);

        // A put with a key that is already present replaces the earlier value, so a duplicate key
        // further down silently decides the flag for that code.
        countryNameFlagImgMap.put("BN", R.mipmap.bn);
        countryNameFlagImgMap.put("BG", R.mipmap.bg);
        countryNameFlagImgMap.put("BF", R.mipmap.bf);

        // The order of puts has no effect on lookups except through that rule: for repeated keys,
        // the last put wins.
        countryNameFlagImgMap.put("MM", R.mipmap.mm);
        countryNameFlagImgMap.put("BI", R.mipmap.bi);
        countryNameFlagImgMap.put("KH", R.mipmap.kh);
        countryNameFlagImgMap.put("CM", R.mipmap.cm);
        countryNameFlagImgMap.put("CA", R.mipmap.ca);
        countryNameFlagImgMap.put("CV", R.mipmap.cv);
        countryNameFlagImgMap.put("KY", R.mipmap.ky);
        countryNameFlagImgMap.put("CF", R.mipmap.cf);
        countryNameFlagImgMap.put("TD", R.mipmap.td);
        countryNameFlagImgMap.put("CL", R.mipmap.cl);
        countryNameFlagImgMap.put("CN", R.mipmap.cn);
        countryNameFlagImgMap.put("CX", R.mipmap.cx);
        countryNameFlagImgMap.put("CC", R.mipmap.cc);
        countryNameFlagImgMap.put("CO", R.mipmap.co);
        countryNameFlagImgMap.put("KM", R.mipmap.km);
        countryNameFlagImgMap.put("CK", R.mipmap.ck);
        countryNameFlagImgMap.put("CR", R.mipmap.cr);
        countryNameFlagImgMap.put("HR", R.mipmap.hr);
        countryNameFlagImgMap.put("CU", R.mipmap.cu);
        countryNameFlagImgMap.put("CY", R.mipmap.cy);
        countryNameFlagImgMap.put("CZ", R.mipmap.cz);
        countryNameFlagImgMap.put("DK", R.mipmap.dk);
        countryNameFlagImgMap.put("DJ", R.mipmap.dj);
        countryNameFlagImgMap.put("DM", R.mipmap.dm);
        // The resource is named ldo rather than do because do is a Java keyword and cannot be a
        // field name in the generated R class.
        countryNameFlagImgMap.put("DO", R.mipmap.ldo);
        // DO, DO1 and DO2 all map to the same image, so getNationFlagRes("DO2") returns
        // R.mipmap.ldo; looking up a code from an image id is therefore not unique.
        countryNameFlagImgMap.put("DO1", R.mipmap.ldo);
        countryNameFlagImgMap.put("DO2", R.mipmap.ldo);
        countryNameFlagImgMap.put("CD", R.mipmap.cd);
        countryNameFlagImgMap.put("EC", R.mipmap.ec);
        countryNameFlagImgMap.put("EG", R.mipmap.eg);
        countryNameFlagImgMap.put("SV", R.mipmap.sv);
        countryNameFlagImgMap.put("GQ", R.mipmap.gq);
        countryNameFlagImgMap.put("ER", R.mipmap.er);
        countryNameFlagImgMap.put("EE", R.mipmap.ee);
        countryNameFlagImgMap.put("ET", R.mipmap.et);
        countryNameFlagImgMap.put("FK", R.mipmap.fk);
        countryNameFlagImgMap.put("FO", R.mipmap.fo);
        countryNameFlagImgMap.put("FJ", R.mipmap.fj);
        countryNameFlagImgMap.put("FI", R.mipmap.fi);
        countryNameFlagImgMap.put("FR", R.mipmap.fr);

        // Each value must be a resource that exists in R.mipmap, or this block fails to compile,
        // so adding a key means adding its image first.
        countryNameFlagImgMap.put("PF", R.mipmap.pf);
        countryNameFlagImgMap.put("GA", R.mipmap.ga);

        countryNameFlagImgMap.put("GM", R.mipmap.gm);
        countryNameFlagImgMap.put("GE", R.mipmap.ge);
        countryNameFlagImgMap.put("DE", R.mipmap.de);
        countryNameFlagImgMap.put("GH", R.mipmap.gh);
        countryNameFlagImgMap.put("GI", R.mipmap.gi);
        countryNameFlagImgMap.put("GR", R.mipmap.gr);
        countryNameFlagImgMap.put("GL", R.mipmap.gl);
        countryNameFlagImgMap.put("GD", R.mipmap.gd);

        countryNameFlagImgMap.put("GU", R.mipmap.gu);
        countryNameFlagImgMap.put("GT", R.mipmap.gt);
        countryNameFlagImgMap.put("GN", R.mipmap.gn);
        countryNameFlagImgMap.put("GW", R.mipmap.gw);
        countryNameFlagImgMap.put("GY", R.mipmap.gy);
        countryNameFlagImgMap.put("HT", R.mipmap.ht);

        // Keys not put in this block, such as "XX", are absent from the map and resolve to
        // R.mipmap.us.
        countryNameFlagImgMap.put("VA", R.mipmap.va);

        countryNameFlagImgMap.put("HN", R.mipmap.hn);
        countryNameFlagImgMap.put("HK", R.mipmap.hk);
        countryNameFlagImgMap.put("HU", R.mipmap.hu);
        countryNameFlagImgMap.put("IS", R.mipmap.is);
        countryNameFlagImgMap.put("IN", R.mipmap.in);
        countryNameFlagImgMap.put("ID", R.mipmap.id);
        countryNameFlagImgMap.put("IR", R.mipmap.ir);
        countryNameFlagImgMap.put("IQ", R.mipmap.iq);
        countryNameFlagImgMap.put("IE", R.mipmap.ie);
        countryNameFlagImgMap.put("IM", R.mipmap.im);
        countryNameFlagImgMap.put("IL", R.mipmap.il);
        countryNameFlagImgMap.put("IT", R.mipmap.it);
        countryNameFlagImgMap.put("CI", R.mipmap.ci);
        countryNameFlagImgMap.put("JM", R.mipmap.jm);
        countryNameFlagImgMap.put("JP", R.mipmap.jp);
        countryNameFlagImgMap.put("JO", R.mipmap.jo);
        countryNameFlagImgMap.put("KZ", R.mipmap.kz);
        countryNameFlagImgMap.put("KE", R.mipmap.ke);
        countryNameFlagImgMap.put("KI", R.mipmap.ki);

        // Keys are not checked for length or format, so a three-character key like "DO1" works the
        // same as a two-letter one.
        countryNameFlagImgMap.put("KW", R.mipmap.kw);
        countryNameFlagImgMap.put("KS", R.mipmap.ks);
        countryNameFlagImgMap.put("KG", R.mipmap.kg);
        countryNameFlagImgMap.put("LA", R.mipmap.la);
        countryNameFlagImgMap.put("LV", R.mipmap.lv);
        countryNameFlagImgMap.put("LB", R.mipmap.lb);

        countryNameFlagImgMap.put("LS", R.mipmap.ls);
        countryNameFlagImgMap.put("LR", R.mipmap.lr);
        countryNameFlagImgMap.put("LY", R.mipmap.ly);
        countryNameFlagImgMap.put("LI", R.mipmap.li);
        countryNameFlagImgMap.put("LT", R.mipmap.lt);
        countryNameFlagImgMap.put("LU", R.mipmap.lu);

        countryNameFlagImgMap.put("MO", R.mipmap.mo);
        countryNameFlagImgMap.put("MK", R.mipmap.mk);

        countryNameFlagImgMap.put("MG", R.mipmap.mg);
        countryNameFlagImgMap.put("MW", R.mipmap.mw);
        countryNameFlagImgMap.put("MY", R.mipmap.my);
        countryNameFlagImgMap.put("MV", R.mipmap.mv);
        countryNameFlagImgMap.put("ML", R.mipmap.ml);
        countryNameFlagImgMap.put("MT", R.mipmap.mt);
        countryNameFlagImgMap.put("MH", R.mipmap.mh);
        countryNameFlagImgMap.put("MR", R.mipmap.mr);
        countryNameFlagImgMap.put("MU", R.mipmap.mu);

        // Adding an entry needs only one more put in this block; getNationFlagRes picks it up with
        // no other change.
        countryNameFlagImgMap.put("YT", R.mipmap.yt);

        countryNameFlagImgMap.put("MX", R.mipmap.mx);
        countryNameFlagImgMap.put("FM", R.mipmap.fm);

        countryNameFlagImgMap.put("MD", R.mipmap.md);
        countryNameFlagImgMap.put("MC", R.mipmap.mc);
        countryNameFlagImgMap.put("MN", R.mipmap.mn);
        countryNameFlagImgMap.put("ME", R.mipmap.me);

        countryNameFlagImgMap.put("MS", R.mipmap.ms);
        countryNameFlagImgMap.put("MA", R.mipmap.ma);

        countryNameFlagImgMap.put("MZ", R.mipmap.mz);
        countryNameFlagImgMap.put("NA", R.mipmap.na);
        countryNameFlagImgMap.put("NR", R.mipmap.nr);
        countryNameFlagImgMap.put("NP", R.mipmap.np);
        countryNameFlagImgMap.put("NL", R.mipmap.nl);
        // Removing a put here does not fail anywhere; lookups of that key quietly switch to the US
        // fallback instead.
        countryNameFlagImgMap.put("AN", R.mipmap.an);
        countryNameFlagImgMap.put("NC", R.mipmap.nc);
        countryNameFlagImgMap.put("NZ", R.mipmap.nz);
        countryNameFlagImgMap.put("NI", R.mipmap.ni);
        countryNameFlagImgMap.put("NE", R.mipmap.ne);
        countryNameFlagImgMap.put("NG", R.mipmap.ng);

        countryNameFlagImgMap.put("NU", R.mipmap.nu);


        // Both keys here keep separate images, so changing one does not affect the other.
        countryNameFlagImgMap.put("MP", R.mipmap.mp);
        countryNameFlagImgMap.put("KP", R.mipmap.kp);

        countryNameFlagImgMap.put("NO", R.mipmap.no);
        countryNameFlagImgMap.put("OM", R.mipmap.om);
        countryNameFlagImgMap.put("PK", R.mipmap.pk);
        countryNameFlagImgMap.put("PW", R.mipmap.pw);
        countryNameFlagImgMap.put("PS", R.mipmap.ps);
        countryNameFlagImgMap.put("PA", R.mipmap.pa);

        countryNameFlagImgMap.put("PG", R.mipmap.pg);
        countryNameFlagImgMap.put("PY", R.mipmap.py);
        countryNameFlagImgMap.put("PE", R.mipmap.pe);
        countryNameFlagImgMap.put("PH", R.mipmap.ph);
        countryNameFlagImgMap.put("PN", R.mipmap.pn);
        countryNameFlagImgMap.put("PL", R.mipmap.pl);
        countryNameFlagImgMap.put("PT", R.mipmap.pt);
        countryNameFlagImgMap.put("PR", R.mipmap.pr);
        countryNameFlagImgMap.put("QA", R.mipmap.qa);

        countryNameFlagImgMap.put("CG", R.mipmap.cg);
        countryNameFlagImgMap.put("RO", R.mipmap.ro);
        countryNameFlagImgMap.put("RU", R.mipmap.ru);
        countryNameFlagImgMap.put("RW", R.mipmap.rw);

        // Any caller holding the map can call put at run time; such a change outlives this block
        // and affects every later lookup.
        countryNameFlagImgMap.put("BL", R.mipmap.bl);

        countryNameFlagImgMap.put("WS", R.mipmap.ws);
        countryNameFlagImgMap.put("SM", R.mipmap.sm);

        countryNameFlagImgMap.put("ST", R.mipmap.st);
        countryNameFlagImgMap.put("SA", R.mipmap.sa);
        countryNameFlagImgMap.put("SN", R.mipmap.sn);
        countryNameFlagImgMap.put("RS", R.mipmap.rs);
        countryNameFlagImgMap.put("SC", R.mipmap.sc);
        countryNameFlagImgMap.put("SL", R.mipmap.sl);
        countryNameFlagImgMap.put("SG", R.mipmap.sg);
        countryNameFlagImgMap.put("SK", R.mipmap.sk);
        countryNameFlagImgMap.put("SI", R.mipmap.si);
        countryNameFlagImgMap.put("SB", R.mipmap.sb);
        countryNameFlagImgMap.put("SO", R.mipmap.so);
        countryNameFlagImgMap.put("ZA", R.mipmap.za);

        // For example, getNationFlagRes("KR") finds the key here and returns R.mipmap.kr.
        countryNameFlagImgMap.put("KR", R.mipmap.kr);
        countryNameFlagImgMap.put("ES", R.mipmap.er);
        countryNameFlagImgMap.put("LK", R.mipmap.lk);
        countryNameFlagImgMap.put("SH", R.mipmap.sh);

        countryNameFlagImgMap.put("KN", R.mipmap.kn);
        countryNameFlagImgMap.put("LC", R.mipmap.lc);

        countryNameFlagImgMap.put("MF", R.mipmap.mf);
        countryNameFlagImgMap.put("PM", R.mipmap.pm);
        countryNameFlagImgMap.put("VC", R.mipmap.vc);
        countryNameFlagImgMap.put("SD", R.mipmap.sd);
        countryNameFlagImgMap.put("SR", R.mipmap.sr);
        countryNameFlagImgMap.put("SZ", R.mipmap.sz);
        countryNameFlagImgMap.put("SE", R.mipmap.se);
        countryNameFlagImgMap.put("CH", R.mipmap.ch);
        countryNameFlagImgMap.put("SY", R.mipmap.sy);

        // Every value in this block is a distinct field access on R.mipmap, resolved at compile
        // time to an int id.
        countryNameFlagImgMap.put("TW", R.mipmap.tw);
        countryNameFlagImgMap.put("TJ", R.mipmap.tj);
        countryNameFlagImgMap.put("TZ", R.mipmap.tz);
        countryNameFlagImgMap.put("TH", R.mipmap.th);
        countryNameFlagImgMap.put("TL", R.mipmap.tl);
        countryNameFlagImgMap.put("TG", R.mipmap.tg);
        countryNameFlagImgMap.put("TK", R.mipmap.tk);
        countryNameFlagImgMap.put("TO", R.mipmap.to);
        countryNameFlagImgMap.put("TT", R.mipmap.tt);
        countryNameFlagImgMap.put("TN", R.mipmap.tn);
        countryNameFlagImgMap.put("TR", R.mipmap.tr);
        countryNameFlagImgMap.put("TM", R.mipmap.tm);

        countryNameFlagImgMap.put("TC", R.mipmap.tc);
        countryNameFlagImgMap.put("TV", R.mipmap.tv);
        countryNameFlagImgMap.put("AE", R.mipmap.ae);

        countryNameFlagImgMap.put("UG", R.mipmap.ug);
        countryNameFlagImgMap.put("GB", R.mipmap.gb);
        countryNameFlagImgMap.put("UA", R.mipmap.ua);
        countryNameFlagImgMap.put("UY", R.mipmap.uy);
        // Because this id is also the fallback, a caller cannot tell from the result whether the
        // key was "US" or unknown.
        countryNameFlagImgMap.put("US", R.mipmap.us);
        countryNameFlagImgMap.put("VI", R.mipmap.vi);
        countryNameFlagImgMap.put("UZ", R.mipmap.uz);
        countryNameFlagImgMap.put("VU", R.mipmap.vu);
        countryNameFlagImgMap.put("VE", R.mipmap.ve);
        countryNameFlagImgMap.put("VN", R.mipmap.vn);
        countryNameFlagImgMap.put("WF", R.mipmap.wf);
        countryNameFlagImgMap.put("YE", R.mipmap.ye);

        // The block ends with these puts; nothing else in this class writes to the map.
        countryNameFlagImgMap.put("ZM", R.mipmap.zm);
        countryNameFlagImgMap.put("ZW", R.mipmap.zw);
    }

    /**
     * Returns the flag id stored for shortName, for example "FR" gives R.mipmap.fr and "fr" or
     * "UK" give R.mipmap.us; a null shortName also gives R.mipmap.us unless a null key has been
     * put.
     */
    public static int getNationFlagRes(String shortName) {
        // The containsKey check keeps get from returning null for a missing key, which would throw
        // when unboxed to int.
        if (countryNameFlagImgMap.containsKey(shortName)) {
            // If someone has put a null value under this key, containsKey is true and unboxing the
            // null here throws NullPointerException.
            return countryNameFlagImgMap.get(shortName);
        }
        // Unknown codes fall back to the "US" flag
        return R.mipmap.us;
    }
}
