package br.com.tortevio.racco.modules.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a paged listing; last is true on the final page.
 */
public class Content<T> implements Serializable {
    @SerializedName("content")
    private List<T> contentList = new ArrayList<>();
    private boolean last;

    public List<T> getContentList() {
        return contentList;
    }

    public boolean isLast() {
        return last;
    }
}
