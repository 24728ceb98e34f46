package com.drareto.skiff.Bean;

/**
 * One image of a chapter: content is the image URL, imageStr the Referer its request sends.
 */
public class SimpleBean {
    private String content;
    private String imageStr;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageStr() {
        return imageStr;
    }

    public void setImageStr(String imageStr) {
        this.imageStr = imageStr;
    }
}
