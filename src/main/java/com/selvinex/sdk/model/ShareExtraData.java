/*
 * Share request that other code reads only through its getters, since there are no setters. Values
 * arrive by field name, as the class comment's JSON keys describe. Which of the content fields
 * matter depends on contentType and useType.
 */
package com.selvinex.sdk.model;

/**
 * 分享信息：游戏传入的分享 JSON，字段名即 JSON 键
 */
public class ShareExtraData
{
    private int model;                  // 分享方式
    /**
     * Starts as an empty string, not null, so the getter is null-free unless the JSON sets null.
     */
    private String useType = "";        // chat / moments / qq / qqZone，其他值时用 scene
    private int scene;                  // 分享场景
    /**
     * Also defaults to an empty string.
     */
    private String contentType = "";    // text / img / link
    private String contentString;       // 文本内容
    private String descString;          // 描述
    private String imageDesc;           // 图片描述
    private String image;               // 本地图片路径
    private String imageURLString;      // 图片链接
    private String titleString;         // 链接标题
    private String urlString;           // 链接地址
    /**
     * Renaming this field would change its JSON key, so it stays as spelled.
     */
    private String thubmImage;          // 本地缩略图路径
    private String thumbImageURLString; // 缩略图链接

    public int getModel()
    {
        return model;
    }

    public String getUseType()
    {
        return useType;
    }

    public int getScene()
    {
        return scene;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String getContentString()
    {
        return contentString;
    }

    public String getDescString()
    {
        return descString;
    }

    public String getImageDesc()
    {
        return imageDesc;
    }

    public String getImage()
    {
        return image;
    }

    public String getImageURLString()
    {
        return imageURLString;
    }

    public String getTitleString()
    {
        return titleString;
    }

    public String getUrlString()
    {
        return urlString;
    }

    public String getThubmImage()
    {
        return thubmImage;
    }

    public String getThumbImageURLString()
    {
        return thumbImageURLString;
    }
}
