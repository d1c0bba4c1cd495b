/*
 * A process-wide singleton holding one player's profile. setPlayerInfo overwrites all three fields
 * together, and the reads return what was last set, starting from empty strings.
 */
package com.tencent.ysdk.shell.framework;

import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 * The logged-in player's profile as last queried: open id, nickname and head picture URL.
 */
public class YSDKPlayer {
    private static final YSDKPlayer sInstance = new YSDKPlayer();

    private String mOpenId = "";
    private String mNickname = "";
    private String mPictureUrl = "";

    public static YSDKPlayer getInstance() {
        return sInstance;
    }

    /**
     * The head picture URL kept for openId; empty when the kept profile is another player's.
     */
    public String getPictureUrl(String openId) {
        // Matches the exact openId: the URL comes back only if setPlayerInfo was last called with
        // that id, and a null argument gives "" because equals(null) is false.
        return mOpenId.equals(openId) ? mPictureUrl : "";
    }

    public void setPlayerInfo(String openId, String nickname, String pictureUrl) {
        mOpenId = openId;
        mNickname = nickname;
        mPictureUrl = pictureUrl;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setHeadBitmapToImgView(ImageView view) {
        // Uses the kept URL whichever openId it belongs to.
        ViewUtils.setBitmapToImageView(view, mPictureUrl);
    }
}
