package com.bravadex.android.core.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.ImageLoaderConfig;
import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private HttpServer mServer;
    private String mBase;
    private final AtomicInteger mHits = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/cover.png", exchange -> {
            mHits.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.createContext("/missing.png", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // As the Application configures it: memory cache only.
        Application app = RuntimeEnvironment.getApplication();
        ImageLoaderConfig.setAppContext(app);
        ImageLoaderConfig.setDiskCacheEnabled(false);
        ImageLoaderConfig.setMemoryCachePercent(0.1f);
    }

    @After
    public void tearDown() {
        ImageLoader.release();
        mServer.stop(0);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void coverUrlLoadsIntoImageViewAndIsServedFromMemoryAfterwards() throws Exception {
        String url = mBase + "/cover.png";
        NetImageView view = new NetImageView(RuntimeEnvironment.getApplication());
        view.setImageUrl(url);
        waitFor(() -> view.getDrawable() != null);

        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(6, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertNotNull(ImageLoader.getInstance().getBitmap(url));
        assertNull("disk cache is off", ImageLoader.getInstance().getDiskCacheFile(url));

        // A second view gets the cached bitmap at once, without another request.
        NetImageView second = new NetImageView(RuntimeEnvironment.getApplication());
        second.setImageUrl(url);
        assertNotNull(second.getDrawable());
        assertEquals(1, mHits.get());
    }

    @Test
    public void failedFetchReportsNoSuccessAndLeavesViewEmpty() throws Exception {
        AtomicReference<ImageLoadResult> result = new AtomicReference<>();
        NetImageView view = new NetImageView(RuntimeEnvironment.getApplication());
        view.load(mBase + "/missing.png", false, (uri, r) -> result.set(r));
        waitFor(() -> result.get() != null);

        assertNotNull(result.get());
        assertFalse(result.get().succeed);
        assertNull(view.getDrawable());
    }
}
