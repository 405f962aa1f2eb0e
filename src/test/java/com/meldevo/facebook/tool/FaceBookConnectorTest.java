package com.meldevo.facebook.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Facebook sign-in, publishing and import through the app's connector, on the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceBookConnectorTest {

    /** Waits for one answer of the connector. */
    static class Result extends FaceBookCallback {
        final CountDownLatch done = new CountDownLatch(1);
        Bundle values;
        String error;
        boolean failed;

        Result(FaceBookContent content) {
            super(content);
        }

        @Override
        public void onSuccess(Bundle values) {
            this.values = values;
            done.countDown();
        }

        @Override
        public void onError(String error) {
            this.error = error;
            failed = true;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
            return this;
        }

        FaceBookContent fetched() {
            assertFalse("failed: " + error, failed);
            FaceBookContent c = values.getParcelable("com.meldevo.facebookapi.EXTRA");
            assertNotNull(c);
            return c;
        }
    }

    @Test
    public void signsInPublishesImportsAndSignsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        FaceBookConnector fb = FaceBookConnector.getInstance(activity);

        fb.login(new Result(null), activity);
        assertTrue(fb.isLoggedIn());

        FaceBookContent photo = new FaceBookContent();
        photo.imageData = new byte[] { 1, 2, 3, 4 };
        assertFalse(new Result(photo) {{ fb.uploadPhoto(this); }}.await().failed);

        FaceBookContent status = new FaceBookContent();
        status.message = "at the beach";
        assertFalse(new Result(status) {{ fb.fetchUser(this); }}.await().failed);

        // import: the latest photo and the latest status message come back
        Result avatar = new Result(null);
        fb.fetchContent(avatar);
        assertArrayEquals(photo.imageData, avatar.await().fetched().imageData);
        Result feed = new Result(null);
        fb.fetchFriends(feed);
        assertEquals("at the beach", feed.await().fetched().message);

        Result out = new Result(null);
        fb.signOut(out);
        assertFalse(out.await().failed);
        assertFalse(fb.isLoggedIn());
    }

    @Test
    public void importWithoutSessionFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        FaceBookConnector fb = FaceBookConnector.getInstance(activity);
        if (fb.isLoggedIn()) {
            new Result(null) {{ fb.signOut(this); }}.await();
        }
        Result avatar = new Result(null);
        fb.fetchContent(avatar);
        assertTrue(avatar.await().failed);
    }
}
