package com.pririro.book.model;

/**
 * One row of contenttb: its id, its path of used levels joined by "-" (arrange), its title and its
 * content, which is empty for a section.
 */
public class BookItem {

    private int id;
    /**
     * For example "1-2-1" is the first item under "1-2", which is the second item under "1".
     */
    private String arrange;
    private String title;
    private String content;

    public BookItem(int id, String arrange, String title, String content) {
        this.id = id;
        this.arrange = arrange;
        this.title = title;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getArrange() {
        return arrange;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * The only setter: id, arrange and title stay as they were constructed.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
