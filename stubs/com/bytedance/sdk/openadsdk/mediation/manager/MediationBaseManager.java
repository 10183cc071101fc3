// Stand-in for the Pangle mediation manager of an ad; gives a stable eCPM per code id.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private final MediationAdEcpmInfo showEcpm;

    public MediationBaseManager(String slotId, String ritType) {
        int hash = slotId == null ? 0 : slotId.hashCode();
        // 500,000 .. 9,499,999 micro-units, i.e. 0.5 .. 9.5.
        long micros = 500000L + Math.floorMod(hash, 9000000);
        showEcpm = new MediationAdEcpmInfo(String.valueOf(micros), slotId, ritType);
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }
}
