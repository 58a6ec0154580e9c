/*
 * Read-only holder of a list of PostsBean, with no setter.
 */
package com.misaren.tomatoaspect.data.wordpress;

import java.util.List;

public class SearchBean {

    private List<PostsBean> posts;

    public List<PostsBean> getPosts() {
        return posts;
    }
}
