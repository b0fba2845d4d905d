/*
 * Stand-in for the Tencent iLive SDK member status listener (cloud video service, not rebuilt).
 */
package com.tencent.ilivesdk;

public interface ILiveMemStatusLisenter {
    boolean onEndpointsUpdateInfo(int eventid, String[] updateList);
}
