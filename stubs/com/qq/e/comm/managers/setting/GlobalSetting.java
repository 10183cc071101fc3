// Stand-in for GDT's GlobalSetting: keeps the privacy-info consent map.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSetting {
    private static Map<String, Boolean> agreeReadPrivacyInfo = new HashMap<>();

    private GlobalSetting() {
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> map) {
        agreeReadPrivacyInfo = map == null ? new HashMap<String, Boolean>() : new HashMap<>(map);
    }
}
