/*
 * Holds the app's UI images. Each one is loaded lazily on the first call to its getter, through
 * AppUtil.loadImage, and cached in a public field for later calls. Each getter touches only its
 * own field, so images are loaded one at a time as callers first ask for them, then stay
 * referenced for as long as this object lives. Paths are absolute resource names, so each file
 * must sit at the root of the application's resources.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 应用中的图片资源管理工具
 */
public class ImageResources {

    /**
     * Fields are public, so code may read one before its getter has run and see null. Code may
     * also assign an image directly, and the getter will then return it without loading.
     */
    public Image newIcon;
    public Image makeFeng2Icon;
    public Image banIcon;
    public Image xunazIcon;
    public Image checkedIcon;
    public Image receiveIcon;
    public Image sendIcon;
    public Image playButtonIcon;
    public Image stopButtonIcon;
    // emo
    public Image emoIcon;
    // control bar
    public Image controlBarFocusIcon;
    public Image controlBarIcon;
    // avatar
    public Image avatarIcon;
    public Image wordIcon;
    public Image micphoneIcon;
    // 分割线
    public Image dividerIcon;

    // tab bar

    public Image tabFriendIcon;

    public Image tabFriendSelectedIcon;

    public Image tabFocusIcon;

    public Image tabQxinIcon;

    public Image tabQxinSelectedIcon;

    public Image tabPimIcon;

    public Image tabPimSelectedIcon;

    public Image tabBarIcon;

    public Image checkMarkIcon;

    public Image tipsIcon;

    public Image pointHIcon;

    public Image accSearchIcon;

    public Image getBanIcon() {
        if (banIcon == null) {
            // If loadImage returns null, the field stays null and the next call tries to load
            // again; every getter here behaves the same way.
            banIcon = AppUtil.loadImage("/ban.png");
        }
        return banIcon;
    }

    public Image getDividerIcon() {
        if (dividerIcon == null) {
            dividerIcon = AppUtil.loadImage("/fengexian.png");
        }
        return dividerIcon;
    }

    public Image getAvatarIcon() {
        if (avatarIcon == null) {
            avatarIcon = AppUtil.loadImage("/avatar.png");
        }
        return avatarIcon;
    }

    public Image getMicphoneIcon() {
        if (micphoneIcon == null) {
            micphoneIcon = AppUtil.loadImage("/micphone.png");
        }
        return micphoneIcon;
    }

    public Image getWordIcon() {
        if (wordIcon == null) {
            wordIcon = AppUtil.loadImage("/word.png");
        }
        return wordIcon;
    }

    public Image getPlayButtonIcon() {
        if (playButtonIcon == null) {
            playButtonIcon = AppUtil.loadImage("/btn1.png");
        }
        return playButtonIcon;
    }

    public Image getControlBarFocusIcon() {
        if (controlBarFocusIcon == null) {
            // Loaded and cached separately from getControlBarIcon's image, so drawing both keeps
            // two images in memory.
            controlBarFocusIcon = AppUtil
                    .loadImage("/Qxin_Controlbar_focuse.png");
        }
        return controlBarFocusIcon;
    }

    public Image getStopButtonIcon() {
        if (stopButtonIcon == null) {
            // Cached separately from the play image, so alternating between the two loads nothing
            // once each has been fetched.
            stopButtonIcon = AppUtil.loadImage("/btn1_stop.png");
        }
        return stopButtonIcon;
    }

    public Image getControlBarIcon() {
        if (controlBarIcon == null) {
            controlBarIcon = AppUtil.loadImage("/Qxin_Controlbar.png");
        }
        return controlBarIcon;
    }

    public Image getEmoIcon() {
        if (emoIcon == null) {
            emoIcon = AppUtil.loadImage("/emo.png");
        }
        return emoIcon;
    }

    public Image getXunazIcon() {
        if (xunazIcon == null) {
            xunazIcon = AppUtil.loadImage("/XUNAZ.png");
        }
        return xunazIcon;
    }

    public Image getCheckedIcon() {
        if (checkedIcon == null) {
            checkedIcon = AppUtil.loadImage("/xuanzhong_k.png");
        }
        return checkedIcon;
    }

