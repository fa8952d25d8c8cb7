/*
 * Pairs a Mintegral unit id with a reward id in final fields; a caller builds one and passes it to
 * either video adapter's load.
 */
package com.appodeal.ads.adapters.mintegral;

/**
 * The Mintegral network of the ads adapters: holds the request parameters that both video
 * adapters read.
 */
public class MintegralNetwork {

    public static final class RequestParams {
        public final String unitId;
        public final String rewardId;

        public RequestParams(String unitId, String rewardId) {
            this.unitId = unitId;
            this.rewardId = rewardId;
        }
    }
}
