package co.alreza.app.ui.custom.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlidePhotoCacheKeyTest {

    private static final String OBJECT = "http://127.0.0.1:9000/alreza-images/user/u1/avatar/a1";

    @Test
    public void twoPresignsOfOneObjectShareOneCacheEntry() {
        GlidePhotoCacheKey first = new GlidePhotoCacheKey(OBJECT + "?X-Amz-Date=20261216T100000Z&X-Amz-Signature=aa11");
        GlidePhotoCacheKey second = new GlidePhotoCacheKey(OBJECT + "?X-Amz-Date=20261217T100000Z&X-Amz-Signature=bb22");

        assertEquals(OBJECT, first.getCacheKey());
        assertEquals(first, second);
        assertNotEquals(first, new GlidePhotoCacheKey(OBJECT + "2?X-Amz-Signature=aa11"));
    }
}
