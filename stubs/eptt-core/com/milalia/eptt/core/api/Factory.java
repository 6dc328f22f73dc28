// Stand-in for the PTT engine's com.milalia.eptt.core.api.Factory: builds the in-process stand-in engine
// (StandInEngine), which also plays the PTT server.
package com.milalia.eptt.core.api;

import com.milalia.eptt.core.platform.DB;
import com.milalia.eptt.core.platform.JsonParser;
import com.milalia.eptt.core.platform.Network;
import com.milalia.eptt.core.platform.Pim;
import com.milalia.eptt.core.platform.Util;
import com.milalia.eptt.core.platform.Voice;
import com.milalia.eptt.core.platform.VoicePrivacy;

public class Factory {
    public static Main createMain(Main.Observer observer, DB db, Network network, Pim pim, Util util, Voice voice,
            VoicePrivacy vp, JsonParser json, int instances) {
        return new StandInEngine(observer, db, network, util, voice, json);
    }
}
