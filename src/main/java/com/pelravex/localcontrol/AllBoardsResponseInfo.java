package com.pelravex.localcontrol;

import java.util.List;

/**
 * Answer to GET user-board/all/{openid}: the user's boards.
 */
class AllBoardsResponseInfo {
    private List<BoardInfo> data;

    public List<BoardInfo> getData() {
        return data;
    }
}
