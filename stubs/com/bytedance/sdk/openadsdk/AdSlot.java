// Stand-in for the Pangle ad SDK ad request description and its builder.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private String codeId;
    private int imgWidth;
    private int imgHeight;
    private float expressWidth;
    private float expressHeight;

    private AdSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    /** Size reported on render: the express size (dp) when set, else the image size. */
    float renderWidth() {
        return expressWidth > 0 ? expressWidth : imgWidth;
    }

    float renderHeight() {
        return expressHeight > 0 ? expressHeight : imgHeight;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * This setter, setMediationAdSlot and setAdLoadType drop their argument in this stub,
         * while Pangle's builder keeps them on the slot it builds.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgWidth = width;
            slot.imgHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
