// Stand-in for the Reyun Tracking SDK's InitParameters: the values passed to init.
package com.reyun.tracking.sdk;

import java.util.HashMap;
import java.util.Map;

public class InitParameters {
    public String appKey;
    public String channelId;
    public Map<String, Object> installParams = new HashMap<String, Object>();
    public Map<String, Object> startupParams = new HashMap<String, Object>();
}
