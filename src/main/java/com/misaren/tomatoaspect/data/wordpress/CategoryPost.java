/*
 * Read-only holder of a list of PostsBean plus two int values, maxTime and minTime, with no
 * setters.
 */
package com.misaren.tomatoaspect.data.wordpress;

import java.util.List;

public class CategoryPost {

    private int maxTime;
    private int minTime;
    private List<PostsBean> posts;

    public int getMaxTime() {
        return maxTime;
    }

    public int getMinTime() {
        return minTime;
    }

    public List<PostsBean> getPosts() {
        return posts;
    }
}
