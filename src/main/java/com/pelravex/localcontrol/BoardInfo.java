/*
 * Serializable holder for one board's identity, name, type and online status, all kept as strings;
 * CloudCache persists lists of it.
 */
package com.pelravex.localcontrol;

import java.io.Serializable;

class BoardInfo implements Serializable {

    private String guid;
    private String chipId;
    private String boardName;
    private String boardType;
    private String onlineStatus;

    public void setGuid(String id) {
        guid = id;
    }
    public String getGuid() {
        return guid;
    }

    /**
     * The chip id is the key CloudCache uses to store and look up this board's cached theme.
     */
    public void setChipId(String id) {
        chipId = id;
    }
    public String getChipId() {
        return chipId;
    }

    public void setBoardName(String str) {
        boardName = str;
    }
    public String getBoardName() {
        return boardName;
    }

    public void setBoardType(String str) {
        boardType = str;
    }
    public String getBoardType() {
        return boardType;
    }

    /**
     * Online status is plain text here and is never read or checked by this class.
     */
    public void setOnlineStatus(String str) {
        onlineStatus = str;
    }
    public String getOnlineStatus() {
        return onlineStatus;
    }
}
