// Stand-in for the outside channel library com.u2020.sdk.mc, which no registry serves: the
// agent and site ids that the packaging step wrote into a channel package.
package com.u2020.sdk.mc;

public class Channel {
    private final int agentID;
    private final int siteID;

    public Channel(int agentID, int siteID) {
        this.agentID = agentID;
        this.siteID = siteID;
    }

    public int getAgentID() {
        return agentID;
    }

    public int getSiteID() {
        return siteID;
    }
}
