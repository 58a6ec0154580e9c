/*
 * Checks the cursor rule of PostsRepository.getV2Recommend against TestBackend, with
 * TestBackend.get turning each request into its list of posts. A first request with timeline 0
 * returns ten posts and leaves the refresh listener uncalled. A second request passes the tenth
 * post's timeline as the cursor, calls the listener, and starts with a post that was not in the
 * first batch.
 */
package com.misaren.tomatoaspect.data.repository;

import static com.misaren.tomatoaspect.TestBackend.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.misaren.tomatoaspect.TestBackend;
import com.misaren.tomatoaspect.data.wordpress.PostsBean;
import com.misaren.tomatoaspect.listener.OnclickRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's PostsRepository against the backend stand-in: the recommendation feed's paging.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsRepositoryTest {

    @Test
    public void recommendationsPageByTimelineAndATimelineResetsTheCursor() {
        // This class has no @BeforeClass, so the backend is started inside the test.
        TestBackend.start();
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] reset = new boolean[1];
        OnclickRefreshListener listener = new OnclickRefreshListener() {
            @Override
            public void onClick(int position, Object object) {
                reset[0] = true;
            }
        };
        List<PostsBean> first = get(PostsRepository.getV2Recommend(1, 0, listener));
        // Exactly ten posts are required, so index 9 below is the last post of this batch.
        assertEquals(10, first.size());
        assertFalse(reset[0]);
        // the next batch follows the last post's timeline and holds other posts
        List<PostsBean> next = get(PostsRepository.getV2Recommend(1, first.get(9).getTimeline(), listener));
        // Only the request that carries a nonzero timeline is expected to call the listener. Only
        // the next batch's first post is checked against the first batch's ids.
        assertTrue(reset[0]);
        Set<Integer> ids = new HashSet<>();
        for (PostsBean post : first) ids.add(post.getId());
        assertFalse(ids.contains(next.get(0).getId()));
    }
}
