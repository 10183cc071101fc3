// Stand-in for the Pangle mediation eCPM info of a shown ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String ecpm;
    private final String slotId;
    private final String ritType;

    MediationAdEcpmInfo(String ecpm, String slotId, String ritType) {
        this.ecpm = ecpm;
        this.slotId = slotId;
        this.ritType = ritType;
    }

    /** eCPM in micro-units as a decimal string. */
    public String getEcpm() {
        return ecpm;
    }

    /**
     * Always "pangle" in this stub, while the Pangle mediation SDK names whichever network filled
     * the ad.
     */
    public String getSdkName() {
        return "pangle";
    }

    public String getRitType() {
        return ritType;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getLevelTag() {
        return null;
    }

    public String getAbTestId() {
        return null;
    }

    public String getSegmentId() {
        return null;
    }

    public String getChannel() {
        return null;
    }

    public String getSubChannel() {
        return null;
    }
}
