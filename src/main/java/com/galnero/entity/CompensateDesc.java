/*
 * Holds one compensation note as three strings (title, content and detail), each with a getter and
 * setter and no checks, so any of them may be null.
 */
package com.galnero.entity;

/**
 * 赔付说明
 */
public class CompensateDesc {

    private String title;
    private String content;
    private String detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
