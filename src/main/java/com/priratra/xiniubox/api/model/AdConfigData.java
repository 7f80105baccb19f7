/*
 * Gson model for the ad configuration payload, with a nested ButtonSetting type for each entry of
 * the button list. Each field is bound by @SerializedName to a JSON key, so a Java field can be
 * renamed without changing parsing, while editing the annotation string changes which key is read.
 * Keys absent from the JSON leave the field at its default: 0 for ints, null for strings and
 * lists. Getters and setters read and write the fields directly with no checks.
 */
package com.priratra.xiniubox.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ad配置数据模型
 */
public class AdConfigData {
    
    /**
     * Parsed as an int; the unit is not set by this class.
     */
    @SerializedName("buttonCooldown")
    private int buttonCooldown; // 按钮点击冷却时间
    
    /**
     * A flag carried as an int, so the JSON must send a number here; Gson does not map a JSON
     * boolean onto an int field and parsing fails.
     */
    @SerializedName("combineInterstitial")
    private int combineInterstitial; // 弹窗是否带插屏
    
    @SerializedName("isFallback")
    private int isFallback; // 是否兜底
    
    /**
     * Null when the key is missing rather than an empty list, so code iterating it must check for
     * null first.
     */
    @SerializedName("popupWords")
    private List<String> popupWords; // 提示词数组
    
    /**
     * Each JSON array element is parsed into a ButtonSetting through that class's own annotated
     * fields.
     */
    @SerializedName("buttonSettings")
    private List<ButtonSetting> buttonSettings; // 按钮配置
    
    /**
     * Nothing here ties this count to the size of buttonSettings or popupWords; each comes from
     * its own JSON key.
     */
    @SerializedName("numberOfAds")
    private int numberOfAds; // 广告数量
    
    @SerializedName("imageOfAds")
    private String imageOfAds; // 广告图片
    
    @SerializedName("openScreenImage")
    private String openScreenImage; // 开屏广告图片
    
    @SerializedName("statusType")
    private int statusType; // 状态类型
    
    @SerializedName("titleOfAds")
    private String titleOfAds; // 广告标题
    
    @SerializedName("configName")
    private String configName; // 配置名称
    
    // Getters
    public int getNumberOfAds() { return numberOfAds; }
    public String getImageOfAds() { return imageOfAds; }
    public String getOpenScreenImage() { return openScreenImage; }
    public int getStatusType() { return statusType; }
    public String getTitleOfAds() { return titleOfAds; }
    public String getConfigName() { return configName; }
    public int getButtonCooldown() { return buttonCooldown; }
    public int getCombineInterstitial() { return combineInterstitial; }
    public int getIsFallback() { return isFallback; }
    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by this
     * object.
     */
    public List<ButtonSetting> getButtonSettings() { return buttonSettings; }
    public List<String> getPopupWords() { return popupWords; }
    
    // Setters
    public void setNumberOfAds(int numberOfAds) { this.numberOfAds = numberOfAds; }
    public void setImageOfAds(String imageOfAds) { this.imageOfAds = imageOfAds; }
    public void setOpenScreenImage(String openScreenImage) { this.openScreenImage = openScreenImage; }
    public void setStatusType(int statusType) { this.statusType = statusType; }
    public void setTitleOfAds(String titleOfAds) { this.titleOfAds = titleOfAds; }
    public void setConfigName(String configName) { this.configName = configName; }
    public void setButtonCooldown(int buttonCooldown) { this.buttonCooldown = buttonCooldown; }
    public void setCombineInterstitial(int combineInterstitial) { this.combineInterstitial = combineInterstitial; }
    public void setIsFallback(int isFallback) { this.isFallback = isFallback; }
    public void setButtonSettings(List<ButtonSetting> buttonSettings) { this.buttonSettings = buttonSettings; }
    public void setPopupWords(List<String> popupWords) { this.popupWords = popupWords; }
    
    /**
     * ButtonSetting has no toString of its own, so each list element prints in the default
     * class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "AdConfigData{" +
                "numberOfAds=" + numberOfAds +
                ", imageOfAds='" + imageOfAds + '\'' +
                ", openScreenImage='" + openScreenImage + '\'' +
                ", statusType=" + statusType +
                ", titleOfAds='" + titleOfAds + '\'' +
                ", configName='" + configName + '\'' +
                ", buttonCooldown=" + buttonCooldown +
                ", combineInterstitial=" + combineInterstitial +
                ", isFallback=" + isFallback +
                ", buttonSettings=" + buttonSettings +
                ", popupWords=" + popupWords +
                '}';
    }
    
    /**
     * 按钮设置数据模型
     */
    public static class ButtonSetting {
        /**
         * Like the outer class, ButtonSetting fields fall back to 0 or null when their keys are
         * absent.
         */
        @SerializedName("isFirstAd")
        private int isFirstAd; // 是否是首个广告
        
        @SerializedName("targetObject")
        private String targetObject; // 跳转目标
        
        @SerializedName("button1Text")
        private String button1Text; // 按钮1文字内容
        
        @SerializedName("button2Text")
        private String button2Text; // 按钮2文字内容
        
        /**
         * An int flag, so a JSON boolean here fails parsing just as for the outer class's int
         * flags.
         */
        @SerializedName("enabled")
        private int enabled; // 是否开启
        
        // Getters
        public int getIsFirstAd() { return isFirstAd; }
        public String getTargetObject() { return targetObject; }
        public String getButton1Text() { return button1Text; }
        public String getButton2Text() { return button2Text; }
        public int getEnabled() { return enabled; }
        
        // Setters
        public void setIsFirstAd(int isFirstAd) { this.isFirstAd = isFirstAd; }
        public void setTargetObject(String targetObject) { this.targetObject = targetObject; }
        public void setButton1Text(String button1Text) { this.button1Text = button1Text; }
        public void setButton2Text(String button2Text) { this.button2Text = button2Text; }
        public void setEnabled(int enabled) { this.enabled = enabled; }
    }
}
