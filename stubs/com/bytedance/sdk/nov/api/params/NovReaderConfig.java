// Stand-in for com.bytedance.sdk.nov.api.params.NovReaderConfig of the Pangle novel SDK: the reader's
// settings and the app's providers and listeners.
package com.bytedance.sdk.nov.api.params;

import com.bytedance.sdk.nov.api.iface.INovBannerViewAdProvider;
import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor;
import com.bytedance.sdk.nov.api.iface.INovLockerViewProvider;
import com.bytedance.sdk.nov.api.iface.INovMenuDialogViewProvider;
import com.bytedance.sdk.nov.api.iface.INovMiddleLineAdProvider;
import com.bytedance.sdk.nov.api.iface.INovMiddlePageAdProvider;
import com.bytedance.sdk.nov.api.iface.INovReaderListener;
import com.bytedance.sdk.nov.api.iface.INovUnlockListener;

public class NovReaderConfig {
    public enum NovRewardAdMode { MODE_CUSTOM, MODE_SDK }

    public enum NovPageTurnMode { TURN_LEFT_RIGHT_TRANSLATE, TURN_LEFT_RIGHT_SLIP, TURN_UP_DOWN, TURN_LEFT_RIGHT_SIMULATE }

    public enum NovEndPageCardStyle { STYLE_ONLY_TEXT, STYLE_MIX }

    public String rewardCodeId;
    public NovRewardAdMode rewardAdMode = NovRewardAdMode.MODE_SDK;
    public int defaultTextSize;
    public NovPageTurnMode defaultPageTurnMode = NovPageTurnMode.TURN_LEFT_RIGHT_SIMULATE;
    public INovLockerInterceptor lockerInterceptor;
    public INovLockerViewProvider customLockerViewProvider;
    public INovMiddleLineAdProvider middleLineAdProvider;
    public INovMiddlePageAdProvider middlePageAdProvider;
    public INovBannerViewAdProvider bannerViewAdProvider;
    public INovMenuDialogViewProvider customMenuDialogViewProvider;
    public int endPageRecSize;
    public NovEndPageCardStyle endPageCardStyle = NovEndPageCardStyle.STYLE_MIX;
    public INovReaderListener readerListener;
    public INovUnlockListener unlockListener;

    public void setRewardCodeId(String rewardCodeId) {
        this.rewardCodeId = rewardCodeId;
    }

    public void setRewardAdMode(NovRewardAdMode rewardAdMode) {
        this.rewardAdMode = rewardAdMode;
    }

    public void setDefaultTextSize(int defaultTextSize) {
        this.defaultTextSize = defaultTextSize;
    }

    public void setDefaultPageTurnMode(NovPageTurnMode defaultPageTurnMode) {
        this.defaultPageTurnMode = defaultPageTurnMode;
    }

    public void setLockerInterceptor(INovLockerInterceptor lockerInterceptor) {
        this.lockerInterceptor = lockerInterceptor;
    }

    public void setCustomLockerViewProvider(INovLockerViewProvider customLockerViewProvider) {
        this.customLockerViewProvider = customLockerViewProvider;
    }

    public void setMiddleLineAdProvider(INovMiddleLineAdProvider middleLineAdProvider) {
        this.middleLineAdProvider = middleLineAdProvider;
    }

    public void setMiddlePageAdProvider(INovMiddlePageAdProvider middlePageAdProvider) {
        this.middlePageAdProvider = middlePageAdProvider;
    }

    public void setBannerViewAdProvider(INovBannerViewAdProvider bannerViewAdProvider) {
        this.bannerViewAdProvider = bannerViewAdProvider;
    }

    public void setCustomMenuDialogViewProvider(INovMenuDialogViewProvider customMenuDialogViewProvider) {
        this.customMenuDialogViewProvider = customMenuDialogViewProvider;
    }

    public void setEndPageRecSize(int endPageRecSize) {
        this.endPageRecSize = endPageRecSize;
    }

    public void setEndPageCardStyle(NovEndPageCardStyle endPageCardStyle) {
        this.endPageCardStyle = endPageCardStyle;
    }

    public void setReaderListener(INovReaderListener readerListener) {
        this.readerListener = readerListener;
    }

    public void setUnlockListener(INovUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }
}
