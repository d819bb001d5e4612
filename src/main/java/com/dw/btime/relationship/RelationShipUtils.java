package com.dw.btime.relationship;

import android.text.TextUtils;

import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Relationship codes from the client config. A code's "code" field is the relation code
 * (0 mom, 1 dad, ...); its id is what a Relative stores as its relationship.
 */
public class RelationShipUtils {

    /**
     * A new list (callers change it in place) of the codes of the app's language; codes with no
     * language are kept. Null while the config has no list yet.
     */
    public static List<RelationshipCode> getFilteredRelationship() {
        List<RelationshipCode> all = BTEngine.singleton().getConfig().getRelationshipList(true);
        if (all == null) {
            return null;
        }
        String langTag = Config.getLangUrlParam();
        String lang = langTag == null ? null : langTag.split("-")[0];
        List<RelationshipCode> ret = new ArrayList<>();
        for (RelationshipCode code : all) {
            if (code == null) {
                continue;
            }
            String l = code.getLang();
            if (TextUtils.isEmpty(l) || lang == null || l.equalsIgnoreCase(langTag) || l.equalsIgnoreCase(lang)) {
                ret.add(code);
            }
        }
        return ret;
    }

    private static RelationshipCode findByCode(int rsCode) {
        List<RelationshipCode> list = getFilteredRelationship();
        if (list != null) {
            for (RelationshipCode code : list) {
                if (code.getCode() != null && code.getCode() == rsCode) {
                    return code;
                }
            }
        }
        return null;
    }

    /** The relationship id of the relation code, or -1 when the config has none. */
    public static int getRelationshipIdByCode(int rsCode) {
        RelationshipCode code = findByCode(rsCode);
        return code == null || code.getId() == null ? -1 : code.getId();
    }

    public static String getTitleByRsCode(int rsCode) {
        RelationshipCode code = findByCode(rsCode);
        return code == null ? null : code.getTitle();
    }
}
