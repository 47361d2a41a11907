package com.lanrerio.common.async;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lanrerio.android.R;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Use this class to download images from remote server
 * It also stores images in memory cache and in file system
 * Images are downloaded in async mode on a single background thread
 */
public class ImageLoader {

    /**
     * Pending loads kept as a stack, so the most recently requested image is fetched first.
     * clean() drops every pending task for one view.
     */
    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        public void clean(final ImageView image) {
            // The index advances only when nothing was removed, because remove() shifts later
            // tasks down into slot j. The stack's lock keeps the worker from popping meanwhile.
            synchronized (photosToLoad) {
                for (int j = 0; j < photosToLoad.size(); ) {
                    if (photosToLoad.get(j).imageView == image) {
                        photosToLoad.remove(j);
                    } else {
                        ++j;
                    }
                }
            }
        }
    }

    /**
     * Single worker thread. It sleeps on the stack's monitor while the stack is empty, then pops
     * the newest task, downloads it, caches it and posts it to the UI.
     */
    class PhotosLoader extends Thread {
        @Override
        public void run() {
            try {
                while (true) {
                    // The emptiness checks run under the stack's lock, so a task pushed meanwhile
                    // is not missed and one removed by clean() is not popped.
                    PhotoToLoad photoToLoad = null;
                    synchronized (photosQueue.photosToLoad) {
                        if (photosQueue.photosToLoad.size() == 0) {
                            photosQueue.photosToLoad.wait();
                        }
                        if (photosQueue.photosToLoad.size() != 0) {
                            photoToLoad = photosQueue.photosToLoad.pop();
                        }
                    }
                    if (photoToLoad != null) {
                        Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.id, photoToLoad.preferredSize);
                        // A failed download also stores a soft reference to null. displayImage
                        // sees get() == null as a miss, so the image is tried again on the next
                        // request.
                        cache.put(photoToLoad.id, new SoftReference<Bitmap>(bmp));
                        // The view may have been reused for another image since this task was
                        // queued. Only the id set last as the view's tag gets displayed; older
                        // results stay in the cache only.
                        if (((String) photoToLoad.imageView.getTag()).equals(photoToLoad.id)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
                            // The view's context must be an Activity, because the result is posted
                            // through runOnUiThread.
                            Activity a = (Activity) photoToLoad.imageView.getContext();
                            a.runOnUiThread(bd);
                        }                        
                        Logger.d("Image " +photoToLoad.id + " received from queue, displaying it ");
                    }
                    // Interrupt is checked once per pass. An interrupt during wait() ends the loop
                    // through InterruptedException instead.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // allow thread to exit
            }
        }
    }

    //Task for the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            this.bitmap = b;
            this.imageView = i;
        }

        /**
         * Runs on the UI thread. A null bitmap means the download or decode failed, so the default
         * drawable is shown.
         */
        public void run() {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(defaultDrawable);
            }
        }
    }

    /**
     * Memory cache keyed by image id. Soft references let the GC reclaim bitmaps, and a cleared
     * reference is treated as a miss.
     */
    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

    private final File cacheDir;

    private final String version;
    private final String uuid;

    PhotosQueue photosQueue = new PhotosQueue();

    PhotosLoader photoLoaderThread = new PhotosLoader();

    private final int loadingDrawable;

    private final int defaultDrawable;
    private final int prefferedSize;
    private final String loadingUrl;

    private final Context context;

    /**
     * Loads product images from the app's image URL at size 80, as the lists do.
     */
    public ImageLoader(Context context, int defaultDrawable, int loadingDrawable) {
        this(context, defaultDrawable, loadingDrawable, R.string.ImageLoadingUrl, 80);
    }

    /**
     * loadingUrl is a string resource id, resolved here to the URL pattern.
     */
    public ImageLoader(Context context, int defaultDrawable, int loadingDrawable,
            int loadingUrl, int prefferedSize) {
        this(context, defaultDrawable, loadingDrawable, context.getString(loadingUrl), prefferedSize);
    }

    /**
     * loadingUrl is a format pattern that takes the product id, then the size. The disk cache
     * directory is chosen per size, so files decoded for different sizes never share a folder.
     */
    public ImageLoader(Context context, int defaultDrawable, int loadingDrawable,
            String loadingUrl, int prefferedSize) {
        //Make background thread low priority, to avoid affecting UI performance
    	photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        this.context = context;
        this.loadingDrawable = loadingDrawable;
        this.defaultDrawable = defaultDrawable;
        this.loadingUrl = loadingUrl;
        this.uuid = Utils.uniqueString(context);
        this.version = Utils.getApplicationVersionInfo(context);
        //Find the dir to save cached images
        this.cacheDir = Utils.getPrefferedCacheDir(context, Integer.toString(prefferedSize));
        this.prefferedSize = prefferedSize;
    }

    /**
     * Lookup order is memory cache, then the disk file, then the network queue. The loading
     * drawable is shown while the download is pending.
     */
    public void displayImage(int productid, ImageView imageView) {
        String url = String.format(loadingUrl, productid, prefferedSize);
        // Product 42 at size 80 gives "00042080". The field widths are minimums, so larger numbers
        // only lengthen the id.
        String id = generateId(productid, prefferedSize);
        // The tag is set on every call, before any queueing: the worker displays a result only
        // when its id is still the view's tag, so a download queued earlier for this view is
        // not shown over this image.
        imageView.setTag(id);

        SoftReference<Bitmap> b;
        b = cache.get(id);
        if (b!=null && b.get() != null) {
        	Logger.d("Soft ref of bitmap " + id +
        			" exists in cache, loading it from there");
            imageView.setImageBitmap(b.get());
        } else {
        	Logger.d("Image " + url +
        			" not exists in cache, putting it in queue, setting view to default view");
            Bitmap bitmap = getLocalBitmap(id, prefferedSize);
            if ( bitmap != null ) {
		    	imageView.setImageBitmap(bitmap);		    	
		    	cache.put(id, new SoftReference<Bitmap>(bitmap));
            } else {
	            queuePhoto(url, id, imageView, prefferedSize);
	            imageView.setImageResource(loadingDrawable);
        	}
        }
    }

    public void displayImage(String url, ImageView imageView) {
        // String hash codes can be negative and are sign-extended, so -1 becomes
        // "ffffffffffffffff". URLs with equal hashes share an id and a cache file.
        String id = Long.toHexString(url.hashCode());
        imageView.setTag(id);

        SoftReference<Bitmap> b;
        b = cache.get(id);
        if (b!=null && b.get() != null) {
        	Logger.d("Soft ref of bitmap " + id +
        			" exists in cache, loading it from there");
            imageView.setImageBitmap(b.get());
        } else {
        	Logger.d("Image " + url +
        			" not exists in cache, putting it in queue, setting view to default view");
	        Bitmap bitmap = getLocalBitmap(id, prefferedSize);
	        if ( bitmap != null ) {
		    	imageView.setImageBitmap(bitmap);		    	
		    	cache.put(id, new SoftReference<Bitmap>(bitmap));
	        } else {
		        queuePhoto(url, id, imageView, prefferedSize);
		        imageView.setImageResource(loadingDrawable);
        	}
        }
    }
    
    private String generateId(int productId, int preferedSize) {
    	return String.format("%1$05d%2$03d",productId,preferedSize);
    }

    /**
     * Stale tasks for this view are removed first. The push and notifyAll happen under the stack's
     * lock, so a waiting worker wakes up.
     */
    private void queuePhoto(String url, String id,
                            ImageView imageView, int preferredSize) {
        //This ImageView might have been used for other images, so we clear
        //the queue of old tasks before starting.
        photosQueue.clean(imageView);
        PhotoToLoad p = new PhotoToLoad(url, id, imageView, preferredSize);

        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }

        //start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW) {
            // A thread can be started only once. After stopThread() the state is TERMINATED, so
            // the worker is never restarted and queued tasks stay unprocessed.
            photoLoaderThread.start();
        }
    }

    private Bitmap getLocalBitmap(String id, int preferedSize) {
        String filename = id + ".pcache";
        File f = new File(cacheDir, filename);
        return loadFromDisk(f);
    }

    /**
     * Only an HTTP 200 body is written to the cache file and decoded. Any other status, or an
     * IOException, returns null.
     */
    private Bitmap getBitmap(String url, String id, int preferedSize) {
        String filename = id + ".pcache";
        File f = new File(cacheDir, filename);

        Bitmap bitmap = null;

        if (bitmap == null) {
            //Download the image, store it in the file cache and decode it
            HttpURLConnection connection = null;
            try {
                URL httpUrl = new URL(url);
                connection = (HttpURLConnection) httpUrl.openConnection();
                connection.addRequestProperty("UUID", uuid);

                connection.setRequestProperty("X-LunchNow-Platform", "Android");
                connection.setRequestProperty("X-LunchNow-Platform-Version", Utils.getOSVersionInfo());
                connection.setRequestProperty("X-LunchNow-Version", version);
                connection.setRequestProperty("X-LunchNow-Brand", Utils.getBrand());
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    // The body is saved before decoding so later getLocalBitmap calls find it on
                    // disk.
                    OutputStream os = new FileOutputStream(f);
                    try {
                        Utils.copyStream(is, os);
                    } finally {
                        os.close();
                        is.close();
                    }
                    bitmap = decodeFile(f, preferedSize);
                }
            } catch (IOException ex) {
                // A partly written file would be taken for the image by a later getLocalBitmap.
                f.delete();
                Logger.e(ex.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return bitmap;
    }

    //Loads a bitmap from disk without scaling
    private Bitmap loadFromDisk(File f) {
        Bitmap b = null;
        try {
            // A missing file throws FileNotFoundException and returns null. Undecodable data also
            // yields null.
            InputStream is = new FileInputStream(f);
            b = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            //we dont care
        }
        return b;
    }

    //Decodes image. Loads from disk and downsamples it to save
    //on memory
    private Bitmap decodeFile(File f, int preferedSize) {
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            o.inJustDecodeBounds = true;

            InputStream is = new FileInputStream(f);
            BitmapFactory.decodeStream(is, null, o);
            is.close();

            //The new size we want to scale to
            final int REQUIRED_SIZE = preferedSize;

            //Find the scale value
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // A 1000x1000 image with size 80 halves to 500, 250 and 125, then stops because 62 <
            // 80. That gives scale 4.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            is = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(is, null, o2);
            is.close();
            return bitmap;

        } catch (IOException e) {
            //we dont care
        }
        return bitmap;
    }

    //stores in memory whats display and other ImageLoader related info.
    private class PhotoToLoad {
        public String url;
        public String id;
        public ImageView imageView;
        public int preferredSize;

        public PhotoToLoad(String u, String id, ImageView i, int s) {
            url = u;
            this.id = id;
            imageView = i;
            preferredSize = s;
        }
    }

    public void stopThread() {
        // A worker blocked in wait() exits at once. Otherwise it exits after finishing its current
        // task.
        photoLoaderThread.interrupt();
    }

    public void clearCache() {
        // Empties the memory map and deletes every file in this size's cache directory.
        cache.clear();
        File[] files = cacheDir.listFiles();
        for (File f : files) {
            f.delete();
        }
    }

}