    public Image getReceiveIcon() {
        if (receiveIcon == null) {
            receiveIcon = AppUtil.loadImage("/shoudao-k.png");
        }
        return receiveIcon;
    }

    public Image getSendIcon() {
        if (sendIcon == null) {
            sendIcon = AppUtil.loadImage("/fangsong_k.png");
        }
        return sendIcon;
    }

    public Image getMakeFeng2Icon() {
        if (makeFeng2Icon == null) {
            makeFeng2Icon = AppUtil.loadImage("/makefeng2.png");
        }
        return makeFeng2Icon;
    }

    public Image getNewIcon() {
        if (newIcon == null) {
            newIcon = AppUtil.loadImage("/new.png");
        }
        return newIcon;
    }

    public Image getCheckMarkIcon() {
        if (checkMarkIcon == null) {
            // The resource name contains a space and parentheses and must match the file name
            // exactly.
            checkMarkIcon = AppUtil.loadImage("/gou (2).png");
        }
        return checkMarkIcon;
    }

    public Image getTipsIcon() {
        if (tipsIcon == null) {
            tipsIcon = AppUtil.loadImage("/tips.png");
        }
        return tipsIcon;
    }

    public Image getPointHIcon() {
        if (pointHIcon == null) {
            pointHIcon = AppUtil.loadImage("/piont_h.png");
        }
        return pointHIcon;
    }

    public Image getTabBarIcon() {
        // tabBarIcon, tabFocusIcon and the six tab icons below are each loaded on their own, so a
        // bar that draws all of them holds eight images.
        if (tabBarIcon == null) {
            tabBarIcon = AppUtil.loadImage("/tab_bar.png");
        }
        return tabBarIcon;
    }

    public Image getTabFocusIcon() {
        if (tabFocusIcon == null) {
            tabFocusIcon = AppUtil.loadImage("/tab_focs.png");
        }
        return tabFocusIcon;
    }

    public Image getTabFriendIcon() {
        if (tabFriendIcon == null) {
            tabFriendIcon = AppUtil.loadImage("/tab_frind.png");
        }
        return tabFriendIcon;
    }

    public Image getTabFriendSelectedIcon() {
        if (tabFriendSelectedIcon == null) {
            // Each tab has a plain image and a second one, here /tab_frind_2.png; both are cached,
            // so switching between them loads nothing after first use.
            tabFriendSelectedIcon = AppUtil.loadImage("/tab_frind_2.png");
        }
        return tabFriendSelectedIcon;
    }

    public Image getTabQxinIcon() {
        if (tabQxinIcon == null) {
            tabQxinIcon = AppUtil.loadImage("/tab_Qxin.png");
        }
        return tabQxinIcon;
    }

    public Image getTabQxinSelectedIcon() {
        if (tabQxinSelectedIcon == null) {
            tabQxinSelectedIcon = AppUtil.loadImage("/tab_Qxin_2.png");
        }
        return tabQxinSelectedIcon;
    }

    public Image getTabPimIcon() {
        if (tabPimIcon == null) {
            tabPimIcon = AppUtil.loadImage("/tab_Pim.png");
        }
        return tabPimIcon;
    }

    public Image getTabPimSelectedIcon() {
        if (tabPimSelectedIcon == null) {
            tabPimSelectedIcon = AppUtil.loadImage("/tab_Pim_2.png");
        }
        return tabPimSelectedIcon;
    }

    public Image getAccSearchIcon() {
        if (accSearchIcon == null) {
            accSearchIcon = AppUtil.loadImage("/acc_search_icon.png");
        }
        return accSearchIcon;
    }

    /**
     * Declared apart from the fields above, but cached the same way by the two getters below.
     */
    public Image emojiIcon, inviteIcon;

    /** The emoji button of the chat toolbar. */
    public Image getEmojiIcon() {
        if (emojiIcon == null) {
            // Separate from emoIcon, which loads /emo.png; the two getters never share a cached
            // image.
            emojiIcon = AppUtil.loadImage("/emo_btn.png");
        }
        return emojiIcon;
    }

    /** Its height sizes an emoji message's row in the chat. */
    public Image getInviteIcon() {
        if (inviteIcon == null) {
            inviteIcon = AppUtil.loadImage("/invite.png");
        }
        return inviteIcon;
    }

}
