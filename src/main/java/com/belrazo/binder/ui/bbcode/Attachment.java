package com.belrazo.binder.ui.bbcode;

/**
 * A file a rich-text message links to ([att=url]name[/att]).
 */
public class Attachment {

    public final String name;
    public final String url;

    public Attachment(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
