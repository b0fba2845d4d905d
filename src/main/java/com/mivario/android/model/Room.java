/*
 * Models one machine room: id, fee, players, cover, camera settings and three status strings.
 * Status alone decides canPlay and isUserPlaying, while cloneState copies all three status strings
 * from an earlier Room. The camera checks answer true whenever Settings or Settings.Game is
 * missing. Nested types hold stream addresses and the camera flags.
 */
package com.mivario.android.model;

import java.util.Date;

public class Room {
    public long Id;
    public String DisplayName;
    public int Sort;
    public int GameFee;
    public Date UpdatedAt;
    @Deprecated
    public IlvbStream IlvbStream;
    public User CurrentPlayer;
    public User[] OnlineMembers;
    public int OnlineMembersCount;
    public String CoverUrl;
    public GameSetting Settings;
    public String Status;
    public String DisplayStatus;
    public String MachineStatus;

    public static final String STATE_STANDBY = "standby";
    public static final String STATE_PLAYING = "playing";
    public static final String STATE_IDLE = "idle";

    public static final String STATE_RESET = "reset";

    public static final String STATE_CRAWLING = "crawling";

    public static final String STATE_AWARDING_FAILED = "awarding_failed";

    public static final String STATE_AWARDING_SUCCESS = "awarding_success";

    public static final String STATE_TEXT_IDLE = "空闲中";
    public static final String STATE_TEXT_PLAYING = "游戏中";
    public static final String STATE_TEXT_MAINTAIN = "维护中";
    public static final String M_STATE_NORMAL = "normal";

    /**
     * Only the exact value "idle" allows play; a null status, "standby" or any other value returns
     * false.
     */
    public boolean canPlay() {
        return STATE_IDLE.equals(Status);
    }

    /**
     * True for any status other than "reset" or "idle", so null, "standby" and "playing" all count
     * as a user playing.
     */
    public boolean isUserPlaying() {
        return !(STATE_RESET.equals(Status) || STATE_IDLE.equals(Status));
    }

    /**
     * A null argument leaves the fields unchanged; otherwise all three are overwritten, nulls
     * included.
     */
    public void cloneState(Room lastRoom) {
        if (lastRoom != null) {
            Status = lastRoom.Status;
            DisplayStatus = lastRoom.DisplayStatus;
            MachineStatus = lastRoom.MachineStatus;
        }
    }

    /**
     * Enabled when no settings are present; once Settings.Game exists its flag decides, and an
     * unset boolean reads false.
     */
    public boolean isCameraFrontEnable() {
        if (Settings == null || Settings.Game == null) {
            return true;
        }
        return Settings.Game.CameraFront;
    }

    /**
     * Same fallback as the front camera: missing settings mean enabled.
     */
    public boolean isCameraSideEnable() {
        if (Settings == null || Settings.Game == null) {
            return true;
        }
        return Settings.Game.CameraSide;
    }

    public static class IlvbStream {
        public LiveUrls LiveUrl;
        public String MasterUserId;
        public String Slave01UserId;
        public int RoomId;
    }

    public static class LiveUrls {
        public String Master;
        public String Slave01;

    }

    public static class KlsStream {
        public KlsUrls Front;
        public KlsUrls Side;
    }

    public static class KlsUrls {
        public String Rtmp;
        public String Hls;
        public String Hdl;
    }

    public static class GameSetting {
        public GameSettingCamera Game;
    }

    public static class GameSettingCamera {
        public boolean CameraFront;
        public boolean CameraSide;

    }
}
