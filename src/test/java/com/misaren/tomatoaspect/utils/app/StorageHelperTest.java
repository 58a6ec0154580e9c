package com.misaren.tomatoaspect.utils.app;

import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void postListComesBackAsPosts() {
        assertTrue(StorageHelper.getPostList().isEmpty());
        PostsBean first = new PostsBean();
        first.setTimeline(1700000000);
        PostsBean second = new PostsBean();
        second.setTimeline(1600000000);
        StorageHelper.savePostList(Arrays.asList(first, second));
        // The feed reads the last cached post's timeline as its paging cursor.
        assertEquals(1600000000, StorageHelper.getPostList().get(1).getTimeline());
    }
}
