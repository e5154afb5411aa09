package com.pelravex.localcontrol;

/**
 * Answer to GET device/ctrl/board/theme/info2: one board's theme.
 */
class BoardThemesResponseInfo {
    private BoardThemeData data;

    public BoardThemeData getData() {
        return data;
    }
}
