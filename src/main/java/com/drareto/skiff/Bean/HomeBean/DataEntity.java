package com.drareto.skiff.Bean.HomeBean;

/**
 * One entry of a list page or of a book's chapter list: a title, its summary and date, the link
 * it opens, and the fields the list parsers fill with fixed values.
 */
public class DataEntity {
    private String title;
    private String summary;
    private String date;
    private String link;
    private String imgLink;
    private String type;
    private String sourcesType;

    public DataEntity(String title, String summary, String date, String link, String imgLink,
                      String type, String sourcesType) {
        this.title = title;
        this.summary = summary;
        this.date = date;
        this.link = link;
        this.imgLink = imgLink;
        this.type = type;
        this.sourcesType = sourcesType;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
