/*
 * Adds a fixed list of device ids as test devices on an AdMob AdRequest.Builder, so requests built
 * from it on those devices get test ads.
 */
package com.seltatra.ads.admob;

import com.google.android.gms.ads.AdRequest;

public class AdmobTestDevices {
    // Device ids registered as AdMob test devices
    public static final String[] TEST_DEVICE_IDS = new String[]{
            "CBCF0C2B0DBC5CF775C3B834A3A0E201",
            "77773FBC0D0404D387FAB6B226C4B8B9",
            "83C52D1BC7E84282429E93E1BFAC701D",
            "C9456AA6BC950B9C86E16E20594D974B",
            "DA66E1303A4D21192BFEBA6E1B70096A",
            "F13CB14ED28F2B5318318A36195EC63D",
            "900DBC71637BC39CAC60E6F22C608B18",
            "560D6EF8003942A83C979BDBAA12BA41",
            "AE3193764DB92D0D2517EA5A9BCB4198",
            "F155908A2B6A92896A1714E006454FEA",
            "C152E2E27B75BD7F26A7AD717A83E4ED",
            "A5866C74DC93AA50B36EB08B1C3AA9B5",
            "D7059431F0974C9E5C657C647C395F85",
            "994D2D66EB9754A1C600D9E59C655B9D",
            "D1D21F8F454BF0C68B47666BBB92A833",
            "86F3B315DBD70D729DA6DD2B5672B396",
            "3C95EF8FB06A1904AACC58E18822C5D2",
            "0FA1DF50CC75570DB01269F147426AE0",
            "BDA70C41B011BA8B3D1CEC50E5112113",
    };

    public static AdRequest.Builder addTestDevices(AdRequest.Builder builder) {
        // Each addTestDevice result is fed into the next call, so all 19 ids end up on the builder
        // that is returned. An empty array would return the input unchanged.
        AdRequest.Builder tmp = builder;

        for (String deviceId : AdmobTestDevices.TEST_DEVICE_IDS) {
            tmp = tmp.addTestDevice(deviceId);
        }

        return tmp;
    }
}
